package com.ixvivel.libs.views.frescophotoview;

import android.view.View;

import com.ixvivel.charmmite.R;
import com.ixvivel.libs.views.frescophotoview.photodraweeview.PhotoDraweeView;

/**
 * A tap on a photo closes the viewer, as its back button does.
 */
class PhotoTapListener implements PhotoDraweeView.OnPhotoTapListener {

    PhotoTapListener(FrescoBigerDialog.DraweePagerAdapter adapter) {
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Goes through the back button's click handler, so a tap closes the viewer exactly as back
        // does.
        view.getRootView().findViewById(R.id.dialog_img_back).performClick();
    }
}
