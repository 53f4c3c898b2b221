/*
 * Sends push broadcasts with action 10001 and a JSON payload to the app's receiver under
 * Robolectric, then checks what follows. The message is stored for the logged-in uid and the
 * unread count grows. A notification that opens LoadingActivity appears, or, while MainActivity is
 * up, a prompt dialog. Action 10002 saves the client id and starts the upload service only while
 * logged in. Each broadcast is followed by idling the main looper, so the receiver's work is done
 * before the asserts run.
 */
package com.ixvivel.charmmite;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.charmmite.bean.PushMessage;
import com.ixvivel.charmmite.db.MessageStore;
import com.ixvivel.charmmite.receiver.GeTuiPushReceiver;
import com.ixvivel.charmmite.service.UpLoadClientidService;
import com.ixvivel.charmmite.ui.APPWebActivity;
import com.ixvivel.charmmite.view.fragmentnavigaor.BottomNavigatorView;
import com.ixvivel.libs.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push payloads, notification or dialog, unread count, client id upload (receiver on the fake clock). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvivel.charmmite.receiver")
public class PushTest {
    MLXCApplication app;
    PreferencesUtil prefs;
    /**
     * Unique per test instance, so stored() reads only the messages this test pushed.
     */
    String uid = "push-" + System.nanoTime();

    @Before
    public void login() {
        TestSupport.backend();
        app = (MLXCApplication) RuntimeEnvironment.getApplication();
        prefs = PreferencesUtil.make(app);
        TestSupport.logIn(app, uid);
    }

    void push(String json) {
        // Action 10001 marks a payload message; the JSON travels as bytes under the payload extra.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.charmmite").putExtra("action", 10001).putExtra("payload", json.getBytes()));
        shadowOf(getMainLooper()).idle();
    }

    List<PushMessage> stored() {
        // Newest first: after a second push, get(0) is that push.
        return MessageStore.getInstance(app).query(uid);
    }

    DialogMsgShowActivity dialog() {
        // Consumes the next started activity, which must be the dialog, and runs it through setup
        // so its views can be read.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogMsgShowActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(DialogMsgShowActivity.class, i).setup().get();
    }

    @Test
    public void pushWhileClosedNotifies() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("{\"title\":\"秋收\",\"content\":\"c\",\"link\":\"http://m.example/a\",\"type\":\"text\"}");
        assertEquals("http://m.example/a", stored().get(0).getLink());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("秋收", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("showMessageFrag", false));
        // The first notified message leaves a stored unread count of 1.
        assertEquals(1, prefs.getIntData("messageNews", 0));

        push("{\"content\":\"x\"}");
        // A payload with no title gets the default title, both in the store and in the
        // notification.
        assertEquals("你有一条新消息", stored().get(0).getTitle());
        assertEquals("你有一条新消息", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, app.messageCount);

        // Logged out, a push is neither stored nor counted: the size and the count both stay at 2.
        app.isLogin = false;
        push("{\"title\":\"t\"}");
        assertEquals(2, stored().size());
        assertEquals(2, app.messageCount);
    }

    @Test
    public void pushWhileMainUpOpensDialog() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // fake clock starts near 0
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tabPosition", -1)).setup().get();
        // The title carries HTML tags; the dialog shows the text without them.
        push("{\"title\":\"<b>新</b>\",\"link\":\"http://m.example/b\",\"type\":\"text\"}");
        TextView badge = ((BottomNavigatorView) main.findViewById(R.id.act_main_layout_bottomNavigatorView)).getNew();
        assertEquals("1", badge.getText().toString());
        assertEquals(1, ((ListView) main.findViewById(R.id.frag_message_list)).getAdapter().getCount());
        DialogMsgShowActivity d = dialog();
        TextView ok = d.findViewById(R.id.dialog_prompt_btn_ok), cancel = d.findViewById(R.id.dialog_prompt_btn_cancel);
        assertEquals("新", ((TextView) d.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        assertEquals("查看", ok.getText().toString());
        assertEquals("确定", cancel.getText().toString());
        // Viewing opens the link in APPWebActivity, zeroes the stored count, hides the badge and
        // closes the dialog.
        ok.performClick();
        shadowOf(getMainLooper()).idle();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.example/b", web.getStringExtra("link"));
        assertEquals(0, prefs.getIntData("messageNews", -1));
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(d.isFinishing());

        // within 3 s of a dialog a message only counts; at 3 s a text without a link shows one button
        push("{\"title\":\"t2\",\"type\":\"text\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        push("{\"title\":\"t3\",\"type\":\"text\"}");
        // Counted from the reset done by viewing: t2 and t3 make 2.
        assertEquals(2, app.messageCount);
        d = dialog();
        assertEquals(View.GONE, d.findViewById(R.id.dialog_prompt_btn_cancel).getVisibility());
        d.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        // With no link the single button only closes the dialog: nothing opens and the count stays
        // at 2.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, app.messageCount);
        assertTrue(d.isFinishing());
    }

    @Test
    public void clientIdUploaded() {
        String cid = "cid-" + uid;
        // Action 10002 carries a new client id instead of a message.
        Intent i = new Intent("com.igexin.sdk.action.charmmite").putExtra("action", 10002).putExtra("clientid", cid);
        app.sendBroadcast(i);
        shadowOf(getMainLooper()).idle();
        assertEquals(cid, prefs.getStringData("clientid", null));
        // The upload service that the receiver started is run by hand; it stops itself once the
        // backend has received the id.
        UpLoadClientidService s = Robolectric.buildService(UpLoadClientidService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        TestSupport.waitFor(() -> shadowOf(s).isStoppedBySelf());
        assertEquals(cid, TestSupport.backend().lastClientId());

        app.isLogin = false;
        // Called directly while logged out: the new id is still saved, but no upload service is
        // started.
        new GeTuiPushReceiver().onReceive(app, i.putExtra("clientid", "other"));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("other", prefs.getStringData("clientid", null));
    }
}
