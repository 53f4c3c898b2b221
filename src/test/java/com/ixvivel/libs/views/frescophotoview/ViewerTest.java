/*
 * Robolectric tests, with native graphics so Fresco decodes real PNG bytes, for FrescoBigerDialog
 * (paging, title, pinch zoom, tap to close, save, delete), the XmlConfigActivity screen and two
 * custom views. Once per class, a JDK HttpServer on a free loopback port starts serving one PNG,
 * read from the app's resources, for every path; any path containing "missing" gets 404 instead,
 * so tests see both loaded and failed pages. Each test hosts its views in a fresh plain Activity.
 * touch builds multi-pointer events on a clock that advances 20 ms per event, and idle moves the
 * main looper forward in whole seconds.
 */
package com.ixvivel.libs.views.frescophotoview;

import android.app.*;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.TestSupport;
import com.ixvivel.charmmite.view.*;
import com.ixvivel.image.cache.disk.DiskCacheUtils;
import com.ixvivel.libs.views.frescophotoview.photodraweeview.PhotoDraweeView;
import com.sun.net.httpserver.HttpServer;
import com.ts.frescouse.XmlConfigActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Big image viewer (images from a tiny local server), Fresco XML screen, custom views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
    /**
     * Class-wide: the server is started in serve() and shut down in stop().
     */
    static HttpServer server;
    static String base;
    static byte[] png;
    Activity a;
    /**
     * Event time in ms for touch. It starts at 0 in each test, since JUnit makes a new instance
     * per test, and grows by 20 with each event.
     */
    long t;

    @BeforeClass
    public static void serve() throws Exception {
        png = Files.readAllBytes(Paths.get("src/main/res/drawable/xml_photo.png"));
        // Port 0 lets the system pick a free port; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean ok = !ex.getRequestURI().getPath().contains("missing");
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(ok ? 200 : 404, ok ? png.length : -1);
            if (ok) ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        // The real port is known only after binding, so base is built from getAddress().
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void open() {
        // A plain Activity that only hosts the dialogs and views under test.
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    void touch(View v, int action, float... xy) {
        // xy holds x, y pairs, one pair per pointer, with ids 0 to n - 1; an odd last value is
        // ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // downTime 0, no meta or button state, precision 1, device, edge flags, source and flags
        // all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, t += 20, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void idle(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    void swipe(ViewPager vp) {
        // Down at x 250, ten moves from 230 to 50, up at 50: a 200 px drag to the left. idle(1)
        // lets the settling scroll run its course.
        touch(vp, ACTION_DOWN, 250, 300);
        for (int x = 230; x >= 50; x -= 20)
            touch(vp, ACTION_MOVE, x, 300);
        touch(vp, ACTION_UP, 50, 300);
        idle(1);
        vp.computeScroll(); // the frame that ends the page scroll
    }

    /**
     * Counts among the pages the pager currently holds as children, not among all adapter items.
     */
    int count(ViewPager vp, int id, int visibility) {
        int n = 0;
        for (int i = 0; i < vp.getChildCount(); i++)
            if (vp.getChildAt(i).findViewById(id).getVisibility() == visibility) n++;
        return n;
    }

    @Test
    public void pagesTitleZoomTapAndBack() {
        // Four URLs with one empty: the title "1/3" shows the empty one is dropped, and
        // "missing.png" gives the single error page. A null directory hides the save button, and a
        // null listener goes with it.
        new FrescoBigerDialog(a, new ArrayList<>(Arrays.asList(base + "a.png", "", base + "b.png", base + "missing.png")), 0, null, null);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView title = d.findViewById(R.id.dialog_img_title);
        ViewPager vp = d.findViewById(R.id.dialog_img_viewpager);
        assertEquals("1/3", title.getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.dialog_img_save).getVisibility());
        // A page's progress view goes away whether its image loaded or failed.
        TestSupport.waitFor(() -> count(vp, R.id.page_photo_progress, View.GONE) == 3);
        assertEquals(1, count(vp, R.id.page_photo_error, View.VISIBLE));
        swipe(vp);
        assertEquals("2/3", title.getText().toString());
        // The second child is expected to be the page for b.png.
        PhotoDraweeView pv = vp.getChildAt(1).findViewById(R.id.page_photo_drawee);
        assertTrue(pv.getHierarchy().hasImage());
        // a sideways pinch zooms and keeps the page; zoomed, a drag moves the photo, not the page
        touch(vp, ACTION_DOWN, 200, 300);
        touch(vp, ACTION_POINTER_2_DOWN, 200, 300, 300, 300);
        for (int s = 1; s <= 10; s++)
            touch(vp, ACTION_MOVE, 200 - 10 * s, 300, 300 + 10 * s, 300);
        touch(vp, ACTION_POINTER_2_UP, 100, 300, 400, 300);
        touch(vp, ACTION_UP, 100, 300);
        assertTrue(pv.getScale() > 1.5f);
        swipe(vp);
        assertEquals(1, vp.getCurrentItem());
        d.findViewById(R.id.dialog_img_back).performClick();
        assertFalse(d.isShowing());

        // The single-URL form shows no counter in the title.
        new FrescoBigerDialog(a, base + "a.png");
        Dialog one = ShadowDialog.getLatestDialog();
        assertTrue(one.isShowing());
        assertEquals("", ((TextView) one.findViewById(R.id.dialog_img_title)).getText().toString());
        idle(0);
        View p = one.findViewById(R.id.page_photo_drawee);
        // A tap on the photo closes the dialog; idle(1) lets any delayed tap handling run.
        touch(p, ACTION_DOWN, 50, 50);
        touch(p, ACTION_UP, 50, 50);
        idle(1);
        assertFalse(one.isShowing());
    }

    /**
     * Clicks the button and returns either the toast text or the message of a prompt dialog,
     * confirming that prompt with its OK button. The latest dialog may still be the image dialog
     * itself, so the check looks for the prompt's message view before treating it as the prompt.
     */
    String save(View button) {
        ShadowToast.reset();
        button.performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null
                || ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_tv_msg) != null);
        if (ShadowToast.getLatestToast() != null)
            return ShadowToast.getTextOfLatestToast();
        Dialog p = ShadowDialog.getLatestDialog();
        p.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        return ((TextView) p.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString();
    }

    @Test
    public void saveCopiesCachedOriginalOnce() throws Exception {
        // An empty URL gives only a toast and opens no dialog.
        new FrescoBigerDialog(a, "");
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The saved file is named after the URL's last segment plus ".jpg": c.png becomes
        // c.png.jpg.
        String dir = a.getFilesDir() + "/saved/", url = base + "c.png";
        new FrescoBigerDialog(a, new ArrayList<>(Arrays.asList(base + "missing.png", url)), 0, dir, null);
        Dialog d = ShadowDialog.getLatestDialog();
        ViewPager vp = d.findViewById(R.id.dialog_img_viewpager);
        TextView button = d.findViewById(R.id.dialog_img_save);
        assertEquals("收藏", button.getText().toString());
        // Saving copies the file from the disk cache, so the test waits until c.png is in the
        // cache.
        TestSupport.waitFor(() -> DiskCacheUtils.getCachedFile(url) != null);
        // Page 0 is the missing image, which has nothing to save.
        assertEquals("图片保存失败！", save(button));
        vp.setCurrentItem(1);
        idle(0);
        // With external storage reported as removed, saving is refused with its own message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("图片保存失败，内存卡不可用！", save(button));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("图片保存成功！保存在：\n\n" + dir + "c.png.jpg", save(button));
        // The saved bytes equal the served PNG, so the file is copied, not re-encoded.
        assertArrayEquals(png, Files.readAllBytes(Paths.get(dir, "c.png.jpg")));
        // A second save of the same image is refused as already saved.
        assertEquals("图片已保存过！", save(button));
    }

    @Test
    public void deleteRemovesShownImageAndTellsListener() {
        List<String> urls = new ArrayList<>(Arrays.asList(base + "a.png", base + "b.png"));
        List<Integer> deleted = new ArrayList<>();
        // The listener records each deleted position.
        new FrescoBigerDialog(a, urls, 0, null, deleted::add);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView button = d.findViewById(R.id.dialog_img_save);
        assertEquals("删除", button.getText().toString());
        ((ViewPager) d.findViewById(R.id.dialog_img_viewpager)).setCurrentItem(1);
        idle(0);
        // Deleting page 1 tells the listener 1 and removes the URL from the caller's own list; the
        // title becomes "1/1".
        button.performClick();
        idle(0);
        assertEquals(Arrays.asList(1), deleted);
        assertEquals(Arrays.asList(base + "a.png"), urls);
        assertEquals("1/1", ((TextView) d.findViewById(R.id.dialog_img_title)).getText().toString());
        assertTrue(d.isShowing());
        // Deleting the last remaining image reports position 0 and closes the dialog.
        button.performClick();
        assertEquals(Arrays.asList(1, 0), deleted);
        assertFalse(d.isShowing());
        // opened at the second image, it shows that one
        new FrescoBigerDialog(a, new ArrayList<>(Arrays.asList(base + "a.png", base + "b.png")), 1, null, null);
        d = ShadowDialog.getLatestDialog();
        assertEquals(1, ((ViewPager) d.findViewById(R.id.dialog_img_viewpager)).getCurrentItem());
        assertEquals("2/2", ((TextView) d.findViewById(R.id.dialog_img_title)).getText().toString());
    }

    @Test
    public void xmlScreenShowsItsImagesAndCircleSwitch() {
        // Each listed view must end up with an image.
        XmlConfigActivity x = Robolectric.buildActivity(XmlConfigActivity.class).setup().get();
        int[] ids = {R.id.id_cb, R.id.id_circleImageView, R.id.id_icon1, R.id.id_logo, R.id.icon2, R.id.thumb,
                R.id.show1, R.id.show2, R.id.show3, R.id.photo1, R.id.id_1};
        for (int id : ids) {
            SimpleDraweeView v = x.findViewById(id);
            TestSupport.waitFor(() -> v.getHierarchy().hasImage());
        }
        SimpleDraweeView cb = x.findViewById(R.id.id_cb);
        // id_cb starts round as a circle; each click on id_cb1 toggles between circle and no
        // rounding parameters at all.
        assertTrue(cb.getHierarchy().getRoundingParams().getRoundAsCircle());
        x.findViewById(R.id.id_cb1).performClick();
        assertNull(cb.getHierarchy().getRoundingParams());
        x.findViewById(R.id.id_cb1).performClick();
        assertTrue(cb.getHierarchy().getRoundingParams().getRoundAsCircle());
    }

    @Test
    public void touchViewPressedLookAndVerticalText() {
        // TouchView: after a press and 1 s its alpha is 0.5; release clicks and brings alpha back
        // to 1; cancel brings alpha back to 1 without a click.
        TouchView v = new TouchView(a);
        a.setContentView(v);
        int[] n = {0};
        v.setOnClickListener(x -> n[0]++);
        touch(v, ACTION_DOWN, 5, 5);
        idle(1);
        assertEquals(0.5f, v.getAlpha(), 0.01f);
        touch(v, ACTION_UP, 5, 5);
        assertEquals(1, n[0]);
        idle(1);
        assertEquals(1f, v.getAlpha(), 0.01f);
        touch(v, ACTION_DOWN, 5, 5);
        touch(v, ACTION_CANCEL, 5, 5);
        idle(2);
        assertEquals(1f, v.getAlpha(), 0.01f);
        assertEquals(1, n[0]);

        // VerticalTextView shows each character followed by a line break.
        VerticalTextView text = new VerticalTextView(a);
        text.setText("图片");
        text.setText("");
        assertEquals("图\n片\n", text.getText().toString());
    }
}
