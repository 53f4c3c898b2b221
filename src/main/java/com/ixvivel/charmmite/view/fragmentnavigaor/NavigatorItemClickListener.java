package com.ixvivel.charmmite.view.fragmentnavigaor;

import android.view.View;

/**
 * Click on one tab of a BottomNavigatorView: hands the tab's index to the view's listener.
 */
class NavigatorItemClickListener implements View.OnClickListener {

    private final BottomNavigatorView navigatorView;
    /**
     * The index is fixed at creation. The listener is read on each click, so one set later still
     * receives clicks.
     */
    private final int index;

    NavigatorItemClickListener(BottomNavigatorView navigatorView, int index) {
        this.navigatorView = navigatorView;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are dropped.
        if (navigatorView.itemClickListener != null) {
            navigatorView.itemClickListener.onBottomNavigatorViewItemClick(index, v);
        }
    }
}
