package com.ixvivel.libs.views.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that PullToRefreshLayout can pull: setRefresh lets it be pulled down (when the page
 * is at its top). setLoad keeps the pull-up flag; PullToRefreshLayout offers no pull-up.
 */
public class PullableWebView extends WebView {
    /**
     * Both start true, so pulling down works without calling setRefresh.
     */
    private boolean refresh = true;
    private boolean load = true;

    public PullableWebView(Context context) {
        super(context);
    }

    public PullableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    public boolean canPullDown() {
        // Only at the very top of the page: scrolled even 1 px down, the page keeps the drag.
        return refresh && getScrollY() == 0;
    }
}
