/*
 * Pull-down refresh and load-more share one ListView. dispatchTouchEvent grows a zero-height
 * header while the list sits at its top. onScroll, or a click on the footer, starts loading when
 * the last row shows. The refreshing and loadingMore flags keep the two exclusive and are cleared
 * only by onFinishRefresh and onFinishLoadMore, which the listener's owner calls when its work
 * ends.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的 ListView
 */
public class JKYRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 刷新和加载更多的回调
     */
    public interface PullableViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 手指下拉距离与头部拉开高度之比 */
    private static final float PULL_RATIO = 1.8f;

    private TextView headerView;
    private JKYRefreshFooter footerView;
    private PullableViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private int refreshHeight;
    private int touchSlop;
    private float downY;
    private boolean pulling = false;
    /** 上次自动加载更多时的条目总数：数据或滑动变化前不再自动加载 */
    private int loadMoreTotal = -1;

    public JKYRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public JKYRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JKYRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 60dp in pixels, e.g. 180 px at density 3: the height a pull must reach, and the height
        // the header holds while refreshing.
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LinearLayout header = new LinearLayout(context);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        // The text view starts at height 0, and setHeaderHeight resizes it; the header is added as
        // not selectable.
        header.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        footerView = new JKYRefreshFooter(context);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        // The list is its own scroll listener; a listener set later replaces it, and automatic
        // load-more then stops.
        setOnScrollListener(this);
    }

    public JKYRefreshFooter getFooterView() {
        return footerView;
    }

    public void setPullableViewListener(PullableViewListener listener) {
        this.listener = listener;
    }

    public void setPullToRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Only collapses the header; a refresh already running stays running.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // While a load runs the footer keeps its loading look; onFinishLoadMore applies the new
        // flag afterwards.
        if (!loadingMore) {
            footerView.setState(enable ? JKYRefreshFooter.STATE_NORMAL : JKYRefreshFooter.STATE_HIDDEN);
        }
    }

    /**
     * 刷新结束，收起头部
     */
    public void onFinishRefresh() {
        refreshing = false;
        // New data may keep the same row count, so the automatic load-more guard is cleared.
        loadMoreTotal = -1;
        setHeaderHeight(0);
    }

    /**
     * 加载更多结束
     */
    public void onFinishLoadMore() {
        loadingMore = false;
        footerView.setState(pullLoadEnable ? JKYRefreshFooter.STATE_NORMAL : JKYRefreshFooter.STATE_HIDDEN);
    }

    private void startLoadMore() {
        // Shared by footer clicks and onScroll; nothing starts without a listener, during a
        // refresh or while a load runs.
        if (pullLoadEnable && !loadingMore && !refreshing && listener != null) {
            loadingMore = true;
            footerView.setState(JKYRefreshFooter.STATE_LOADING);
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        headerView.getLayoutParams().height = height;
        headerView.requestLayout();
        if (refreshing) {
            headerView.setText("正在刷新…");
        } else if (height >= refreshHeight) {
            headerView.setText("松开刷新");
        } else {
            headerView.setText("下拉刷新");
        }
    }

    /**
     * 列表在顶部时向下拖动拉开头部，松手时够高就刷新
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pullRefreshEnable || refreshing || loadingMore) {
                    break;
                }
                if (!pulling) {
                    if (!isAtTop()) {
                        // While the list is not at its top, the start point follows the finger, so
                        // the pull is measured from where the list reached its top.
                        downY = ev.getRawY();
                        break;
                    }
                    // Only a downward move beyond the touch slop starts a pull; smaller or upward
                    // moves scroll the list as usual.
                    if (ev.getRawY() - downY <= touchSlop) {
                        break;
                    }
                    pulling = true;
                    // the gesture is the pull's from now on: the rows and the list drop it
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // E.g. a 324 px drag gives a 180 px header, the threshold at density 3; returning
                // true keeps the list from scrolling meanwhile.
                setHeaderHeight(Math.max(0, (int) ((ev.getRawY() - downY) / PULL_RATIO)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // The header stops at exactly refreshHeight while refreshing; without a
                    // listener, even a long pull only collapses it.
                    if (headerView.getLayoutParams().height >= refreshHeight && listener != null) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // The list already got a cancel when the pull began, so the release is not
                    // passed on.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        // An empty list counts as at its top; otherwise the first row, the header, must not sit
        // above the top padding.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            // A new user scroll allows another automatic load at the same row count.
            loadMoreTotal = -1;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes header and footer, so at least one data row is needed. E.g. 20
        // rows give 22; first 15 plus 7 visible reaches 22, which triggers once and stores 22
        // until the count changes or a scroll starts.
        if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != loadMoreTotal
                && pullLoadEnable && !loadingMore && !refreshing) {
            loadMoreTotal = totalItemCount;
            startLoadMore();
        }
    }
}
