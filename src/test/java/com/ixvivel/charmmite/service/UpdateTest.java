/*
 * Runs the update flow from start to end under Robolectric against the loopback backend.
 * CheckNewVersionService asks for the latest version and starts UpdateDialogActivity. That
 * dialog's OK button starts UpdateService, which downloads the APK into the jky folder on external
 * storage and opens the package installer. Tests wait on isStoppedBySelf because each service
 * stops itself only after its HTTP answers have been handled on the main looper. The updating0
 * preference and a .tmp file carry a broken download over to a later start. The last test checks
 * GetCommonSettingService, which stores its answer in preferences and reads it back at its next
 * start.
 */
package com.ixvivel.charmmite.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvivel.charmmite.MLXCApplication;
import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.TestSupport;
import com.ixvivel.charmmite.bean.VersionInfo;
import com.ixvivel.charmmite.ui.UpdateDialogActivity;
import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Version check, update dialog, APK download, installer; common settings load and cache. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The tests compare the downloaded file's length against this value. It is also passed as
     * apkSize: a file already this long at the final name is installed without downloading, as the
     * second test shows.
     */
    private static final int SIZE = 307200; // data.json's latest version
    private final MLXCApplication app = (MLXCApplication) RuntimeEnvironment.getApplication();
    /**
     * External-storage folder the downloads are saved in. apk is the file the backend's latest
     * version names.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "jky");
    private final File apk = new File(dir, "charmmite_2.apk");
    private final PreferencesUtil prefs = PreferencesUtil.make(app);

    @Before
    public void setUp() {
        // Points the JVM proxy at the loopback server before any request. External storage is
        // mounted because the update steps refuse to run without it (see noSdCardGivesItsMessage).
        TestSupport.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the version check to its end; the activity it started, or null. */
    private Intent checkVersion() {
        // create() alone starts the check. Waiting for the service to stop itself means its answer
        // has been handled and any dialog activity has been started.
        CheckNewVersionService s = Robolectric.buildService(CheckNewVersionService.class).create().get();
        TestSupport.waitFor(() -> shadowOf(s).isStoppedBySelf());
        // Returns null when the reported version is not newer, as in equalVersionGetsNoDialog.
        return shadowOf(app).getNextStartedActivity();
    }

    private void clickUpdate(Intent dialog) {
        // setup() shows the prompt dialog. Clicking OK either starts UpdateService or toasts the
        // no-storage message.
        Robolectric.buildActivity(UpdateDialogActivity.class, dialog).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
    }

    private UpdateService update(Intent intent) {
        // startCommand(0, 1) delivers the intent with start id 1. The download itself finishes
        // later, so callers wait for isStoppedBySelf.
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
    }

    private Intent updateIntent(String name) {
        // Builds the extras UpdateService reads, skipping the version check. For charmmite_2.apk,
        // savePath plus saveName is the same file as apk, which assertInstaller expects.
        return new Intent(app, UpdateService.class).putExtra("requestUrl", "http://api.service.example/v1/download/" + name)
                .putExtra("savePath", dir + "/").putExtra("saveName", name).putExtra("apkSize", SIZE);
    }

    private static String percent(RemoteViews views, Context c) {
        // Inflates the notification's RemoteViews into a throwaway parent so the text and bar can
        // be read. The result is the percent text and the bar progress joined by a slash, for
        // example 100%/100. The bar's max is checked to be 100 on every call.
        View v = views.apply(c, new FrameLayout(c));
        assertEquals(100, ((ProgressBar) v.findViewById(R.id.notificationProgress)).getMax());
        return ((TextView) v.findViewById(R.id.notificationPercent)).getText() + "/"
                + ((ProgressBar) v.findViewById(R.id.notificationProgress)).getProgress();
    }

    private void assertInstaller() {
        // The installer must be the next activity started: a VIEW intent on the APK's file URI
        // with the package-archive MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void olderVersionDownloadsWholeApkAndInstalls() throws Exception {
        Intent dialog = checkVersion(); // the app is version 1, the backend's latest 2
        assertEquals(UpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The dialog carries the backend's VersionInfo, whose APK name gives the file the download
        // is saved as.
        assertEquals("charmmite_2.apk", ((VersionInfo) dialog.getSerializableExtra("version")).getApk_name());
        clickUpdate(dialog);
        // The OK click only queued the service start. Building the service from that queued intent
        // checks the extras the dialog put in.
        UpdateService s = update(shadowOf(app).getNextStartedService());
        assertEquals("开始下载新版本", s.notification.tickerText);
        TestSupport.waitFor(() -> shadowOf(s).isStoppedBySelf());
        assertInstaller();
        byte[] bytes = Files.readAllBytes(apk.toPath());
        assertEquals(SIZE, bytes.length);
        // Every byte i must equal i mod 251, so a shifted or truncated copy fails here. For
        // example, byte 300 must be 49.
        for (int i = 0; i < SIZE; i++)
            assertEquals(i % 251, bytes[i] & 0xff);
        assertEquals("100%/100", percent(s.notificationView, app));
        // The default of true makes this pass only if updating0 was written as false when the
        // download finished.
        assertFalse(prefs.getBooleanData("updating0", true));
    }

    @Test
    public void equalVersionGetsNoDialog() {
        // Adds version 2 to every request's common params, so the check reports nothing newer and
        // starts no activity.
        RequestParams version = new RequestParams();
        version.put("version", "2");
        HttpUtils.getInstance().addCommonParams(version);
        assertNull(checkVersion());
    }

    @Test
    public void fullFileInstallsAtOnceAndBrokenDownloadResumes() throws Exception {
        dir.mkdirs();
        // A file of full length already sits at the final name. The service installs it at once
        // and never creates a downloader.
        Files.write(apk.toPath(), new byte[SIZE]);
        UpdateService s = update(updateIntent(apk.getName()));
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertNull(s.downloader);
        assertInstaller();

        // a download broken off after 1000 bytes (zeros mark them) continues from there
        apk.delete();
        // A fresh download would put 999 mod 251 = 246 at byte 999. So the 0 checked there,
        // together with 247 (1000 mod 251) at byte 1000, shows the download went on from offset
        // 1000.
        Files.write(new File(dir, apk.getName() + ".tmp").toPath(), new byte[1000]);
        // A true updating0 makes the service continue from the .tmp file, and its ticker then
        // shows the continue text.
        prefs.setBooleanData("updating0", true);
        UpdateService r = update(updateIntent(apk.getName()));
        assertEquals("继续下载新版本", r.notification.tickerText);
        TestSupport.waitFor(() -> shadowOf(r).isStoppedBySelf());
        assertInstaller();
        byte[] bytes = Files.readAllBytes(apk.toPath());
        assertEquals(SIZE, bytes.length);
        assertEquals(0, bytes[999]);
        assertEquals(1000 % 251, bytes[1000] & 0xff);
    }

    @Test
    public void failedDownloadShowsItInNotification() {
        // The backend serves nothing under this name, so the download fails.
        UpdateService s = update(updateIntent("missing.apk"));
        TestSupport.waitFor(() -> shadowOf(s).isStoppedBySelf());
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the download thread's mark may still be queued
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads notification id 0, the one the service posts. Its text starts with the failure
        // message instead of a percent.
        assertTrue(percent(shadowOf(nm).getNotification(0).contentView, app).startsWith("下载失败"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(prefs.getBooleanData("updating0", false)); // a later start continues it
    }

    @Test
    public void finishBroadcastEndsTheProgressTimer() throws Exception {
        // This loopback socket listens but never answers, so the download hangs. That leaves the
        // finish broadcast as the only thing that can stop the service.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            UpdateService s = update(updateIntent("slow.apk").putExtra("requestUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/slow.apk"));
            // The app-wide finish-all action stops the service.
            app.sendBroadcast(new Intent("intent_action_finish_all"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(shadowOf(s).isStoppedBySelf());
            // A cancelled java.util.Timer throws IllegalStateException on schedule. This shows
            // onDestroy cancelled progressTimer.
            s.onDestroy();
            assertThrows(IllegalStateException.class, () -> s.progressTimer.schedule(new java.util.TimerTask() {
                public void run() { }
            }, 0));
        }
    }

    @Test
    public void noSdCardGivesItsMessage() {
        Intent dialog = checkVersion();
        // Storage is unmounted between the check and the click, so the dialog refuses with a toast
        // and starts no service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        clickUpdate(dialog);
        assertEquals("升级失败，内存卡不可用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        // Started directly, UpdateService checks storage as well: it toasts a message, stops
        // itself and creates no downloader.
        UpdateService s = update(updateIntent(apk.getName()));
        assertEquals("内存卡不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertNull(s.downloader);
    }

    private GetCommonSettingService settings() {
        return Robolectric.buildService(GetCommonSettingService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void commonSettingsStoredAndReadBackAtNextStart() {
        // An answer stored by an earlier start.
        prefs.setStringData("common_setting_data", "{\"title\":\"上次\"}");
        HttpUtils.getInstance().setAppkeyandAppsecret("bad", "bad"); // the server refuses: cache stays
        GetCommonSettingService s = settings();
        // The stored title is applied while the service starts, before any answer arrives.
        assertEquals("上次", app.settings.getTitle());
        TestSupport.waitFor(() -> shadowOf(s).isStoppedBySelf());
        // After the refused request the stored answer still holds.
        assertEquals("上次", app.settings.getTitle());

        // Restores the app's own key and secret so the backend accepts the signed request.
        HttpUtils.getInstance().setAppkeyandAppsecret(app.appKey, app.appSecret);
        GetCommonSettingService t = settings();
        TestSupport.waitFor(() -> shadowOf(t).isStoppedBySelf());
        assertEquals("魅力小虫", app.settings.getTitle());
        // Both accounts from the backend's answer are kept.
        assertEquals(2, app.settings.getAccount().size());
        app.settings = null; // next start: the stored answer is read back before the server answers
        GetCommonSettingService u = settings();
        assertEquals("魅力小虫", app.settings.getTitle());
        // The preference now holds the server's answer; a value from it is checked.
        assertTrue(prefs.getStringData("common_setting_data", "").contains("wx0000000000000002"));
        TestSupport.waitFor(() -> shadowOf(u).isStoppedBySelf());
    }
}
