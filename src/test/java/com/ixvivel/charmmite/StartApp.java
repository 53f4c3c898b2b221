package com.ixvivel.charmmite;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.okhttputils.callback.RequestCallback;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedList;

import backend.BackendServer;
import okhttp3.Call;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test; left out of the test run): the host's part of running the app. With the backend
 * stand-in on loopback, Robolectric creates MLXCApplication and the launcher activity from the manifest; the
 * main looper runs, each service and activity that the app starts is started in turn, and each screen is saved
 * as a PNG under target/screens (a dialog that the screen shows, in its place). {@code -Dstart.login=<mobile>} first gives the device a saved login for that
 * number, taken from the backend's own login, and restarts the application as a new process would.
 * Run: mvn -B test -Dtest=StartApp [-Dstart.login=13800138000]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = TestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        String mobile = System.getProperty("start.login");
        // An optional login: get a code, log in over the app's HTTP layer, then save what the app
        // saves at login.
        if (!TextUtils.isEmpty(mobile)) {
            post("http://api.example/v1/Login/sendcode", "mobile", mobile, null, null);
            String user = post("http://api.example/v1/Login/mobile", "mobile", mobile, "code", server.lastCode(mobile));
            PreferencesUtil.make(app).setBooleanData("isLogin", true);
            PreferencesUtil.make(app).setStringData("userinfo", user);
            // onCreate runs again so the application reads the saved login, as it would at a new
            // start.
            app.onCreate();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        LinkedList<Intent> started = new LinkedList<>();
        started.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // At most six screens, taken in the order they were started.
        for (int n = 1; !started.isEmpty() && n <= 6; n++) {
            Intent intent = started.removeFirst();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The dialog from before the screen is built tells a dialog this screen shows apart
            // from an older one.
            Dialog before = ShadowDialog.getLatestDialog();
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            run(app);
            View v = activity.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing())
                v = dialog.getWindow().getDecorView();
            // A view that was never laid out has zero size, and createBitmap refuses zero, so each
            // side is at least 1.
            Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            File png = new File(dir, n + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen shown: " + type.getName() + " -> " + png);
            // New intents go behind those already queued.
            int at = started.size();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
                started.add(at, next); // newest first from the shadow: keep them in the order started
        }
        server.stop();
    }

    /** Runs the main looper for about four seconds of app time, starting each service the app asks for. */
    private static void run(Application app) throws Exception {
        // 40 steps of 100 ms make 4 s of app time; the 25 ms real sleeps give network answers time
        // to arrive.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent service;
            // Services are only created and started here, by hand.
            while ((service = shadowOf(app).getNextStartedService()) != null)
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
                        .create().startCommand(0, 1);
            Thread.sleep(25);
        }
    }

    /** A signed request through the app's own HTTP layer; answers the data. */
    private static String post(String url, String k1, String v1, String k2, String v2) {
        RequestParams params = new RequestParams();
        params.put(k1, v1);
        if (k2 != null)
            params.put(k2, v2);
        // answer[0] holds the data and answer[1] the error; the wait ends on either.
        final String[] answer = new String[2];
        HttpUtils.postCustomFixedParams(url, HttpUtils.customSignRequestParamsMLXC(params), 0, new RequestCallback() {
            public void onSuccess(String data, int tag) {
                answer[0] = data;
            }

            public void onError(String msg, int tag) {
                answer[1] = msg;
            }

            public void handleNetErr(Call call, Response response, Exception e, String msg, boolean isAppErr, int tag) {
                answer[1] = msg;
            }

            public void onAfter(String result, Call call, Response response, Exception e, int tag) {
                // onAfter with neither slot set still ends the wait, with an error.
                if (answer[0] == null && answer[1] == null)
                    answer[1] = "no answer";
            }
        });
        TestSupport.waitFor(() -> answer[0] != null || answer[1] != null);
        if (answer[1] != null)
            throw new IllegalStateException(url + ": " + answer[1]);
        return answer[0];
    }
}
