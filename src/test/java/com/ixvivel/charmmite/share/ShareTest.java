/*
 * Tests sharing from APPWebActivity's page. A share link opens a panel whose QQ button starts
 * QQShareActivity. The jkyjs bridge shares to WeChat and saves or forwards the page's pictures. A
 * completed share is reported to the backend, and the test checks the reward was taken. Each test
 * logs in with a uid built from nanoTime, so its reports belong to a user no earlier test used.
 * wechat, clip, report and next are static so BrowserTest can reuse them.
 */
package com.ixvivel.charmmite.share;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.ixvivel.charmmite.*;
import com.ixvivel.charmmite.share.qq.QQShareActivity;
import com.ixvivel.charmmite.ui.APPWebActivity;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import okhttp3.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Share panel, QQ share through QQShareActivity, WeChat shares, pictures, share reward report. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    MLXCApplication app = MLXCApplication.instance;
    APPWebActivity a;
    WebView w;

    @Before
    public void open() {
        TestSupport.backend();
        TestSupport.logIn(app, "s" + System.nanoTime());
        // The link extra is the page the activity opens.
        a = Robolectric.buildActivity(APPWebActivity.class, new Intent().putExtra("link", "http://m.example/a")).setup().get();
        w = a.findViewById(R.id.activity_main_webview);
    }

    /** WeChat installed. */
    public static void wechat(Context c) {
        // Registers a package under WeChat's package name so the app's installed check passes.
        // Without it, WeChat shares toast the not-installed message.
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        shadowOf(c.getPackageManager()).installPackage(p);
    }

    public static String clip(Context c) {
        // Reads the first clip item's text. getPrimaryClip returns null if nothing was copied, so
        // callers copy first.
        return ((ClipboardManager) c.getSystemService("clipboard")).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The backend's answer to this user's share report: ret 0 once the reward is taken. */
    public static String report(String uid, String type) throws Exception {
        // Sends the same report the app sends, signed the same way. A plain OkHttpClient uses the
        // JVM's http.proxyHost settings from TestSupport.backend(), so api.example reaches the
        // loopback backend.
        RequestParams p = new RequestParams();
        p.put("content_type", type);
        p.put("uid", uid);
        FormBody.Builder b = new FormBody.Builder();
        HttpUtils.customSignRequestParamsMLXC(p).getParams().forEach(b::add);
        return new OkHttpClient().newCall(new Request.Builder().url("http://api.example/v1/share/report").post(b.build()).build())
                .execute().body().string();
    }

    public static Intent next(Application c) {
        // The activity may be started only after background work posts back to the main looper.
        // peek leaves it queued for the get that follows.
        TestSupport.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        return shadowOf(c).getNextStartedActivity();
    }

    @Test
    public void panelToQqAndRewardReported() throws Exception {
        String json = "{'code':'success','share':'3:5','link':'http://m.example/v?t=','token':'9','title':'T',"
                + "'callback_type':'give_coins','content_type':'video'}";
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "jkyprotocol://share?" + URLEncoder.encode(json.replace('\'', '"'), "utf-8"));
        Dialog d = ShadowDialog.getLatestDialog();
        // In this test no WeChat package is installed, and the panel's WeChat button is not shown.
        assertFalse(d.findViewById(R.id.share_wechat).isShown());
        d.findViewById(R.id.share_qq).performClick();
        Intent i = next(app);
        assertEquals("http://m.example/v?t=9", i.getStringExtra("url"));
        // QQ answers: cancelled, then shared (reported)
        for (int ok = 0; ok < 2; ok++) {
            // Each pass builds a fresh QQShareActivity from the same intent. It passes the title
            // on to the QQ screen it starts for a result.
            QQShareActivity q = Robolectric.buildActivity(QQShareActivity.class, i).setup().get();
            ShadowActivity sq = shadowOf(q);
            Intent toQq = sq.getNextStartedActivityForResult().intent;
            assertEquals("T", toQq.getStringExtra("title"));
            // receiveResult hands back the chosen result code, as QQ returning would.
            sq.receiveResult(toQq, ok == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
            assertEquals(ok == 0 ? "已取消QQ分享" : "已成功分享", getTextOfLatestToast());
            // Lets the report request posted by the successful pass go out.
            shadowOf(getMainLooper()).idle();
        }
        // Waits until slot 2 of requestInProgress clears, which here marks the report request as
        // answered.
        TestSupport.waitFor(() -> !a.requestInProgress[2]);
        assertTrue(report(app.userInfo.getUid(), "video").contains("{\"ret\":\"0\"}"));
    }

    @Test
    public void wechatSharesAndPictures() throws Exception {
        // The bridge object the page sees under the name jkyjs.
        APPWebActivity.JsInterface js = (APPWebActivity.JsInterface) shadowOf(w).getJavascriptInterface("jkyjs");
        String info = "{\"title\":\"T\",\"intro\":\"D\",\"link\":\"http://m.example/w\"}";
        js.share("wechat", info);
        shadowOf(getMainLooper()).idle();
        // With no WeChat package yet, sharing only toasts the not-installed text.
        assertEquals("您还未安装微信客户端", getTextOfLatestToast());
        wechat(app);
        js.share("wechat_friend", info);
        Intent i = next(app);
        assertEquals("http://m.example/w", i.getStringExtra("_wxwebpageobject_webpageUrl"));
        // A wechat_friend share is sent with scene 1 in the message extras.
        assertEquals(1, i.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // the page's pictures: saved to the phone, or to WeChat Moments with the text copied
        String u = Files.write(new File(app.getCacheDir(), "g.jpg").toPath(), new byte[] {1}).toUri().toString();
        String pics = "{\"title\":\"T\",\"intro\":\"D\",\"images_url\":[\"" + u + "\"],\"imageurls\":[\"" + u + "\"]}";
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "jkyprotocol://wx_share?" + URLEncoder.encode(pics, "utf-8"));
        // OK in the prompt saves the pictures. The saving ends later, so the test polls the toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        TestSupport.waitFor(() -> getTextOfLatestToast().startsWith("图片已保存到"));
        js.share("wechat_system", pics);
        i = next(app);
        // wechat_system starts WeChat's timeline screen explicitly with one stream per picture,
        // and copies title and intro joined by a newline.
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", i.getComponent().getClassName());
        assertEquals(1, i.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("T\nD", clip(app));
        // A URI to a file that does not exist makes the picture fetch fail with its toast.
        js.share("wechat_system", pics.replace("g.jpg", "none.jpg"));
        TestSupport.waitFor(() -> getTextOfLatestToast().startsWith("图片下载失败"));
    }
}
