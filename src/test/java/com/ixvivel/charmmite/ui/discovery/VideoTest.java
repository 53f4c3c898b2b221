/*
 * Robolectric tests that drive the video list and video detail activities through their real
 * network calls, with TestSupport.backend() called before each test so requests get answers.
 * Helpers build a list activity for one channel id and open a detail activity by confirming its
 * prompt dialog. Other helpers advance the paused main looper's clock and send single-pointer
 * touches. Asynchronous loads are awaited with TestSupport.waitFor, not fixed sleeps. The tests
 * read activity fields such as page, player, requestInProgress and videoUrl directly, so those
 * fields must stay reachable from this package.
 */
package com.ixvivel.charmmite.ui.discovery;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivel.charmmite.MLXCApplication;
import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.TestSupport;
import com.ixvivel.charmmite.bean.video.VideoChannel;
import com.ixvivel.charmmite.service.GetCommonSettingService;
import com.ixvivel.charmmite.share.qq.QQShareActivity;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The video list and the video detail screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Cast to MLXCApplication so tests can read app.settings and hand the instance to
     * TestSupport.logIn.
     */
    MLXCApplication app;

    @Before
    public void backend() {
        // Runs before every test; the network-failure test calls backendDown and then backend
        // again, so no test may rely on state left by another.
        TestSupport.backend();
        app = (MLXCApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The channel travels as the "videoChannel" extra. Only its id affects the assertions here,
     * e.g. "9" for the empty case. setup() runs create, start and resume, so the first page
     * request is already under way on return.
     */
    VideoListActivity list(String cid) {
        VideoChannel c = new VideoChannel();
        c.setId(cid);
        c.setName("ch");
        return Robolectric.buildActivity(VideoListActivity.class, new Intent().putExtra("videoChannel", c)).setup().get();
    }

    /**
     * The list's count holds two entries besides the videos, so they are subtracted: with 5 videos
     * loaded getCount() is 7 and rows gives 5.
     */
    static int rows(JKYRefreshListView l) {
        return l.getCount() - 2;
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs everything that falls due, so
     * posted delays fire without real waiting; idle(0) runs only what is already due.
     */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v, int action, int y) {
        // One pointer at x = 100 with downTime 0 and metaState 0; only the y value changes between
        // the events of a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    static String text(VideoDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int shown(VideoDetailActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The detail screen as a list row opens it; on mobile data the prompt's 播放 starts the video. */
    static VideoDetailActivity detail() {
        // The same extras the list passes when a row is clicked (checked in the paging test); the
        // title reappears on the end screen and in the share intent.
        Intent i = new Intent().putExtra("video_url", "http://media.example/video/1.mp4").putExtra("id", "1")
                .putExtra("web_url", "http://m.example/video/1").putExtra("type", "1").putExtra("title", "山里的清晨");
        // play() reads the latest dialog right away, so the prompt must already be showing when
        // setup() returns.
        VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, i).setup().get();
        play(a);
        return a;
    }

    static void play(VideoDetailActivity a) {
        // Also used after the next button and the newvideo link, each of which must raise the
        // prompt again before playback starts; idle(0) lets the start posted to the main looper
        // run.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        idle(0);
        assertTrue(a.player.isPlaying());
    }

    @Test
    public void listPagesUntilCountRefreshesAndOpensVideo() {
        VideoListActivity a = list("1");
        final JKYRefreshListView l = a.refreshList;
        // The first page holds 5 videos.
        TestSupport.waitFor(() -> rows(l) == 5);
        // scrolling to the end loads pages of 5 until the 12 of the channel, then asks no more
        for (int n : new int[]{10, 12, 12}) {
            // Selecting getCount() - 2 brings the end of the list into view and asks for the next
            // page. The three passes expect 10, 12 and 12 rows: pages 1, 2 and 3 hold 5, 5 and 2
            // videos, and the third pass must request nothing.
            l.setSelection(l.getCount() - 2);
            idle(100);
            TestSupport.waitFor(() -> rows(l) == n);
        }
        // Still 3 after the extra pass, which shows that no request for a fourth page was made.
        assertEquals(3, a.page);
        // pull down at the top: the first page again
        l.setSelection(0);
        // Lets the scroll to the top settle before the drag starts.
        idle(100);
        // A 300 px downward drag (y 100 to 400) with the list at its top. The small first move at
        // 150 starts the drag before the large one.
        touch(l, MotionEvent.ACTION_DOWN, 100);
        touch(l, MotionEvent.ACTION_MOVE, 150);
        touch(l, MotionEvent.ACTION_MOVE, 400);
        touch(l, MotionEvent.ACTION_UP, 400);
        // The page is reset to 1 as soon as the finger lifts, before the reload answers; this is
        // why this check comes before the waitFor.
        assertEquals(1, a.page);
        TestSupport.waitFor(() -> rows(l) == 5);
        // Builds and clicks the adapter's view at position 2, which is expected to be the video
        // with id 2.
        l.getAdapter().getView(2, null, l).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://media.example/video/2.mp4", next.getStringExtra("video_url"));
        assertEquals("http://m.example/video/2", next.getStringExtra("web_url"));
        assertEquals("2", next.getStringExtra("id"));
        assertEquals("1", next.getStringExtra("type"));
        // A missing extra would give the default 0 and fail; 94 must come through from the list
        // data.
        assertEquals(94, next.getIntExtra("duration", 0));
    }

    @Test
    public void emptyChannelAndUnreachableServerWithRetry() throws Exception {
        // Channel "9" is expected to have no videos: the empty text shows and the retry button
        // stays hidden.
        VideoListActivity a = list("9");
        TestSupport.waitFor(() -> a.errorTipsView.getText().toString().equals("暂无数据\n敬请期待"));
        assertTrue(a.errorTipsView.isShown());
        assertEquals(View.GONE, a.errorButton.getVisibility());
        // the open connection drops and nothing listens at the backend's address
        TestSupport.backendDown();
        // A fresh list activity while nothing answers, so its first load fails and the retry
        // button appears.
        VideoListActivity b = list("1");
        TestSupport.waitFor(() -> b.errorButton.isShown());
        assertEquals("网络出错\n请检查网络设置", b.errorTipsView.getText().toString());
        // Restored before the click so that the retry succeeds.
        TestSupport.backend();
        b.errorButton.performClick();
        // The loading text is set synchronously by the click, before any answer arrives.
        assertEquals("加载中…", b.errorTipsView.getText().toString());
        TestSupport.waitFor(() -> rows(b.refreshList) == 5);
        assertFalse(b.errorTipsView.isShown());
    }

    @Test
    public void detailPlaysPausesSeeksFullscreenEndScreenAndNext() {
        VideoDetailActivity a = detail();
        idle(5000);
        // the bar follows the position, one 1 s tick behind at most
        assertEquals(a.player.getCurrentPosition() / 300, a.seekBar.getProgress(), 4);
        assertEquals("00:30", a.endTimeView.getText().toString());
        a.playIcon.performClick();
        assertFalse(a.player.isPlaying());
        int pos = a.player.getCurrentPosition();
        // Three seconds paused must not move the position.
        idle(3000);
        assertEquals(pos, a.player.getCurrentPosition());
        a.playIcon.performClick();
        assertTrue(a.player.isPlaying());
        // The listener methods are called around setProgress, as a user drag would call them. Step
        // 50 × 300 ms lands on 15000 ms.
        a.onStartTrackingTouch(a.seekBar);
        a.seekBar.setProgress(50);
        a.onStopTrackingTouch(a.seekBar);
        assertEquals(15000, a.player.getCurrentPosition());
        // fullscreen hides the page; back returns to it without leaving
        a.findViewById(R.id.act_video_detail_iv_fullscreen).performClick();
        assertEquals(View.GONE, shown(a, R.id.act_video_detail_fl_otherview));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, shown(a, R.id.act_video_detail_fl_otherview));
        // Fullscreen is entered again, so the end of the video is reached in fullscreen mode.
        a.findViewById(R.id.act_video_detail_iv_fullscreen).performClick();
        // The request tracked by flag 0 must finish before playback runs out.
        TestSupport.waitFor(() -> !a.requestInProgress[0]);
        // From 15 s, 16 s more passes the 30 s end, so the end screen shows.
        idle(16000);
        assertFalse(a.player.isPlaying());
        assertEquals(View.VISIBLE, shown(a, R.id.act_video_detial_rl_share));
        assertEquals("山里的清晨", text(a, R.id.act_video_detial_tv_endtitle));
        assertEquals("采茶姑娘", text(a, R.id.act_video_detial_tv_nexttitle));
        // no share_video setting yet: the end screen's QQ icon still shares to QQ
        TestSupport.waitFor(() -> !a.requestInProgress[2]);
        ((GridView) a.findViewById(R.id.act_video_detail_gv_share)).performItemClick(null, 2, 2);
        assertEquals(QQShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The next button loads the following video, which raises the prompt again.
        a.findViewById(R.id.act_video_detail_ll_next).performClick();
        play(a);
        assertEquals("http://media.example/video/2.mp4", a.videoUrl);
        assertEquals(View.GONE, shown(a, R.id.act_video_detial_rl_share));
        // The first back press is taken by fullscreen, as earlier in this test; only the second
        // finishes the activity.
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // once left, the play icon's 1 s refresh stops
        a.onDestroy();
        // Read by reflection because the field is not reachable from the test; the check is that
        // no message 100 is still queued.
        assertFalse(((android.os.Handler) org.robolectric.util.ReflectionHelpers.getField(a, "playIconUpdater")).hasMessages(100));
    }

    @Test
    public void detailSharesFromGridAndPanelWithRewardOnce() {
        // Runs the settings service once (startId 1) so that app.settings gets share_video
        // "1:2:3:4"; the grid below then shows 4 entries.
        Robolectric.buildService(GetCommonSettingService.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> "1:2:3:4".equals(app.settings.getShare_video()));
        // A new uid on each run, so a reward already granted to an earlier uid cannot turn the
        // first report into 0.
        String uid = "t6-" + System.nanoTime();
        TestSupport.logIn(app, uid);
        VideoDetailActivity a = detail();
        TestSupport.waitFor(() -> !a.requestInProgress[2]);
        GridView g = (GridView) a.findViewById(R.id.act_video_detail_gv_share);
        assertEquals(4, g.getCount());
        g.performItemClick(null, 2, 2);
        Intent qq = shadowOf(a).getNextStartedActivity();
        assertEquals(QQShareActivity.class.getName(), qq.getComponent().getClassName());
        // The grid's QQ entry sends shareFlag 0; the panel's QQ zone entry below sends 1.
        assertEquals(0, qq.getIntExtra("shareFlag", -1));
        // The shared link carries the logged-in uid as from_uid.
        assertEquals("http://m.example/video/1?from_uid=" + uid, qq.getStringExtra("url"));
        assertEquals("山里的清晨", qq.getStringExtra("title"));
        // the panel from the share icon pauses the video
        a.findViewById(R.id.act_video_detail_iv_share).performClick();
        assertFalse(a.player.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qzone).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("shareFlag", -1));
        // the share succeeded: the report answers the reward once
        a.sendBroadcast(new Intent("action_share_success_for_charmmite"));
        idle(0);
        TestSupport.waitFor(() -> !a.requestInProgress[3]);
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        assertTrue(p.isShowing());
        // The popup shows the reward from the report answer.
        assertEquals("分享获得\n+0.5", ((TextView) p.getContentView().findViewById(R.id.layout_popupwindow_red_packet_tv)).getText().toString());
        // The reward popup hides itself within 5 s.
        idle(5000);
        assertFalse(p.isShowing());
        // The same share reported again earns nothing, so no popup shows.
        a.sendBroadcast(new Intent("action_share_success_for_charmmite"));
        idle(0);
        TestSupport.waitFor(() -> !a.requestInProgress[3]);
        assertFalse(p.isShowing());
    }

    @Test
    public void embeddedPageLinks() throws Exception {
        VideoDetailActivity a = detail();
        WebViewClient c = shadowOf(a.webView).getWebViewClient();
        // tel: links are consumed and open the dialer.
        assertTrue(c.shouldOverrideUrlLoading(a.webView, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
        // Other http links open in a separate activity, with the address in the "link" extra.
        c.shouldOverrideUrlLoading(a.webView, "http://m.example/goods/1");
        assertEquals("http://m.example/goods/1", shadowOf(a).getNextStartedActivity().getStringExtra("link"));
        String v = "{\"videourl\":\"http://media.example/video/3.mp4\",\"weburl\":\"http://m.example/video/3\",\"id\":\"3\",\"title\":\"t\"}";
        // The newvideo scheme carries the next video as URL-encoded JSON. It replaces both the
        // player source and the embedded page, and raises the prompt again.
        c.shouldOverrideUrlLoading(a.webView, "jkyprotocol://newvideo?" + URLEncoder.encode(v, "utf-8"));
        play(a);
        assertEquals("http://media.example/video/3.mp4", a.videoUrl);
        assertEquals("http://m.example/video/3", a.webView.getUrl());
        // A download started in the page is handed to the system as an intent whose data is the
        // file's address.
        shadowOf(a.webView).getDownloadListener().onDownloadStart("http://m.example/a.apk", "", "", "", 1);
        assertEquals("http://m.example/a.apk", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
