/*
 * dispatchTouchEvent sees every gesture before the web view does. A downward drag past the touch
 * slop, while the content can pull down, becomes a pull: the last child slides down by translation
 * and the header shows above it. Releasing far enough calls autoRefresh, which parks the content
 * at header height and blocks new pulls until refreshFinish moves it back.
 */
package com.ixvivel.libs.views.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one PullableWebView. Pulling it down from the top of its page past the header's height
 * and letting go refreshes: the listener's onRefresh runs until refreshFinish is called.
 */
public class PullToRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener listener;
    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private float downY;
    private boolean pulling;
    private boolean refreshing;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels: both the header's height and the offset a pull must reach.
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(View.GONE);
        // Added first, so any child added later, including ones from XML, is the content that
        // content() takes as the last child.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    private void moveContent(float offset) {
        // Translation moves the content without a new layout; the header shows only while the
        // offset is above 0.
        content().setTranslationY(offset);
        header.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Half the finger's travel since ACTION_DOWN, never negative; e.g. a 240 px drag gives 120
        // px, the threshold at density 2. On ACTION_DOWN it is computed from the previous downY
        // but never used.
        float offset = Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View child = content();
                // A pull begins only when no refresh runs, the drag passes the slop, and the
                // content is a PullableWebView at its page top with pull-down allowed.
                if (!pulling && !refreshing && ev.getY() - downY > touchSlop && child instanceof PullableWebView
                        && ((PullableWebView) child).canPullDown()) {
                    pulling = true;
                    // the page stops following this gesture
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    moveContent(offset);
                    header.setText(offset >= headerHeight ? "释放立即刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (offset >= headerHeight) {
                        autoRefresh();
                    } else {
                        moveContent(0);
                    }
                    // Swallowed, because the web view already got a cancel.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Shows the refreshing header and runs onRefresh, as a finished pull would. */
    public void autoRefresh() {
        refreshing = true;
        moveContent(headerHeight);
        header.setText("正在刷新...");
        // The listener runs synchronously on the calling thread; while refreshing, touches reach
        // the web view again but no new pull can start.
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** Ends a refresh (refreshResult 0: succeeded); the header goes and the content moves back up. */
    public void refreshFinish(int refreshResult) {
        refreshing = false;
        moveContent(0);
    }
}
