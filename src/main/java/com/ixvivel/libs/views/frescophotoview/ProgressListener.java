package com.ixvivel.libs.views.frescophotoview;

import com.ts.frescouse.drawable.CircularProgressDrawable;
import com.ts.frescouse.drawable.LoadingProgressDrawable;

/**
 * Passes a page's load level (0..10000) from Fresco's progress drawable to the page's ring.
 */
class ProgressListener implements LoadingProgressDrawable.OnLevelChangeListener {
    private final CircularProgressDrawable progressDrawable;

    ProgressListener(FrescoBigerDialog.DraweePagerAdapter adapter, CircularProgressDrawable progressDrawable) {
        this.progressDrawable = progressDrawable;
    }

    @Override
    public void onLevelChange(int level) {
        // Passed through unchanged: both drawables use levels 0..10000, so 5000 draws half the
        // ring.
        progressDrawable.setLevel(level);
    }
}
