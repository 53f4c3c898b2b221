/*
 * Drives APPWebActivity and WebFragment the way a loaded page would. It calls the jkyjs JavaScript
 * bridge, passes links to the WebViewClient, and opens dialogs and file choosers through the
 * WebChromeClient. It then checks the intents, toasts, clipboard contents and loaded URLs that
 * result. ShadowWebView records loads and reloads without rendering, so the tests read
 * getLastLoadedUrl and getReloadInvocations. Native graphics mode lets albumPictureToPage encode
 * and decode a real bitmap.
 */
package com.ixvivel.charmmite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.webkit.*;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.charmmite.*;
import com.ixvivel.charmmite.share.ShareTest;
import com.ixvivel.charmmite.ui.account.PhoneLoginActivity;
import com.ixvivel.charmmite.wxapi.WXEntryActivity;
import com.ixvivel.libs.photos.AlbumPickActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/** The in-app browser (APPWebActivity) and the web tab (WebFragment), driven as their page would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest {
    MLXCApplication app = MLXCApplication.instance;
    APPWebActivity a;
    WebView w;
    ShadowWebView sw;

    @Before
    public void open() {
        TestSupport.backend();
        // The link extra is the page the activity opens. The later logout and error steps expect
        // it back.
        a = Robolectric.buildActivity(APPWebActivity.class, new Intent().putExtra("link", "http://m.example/a")).setup().get();
        w = a.webView;
        sw = shadowOf(w);
    }

    void idle() {
        // Runs what the activity has posted to the main looper before results are checked.
        shadowOf(getMainLooper()).idle();
    }

    Intent next() {
        idle();
        // Returns null when nothing was started, which several asserts rely on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bridgeCalls() {
        APPWebActivity.JsInterface js = (APPWebActivity.JsInterface) sw.getJavascriptInterface("jkyjs");
        // Extras are made from the JSON's keys with their JSON types: string, int and boolean.
        js.goNativeActivity(MainActivity.class.getName(), "{\"s\":\"x\",\"n\":3,\"b\":true}");
        Intent i = next();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("x", i.getStringExtra("s"));
        assertEquals(3, i.getIntExtra("n", 0));
        assertTrue(i.getBooleanExtra("b", false));
        // a page followed to another site opens no screen of the app
        w.loadUrl("http://other.example/x");
        js.goNativeActivity(MainActivity.class.getName(), "{}");
        assertNull(next());
        js.copyText("abc");
        idle();
        assertEquals("abc", ShareTest.clip(app));
        assertEquals("已复制", getTextOfLatestToast());
        // copyText also loads a javascript: URL that calls back the page with its title.
        assertEquals("javascript:jkyjs.copyCallback(document.title.toString());", sw.getLastLoadedUrl());
        // The picture URL arrives URL-encoded, and a dialog shows it.
        js.img_to_big("http%3A%2F%2Fimg.example%2F1.jpg");
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        js.login();
        assertEquals(PhoneLoginActivity.class.getName(), next().getComponent().getClassName());
        js.openAppointedQQ("123");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123&version=1", next().getDataString());
        js.openAppointedQQGroup("k1");
        // The group key ends the URI URL-encoded, so k=k1 shows as k%3Dk1. The joined-group toast
        // follows.
        assertTrue(next().getDataString().endsWith("k%3Dk1"));
        assertEquals("您已加入该群", getTextOfLatestToast());
        js.refresh();
        idle();
        // refresh reloads the WebView exactly once.
        assertEquals(1, sw.getReloadInvocations());
        js.pay_alipay("o1", "s", "b", "1", "cb");
        idle();
        assertTrue(getTextOfLatestToast().endsWith("o1未支付"));
        // Pay calls here end with a toast naming the order as unpaid, and a callback to
        // cmjs.backPayPage with an empty string.
        assertEquals("javascript:cmjs.backPayPage('');", sw.getLastLoadedUrl());
        app.isLogin = true;
        // logout clears isLogin, sends the logout broadcast first among the app's broadcasts, and
        // reloads the activity's starting link.
        js.logout();
        idle();
        assertFalse(app.isLogin);
        assertEquals("intent_action_login_out_charmmite", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("http://m.example/a", sw.getLastLoadedUrl());
        // goTabPos starts MainActivity on the given tab and finishes this activity.
        js.goTabPos(2, "x");
        i = next();
        assertEquals(2, i.getIntExtra("tabPosition", 0));
        assertTrue(a.isFinishing());
        // with nobody logged in the msg tab lists nothing
        MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        assertEquals(0, ((ListView) m.findViewById(R.id.frag_message_list)).getCount());
    }

    @Test
    public void linksDialogsAndError() throws Exception {
        WebViewClient c = sw.getWebViewClient();
        // tel: becomes a DIAL intent with the URI unchanged. sms: becomes a SENDTO intent with the
        // smsto scheme.
        c.shouldOverrideUrlLoading(w, "tel:10086");
        Intent i = next();
        assertEquals("android.intent.action.DIAL tel:10086", i.getAction() + " " + i.getData());
        c.shouldOverrideUrlLoading(w, "sms:10010");
        i = next();
        assertEquals("android.intent.action.SENDTO smsto:10010", i.getAction() + " " + i.getData());
        // The clipboard link copies everything after the question mark.
        c.shouldOverrideUrlLoading(w, "jkyprotocol://clipboard?xyz");
        assertEquals("xyz", ShareTest.clip(app));
        // specified_action splits its pairs on &. The app package's key names the activity class,
        // and a value ending in =Int or =String becomes an extra of that type. So
        // tabPosition=1=Int gives int 1 and f=t=String gives string t.
        c.shouldOverrideUrlLoading(w, "jkyprotocol://specified_action?com.ixvivel.charmmite=" + MainActivity.class.getName() + "&tabPosition=1=Int&f=t=String");
        i = next();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("tabPosition", 0));
        assertEquals("t", i.getStringExtra("f"));
        // a link naming another app opens only this app's screens
        c.shouldOverrideUrlLoading(w, "jkyprotocol://specified_action?com.other.app=com.other.app.Main");
        assertEquals(app.getPackageName(), next().getComponent().getPackageName());
        // need_login opens only for a logged-in user
        c.shouldOverrideUrlLoading(w, "jkyprotocol://specified_action/need_login?x");
        assertNull(next());

        WebChromeClient cc = sw.getWebChromeClient();
        // JsResult's argument receives the outcome; the empty lambda ignores it, and getResult
        // reads what the dialog chose.
        JsResult r = new JsResult(x -> { });
        // The alert message is URL-encoded JSON with the text and button label. Returning true
        // means the app's own dialog replaces the WebView's.
        assertTrue(cc.onJsAlert(w, "", URLEncoder.encode("{\"msg\":\"hi\",\"btn\":\"好\"}", "utf-8"), r));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("hi", ((TextView) d.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        d.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        assertTrue(r.getResult());
        r = new JsResult(x -> { });
        assertTrue(cc.onJsConfirm(w, "", "{\"msg\":\"sure\",\"btn_ok\":\"是\",\"btn_cancel\":\"否\"}", r));
        // Cancel on the confirm dialog cancels the result, where OK on the alert confirmed it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_cancel).performClick();
        assertFalse(r.getResult());
        JsPromptResult p = new JsPromptResult(x -> { });
        assertTrue(cc.onJsPrompt(w, "", "name?", "Tom", p));
        // The prompt uses a plain AlertDialog. Button -1 is DialogInterface.BUTTON_POSITIVE, which
        // returns the default value Tom.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        idle();
        assertEquals("Tom", p.getStringResult());
        boolean[] located = {true};
        // The flag starts true, so a false afterwards can only come from the cancel click.
        cc.onGeolocationPermissionsShowPrompt("http://m.example", (o, allow, keep) -> located[0] = allow);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_cancel).performClick();
        assertFalse(located[0]);

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error layout appears, and its button reloads
        // once.
        c.onReceivedError(w, -2, "down", "http://m.example/a");
        assertTrue(a.errorLayout.isShown());
        a.findViewById(R.id.act_webview_error_btn).performClick();
        assertEquals(1, sw.getReloadInvocations());
        // reused for another link, the screen loads that one
        a.onNewIntent(new Intent().putExtra("link", "http://m.example/n"));
        assertEquals("http://m.example/n", sw.getLastLoadedUrl());
    }

    static WebChromeClient.FileChooserParams accept(String type) {
        // Only getAcceptTypes carries test data; the other methods return defaults.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return new String[] {type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void albumPictureToPage() throws Exception {
        // got starts non-null, so a later assertNull proves the callback was called with null.
        Uri[][] got = {{}};
        WebChromeClient cc = sw.getWebChromeClient();
        // a type it can't give, and the photo dialog cancelled: the page hears no file
        cc.onShowFileChooser(w, v -> got[0] = v, accept("application/pdf"));
        assertNull(got[0]);
        got[0] = new Uri[0];
        cc.onShowFileChooser(w, v -> got[0] = v, accept("image/*"));
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_btn_cancel).performClick();
        assertNull(got[0]);
        cc.onShowFileChooser(w, v -> got[0] = v, accept("image/*"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The album pick is expected under request code 702.
        assertEquals(702, pick.requestCode);
        // the album asks the system's picker, which answers a 1700x900 picture
        AlbumPickActivity album = Robolectric.buildActivity(AlbumPickActivity.class, pick.intent).setup().get();
        File f = new File(app.getCacheDir(), "p.png");
        // A 1700x900 PNG in the cache is the file the system picker hands back.
        Bitmap.createBitmap(1700, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        ShadowActivity sa = shadowOf(album);
        // The album takes the picker's answer. Its own result is then passed on to the browser
        // activity.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // the WebView's parse of a file chooser result (not served under Robolectric): the picked file
        setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {
                WebViewFactoryProvider.class, WebViewFactoryProvider.Statics.class}, (o, m, x) -> x == null ? o : new Uri[] {((Intent) x[1]).getData()}));
        // With the provider swapped, the activity's parse of the result gives the picked file's
        // URI.
        shadowOf(a).receiveResult(pick.intent, sa.getResultCode(), sa.getResultIntent());
        // Resetting the field keeps the proxy provider out of later tests.
        setStaticField(WebViewFactory.class, "sProviderInstance", null);
        // the page gets the picture cut down under 800x800
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(got[0][0].getPath(), o);
        // 425 is 1700 divided by 4. Dividing by 2 would leave 850, which is over the limit.
        assertEquals(425, o.outWidth);
        // The scaled copy is written into the activity's cacheDir.
        assertEquals(a.cacheDir, new File(got[0][0].getPath()).getParent());
    }

    @Test
    public void webTab() throws Exception {
        TestSupport.logIn(app, "b" + System.nanoTime());
        ShareTest.wechat(app);
        MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tabPosition", 1)).setup().get();
        // Opened at position 1, the web tab is the first fragment in the manager.
        WebFragment f = (WebFragment) m.getSupportFragmentManager().getFragments().get(0);
        // The fragment has registered connectivityReceiver for connectivity changes.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)).contains(f.connectivityReceiver));
        w = f.webView;
        sw = shadowOf(w);
        Uri[][] got = {{}};
        // The web tab refuses an unsupported type and takes a cancelled location prompt the same
        // way the activity does.
        sw.getWebChromeClient().onShowFileChooser(w, v -> got[0] = v, accept("application/pdf"));
        assertNull(got[0]);
        boolean[] located = {true};
        sw.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://m.example", (o, allow, keep) -> located[0] = allow);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_cancel).performClick();
        assertFalse(located[0]);
        WebFragment.JavaScriptInterfaceJKY js = (WebFragment.JavaScriptInterfaceJKY) sw.getJavascriptInterface("jkyjs");
        // The callback_type and content_type make this share reportable. report later checks the
        // same content type.
        js.share("wechat", "{\"link\":\"http://m.example/w\",\"callback_type\":\"give_coins\",\"content_type\":\"article\"}");
        assertEquals("http://m.example/w", ShareTest.next(app).getStringExtra("_wxwebpageobject_webpageUrl"));
        // WeChat answers: shared; the tab reports it for the reward
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(new SendMessageToWX.Resp());
        idle();
        TestSupport.waitFor(() -> !f.requestInProgress[2]);
        assertTrue(ShareTest.report(app.userInfo.getUid(), "article").contains("{\"ret\":\"0\"}"));
        js.pay_wechat("o2", "t");
        idle();
        assertTrue(getTextOfLatestToast().endsWith("o2未支付"));
        // An ordinary http link is not loaded in the tab; it starts a new activity with the URL as
        // its link extra.
        sw.getWebViewClient().shouldOverrideUrlLoading(w, "http://m.example/b");
        assertEquals("http://m.example/b", next().getStringExtra("link"));
        // goTabPos restarts MainActivity on tab 3 and finishes the current one.
        js.goTabPos(3, "");
        assertEquals(3, next().getIntExtra("tabPosition", 0));
        assertTrue(m.isFinishing());
    }
}
