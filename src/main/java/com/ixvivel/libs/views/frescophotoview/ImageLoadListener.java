/*
 * Fresco controller listener tied to one page's progress layout, photo view and error view; both a
 * finished and a failed load hide the progress layout, and only failure shows the error view.
 */
package com.ixvivel.libs.views.frescophotoview;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ixvivel.libs.views.frescophotoview.photodraweeview.PhotoDraweeView;

/**
 * One page's load outcome: hides the progress ring, then shows the image at its unzoomed size or
 * the error view.
 */
class ImageLoadListener extends BaseControllerListener<ImageInfo> {
    private final View progressLayout;
    private final PhotoDraweeView photoDraweeView;
    private final View imgError;

    ImageLoadListener(FrescoBigerDialog.DraweePagerAdapter adapter, View progressLayout, PhotoDraweeView photoDraweeView, View imgError) {
        this.progressLayout = progressLayout;
        this.photoDraweeView = photoDraweeView;
        this.imgError = imgError;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        progressLayout.setVisibility(View.GONE);
        imgError.setVisibility(View.GONE);
        // The new image starts from the identity matrix at scale 1, so no zoom or drag left on
        // this view carries over.
        photoDraweeView.resetZoom();
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        progressLayout.setVisibility(View.GONE);
        // On failure the photo view's zoom is left as it was.
        imgError.setVisibility(View.VISIBLE);
    }
}
