package com.ixvivel.libs.views.frescophotoview;

import android.support.v4.view.ViewPager;

/**
 * Keeps the dialog's shown position (used by save and delete) and its n/total title on the page
 * the user turned to.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final FrescoBigerDialog dialog;

    PageChangeListener(FrescoBigerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageSelected(final int position) {
        // Positions are 0-based, so position 0 of 5 pages reads "1/5".
        dialog.titleText.setText((position + 1) + "/" + dialog.total);
        // Taken once the current event is handled: deleting the last page moves the pager while
        // the delete still has to report the removed position.
        dialog.handler.post(new Runnable() {
            @Override
            public void run() {
                // Every change of page lands here, after the current event is handled.
                dialog.curShow = position;
            }
        });
    }
}
