/*
 * Runs MainActivity under Robolectric for a user freshly logged in against the test backend. It
 * checks the bottom navigator's tabs and unread badge, the message and discovery lists, the web
 * tab's back handling and exit, and the broadcasts the activity reacts to. The badge follows
 * app.messageCount, so each test sets that value before start or before a broadcast. A saved
 * navigator menu decides the tabs, and the menu fetched from the backend replaces it for the next
 * launch.
 */
package com.ixvivel.charmmite;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixvivel.charmmite.bean.PushMessage;
import com.ixvivel.charmmite.bean.video.VideoChannel;
import com.ixvivel.charmmite.db.MessageStore;
import com.ixvivel.charmmite.view.fragmentnavigaor.BottomNavigatorView;
import com.ixvivel.libs.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, badge, broadcasts and exit (MainActivity on the fake clock). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvivel.charmmite.MainActivity")
public class MainScreenTest {
    MLXCApplication app;
    PreferencesUtil prefs;

    @Before
    public void login() {
        TestSupport.backend();
        app = (MLXCApplication) RuntimeEnvironment.getApplication();
        prefs = PreferencesUtil.make(app);
        // The nanoTime suffix makes the login id differ each time this setup runs.
        TestSupport.logIn(app, "main-" + System.nanoTime());
    }

    /**
     * The tabPosition extra picks the starting tab; setup() takes the activity through create,
     * start and resume.
     */
    MainActivity start(int tab) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tabPosition", tab)).setup().get();
    }

    /**
     * Builds the row view from the adapter and passes i as both position and id, as a tap on that
     * row would.
     */
    void click(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    boolean back(MainActivity a) {
        return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsMessagesDiscoveryWebBackAndExit() {
        PushMessage m = new PushMessage();
        m.setUid(app.userInfo.getUid());
        MessageStore.getInstance(app).insert(m);
        m = new PushMessage();
        m.setUid(app.userInfo.getUid());
        m.setLink("http://m.example/msg/1");
        MessageStore.getInstance(app).insert(m);
        // Two stored unread messages, so the badge should read 2 at start.
        app.messageCount = 2;
        MainActivity a = start(0);
        BottomNavigatorView nav = a.findViewById(R.id.act_main_layout_bottomNavigatorView);
        assertEquals(4, nav.getChildCount());
        assertEquals("2", nav.getNew().getText().toString());
        assertEquals(View.VISIBLE, nav.getNew().getVisibility());

        // Child 2 is the message tab in the default menu: selecting it hides the badge and stores
        // 0 as messageNews.
        nav.getChildAt(2).performClick();
        assertEquals(View.GONE, nav.getNew().getVisibility());
        assertEquals(0, prefs.getIntData("messageNews", -1));
        click((ListView) a.findViewById(R.id.frag_message_list), 0);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals("http://m.example/msg/1", web.getStringExtra("link"));
        // a message without a link opens nothing
        click((ListView) a.findViewById(R.id.frag_message_list), 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        nav.getChildAt(0).performClick();
        ListView channels = a.findViewById(R.id.frag_discovery_list);
        // The channel list fills only after a backend answer, so the test waits for its adapter
        // instead of reading it at once.
        TestSupport.waitFor(() -> channels.getAdapter() != null);
        assertEquals(3, channels.getAdapter().getCount());
        click(channels, 1);
        Intent videos = shadowOf(app).getNextStartedActivity();
        assertEquals("山货推荐", ((VideoChannel) videos.getSerializableExtra("videoChannel")).getName());

        nav.getChildAt(1).performClick();
        WebView page = a.findViewById(R.id.activity_main_webview);
        // While the page has history, back steps the web view back instead of moving toward exit,
        // and shows no toast.
        shadowOf(page).setCanGoBack(true);
        assertTrue(back(a));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(page).setCanGoBack(false);
        // The one-second gaps show the exit rule: a press a full second after the toast does not
        // finish the activity, while a press straight after it does.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        back(a);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        back(a);
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
        // Exiting also sends the finish-all broadcast, the first broadcast recorded in this test.
        assertEquals("intent_action_finish_all", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void savedMenuTabPositionAndBroadcasts() {
        // A saved two-item menu replaces the default four tabs for this launch.
        prefs.setStringData("navigator", "[{name:\"商城\",link:\"http://mall.example/x\"},{name:\"消息\",link:\"msg\"}]");
        app.messageCount = 3;
        // Position 5 is past both tabs, and the first tab is the one that ends up selected.
        MainActivity a = start(5);
        BottomNavigatorView nav = a.findViewById(R.id.act_main_layout_bottomNavigatorView);
        assertEquals(2, nav.getChildCount());
        assertTrue(nav.getChildAt(0).isSelected());
        assertEquals("3", nav.getNew().getText().toString());
        app.messageCount = 0;
        // The news broadcast re-reads app.messageCount: 0 hides the badge, and 4 shows it with
        // that number.
        a.sendBroadcast(new Intent("intent_action_message_news_charmmite"));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, nav.getNew().getVisibility());
        app.messageCount = 4;
        a.sendBroadcast(new Intent("intent_action_message_news_charmmite"));
        shadowOf(getMainLooper()).idle();
        assertEquals("4", nav.getNew().getText().toString());
        assertEquals(View.VISIBLE, nav.getNew().getVisibility());
        // The show-message broadcast selects the message tab, which clears the badge and the
        // stored count just as a tap would.
        a.sendBroadcast(new Intent("intent_action_show_msg_fragment_charmmite"));
        shadowOf(getMainLooper()).idle();
        assertTrue(nav.getChildAt(1).isSelected());
        assertEquals(View.GONE, nav.getNew().getVisibility());
        assertEquals(0, prefs.getIntData("messageNews", -1));
        // Logout starts LoadingActivity and finishes this activity.
        a.sendBroadcast(new Intent("intent_action_login_out_charmmite"));
        shadowOf(getMainLooper()).idle();
        assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // the next launch shows the menu the backend answered (msg third)
        TestSupport.waitFor(() -> prefs.getStringData("navigator", "").contains("discovery"));
        // Even with two unread, the badge is hidden after a launch at position -1. That launch
        // lands on the message tab, third in the fetched menu, and opening that tab clears the
        // badge.
        app.messageCount = 2;
        nav = start(-1).findViewById(R.id.act_main_layout_bottomNavigatorView);
        assertEquals(4, nav.getChildCount());
        assertTrue(nav.getChildAt(2).isSelected());
        assertEquals(View.GONE, nav.getNew().getVisibility());
    }
}
