package com.ixvivel.charmmite;

import android.os.Looper;

import com.ixvivel.charmmite.bean.UserInfo;
import com.ixvivel.okhttputils.utils.HttpUtils;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test plumbing: the backend stand-in on loopback, reached through the JVM's proxy settings as the app's
 * addresses stay as they are, and a wait that runs the main looper while OkHttp answers arrive.
 */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    /** The backend of this test sandbox; the proxy settings point at it on every call. */
    public static synchronized BackendServer backend() {
        // Port 0 lets the system pick a free port; the server starts once per JVM and every test
        // class shares it.
        if (server == null)
            server = BackendServer.start(0);
        // The proxy properties are set on every call, so a test after backendDown() gets its route
        // back just by calling this.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the clock, so one that already holds returns at once
            // without idling.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            // Idling the main looper runs callbacks that response handlers post to it; without
            // this, results delivered on the main thread never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Nothing listens where the app's requests go: the proxy points at a closed port and the shared
     * client's kept-alive connections to the backend are dropped. backend() points it back.
     */
    public static void backendDown() throws Exception {
        // A port bound and closed at once has nothing listening on it, so connections are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        // Pooled keep-alive connections would still reach the backend whatever the new port, so
        // the static client's pool is emptied.
        Field client = HttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).connectionPool().evictAll();
    }

    /** The app as a login leaves it, for a user with this uid. */
    public static void logIn(MLXCApplication app, String uid) {
        app.isLogin = true;
        app.userInfo = new UserInfo();
        app.userInfo.setUid(uid);
        app.userInfo.setCookies(new UserInfo.Cookies());
    }
}
