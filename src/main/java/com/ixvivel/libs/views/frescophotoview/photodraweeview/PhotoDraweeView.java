package com.ixvivel.libs.views.frescophotoview.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * SimpleDraweeView for a big photo: pinch to zoom (1x to 3x), drag when zoomed, double tap to zoom
 * in or back out, and a listener for single taps.
 */
public class PhotoDraweeView extends SimpleDraweeView {
    /**
     * Zoom always stays between 1 (the unzoomed photo) and this.
     */
    private static final float MAX_SCALE = 3f;

    public interface OnPhotoTapListener {
        /** x and y are the tap's place in the view, as fractions of its width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;
    /**
     * True while more than one finger is down; read by canScrollHorizontally.
     */
    private boolean pinching;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous event, so zoomBy multiplies it
                // into the running scale.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x there is nothing to pan and the photo stays where it is.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    fitToBounds();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1x this zooms back to 1, otherwise to 2: at 1.5 the factor is 1/1.5, at 1
                // it is 2.
                zoomBy((scale > 1f ? 1f : 2f) / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    // A tap at 540 px in a 1080 px wide view gives x 0.5.
                    photoTapListener.onPhotoTap(PhotoDraweeView.this, e.getX() / getWidth(), e.getY() / getHeight());
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** The current zoom: 1 is the unzoomed photo. */
    public float getScale() {
        return scale;
    }

    /** Back to the unzoomed photo, e.g. when a new image is set. */
    public void resetZoom() {
        matrix.reset();
        scale = 1f;
        invalidate();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamped to 1..MAX_SCALE: at 2.5 a factor of 1.6 would give 4, cut to 3, so the matrix
        // scales by 3 / 2.5 = 1.2.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        // Scaling around the focus point keeps the spot under the fingers in place.
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        fitToBounds();
        // Once zoomed the parent may no longer take the touch; back at 1x it may turn pages again.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
    }

    // Keeps the zoomed picture covering the whole view: no gap may open at any edge.
    private void fitToBounds() {
        rect.set(0, 0, getWidth(), getHeight());
        matrix.mapRect(rect);
        // The mapped rect is the view scaled by at least 1, so only one gap per axis can open:
        // left at 20 gives dx -20, right at 1000 in a 1080 px view gives dx 80.
        float dx = rect.left > 0 ? -rect.left : Math.max(0, getWidth() - rect.right);
        float dy = rect.top > 0 ? -rect.top : Math.max(0, getHeight() - rect.bottom);
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    // A ViewPager asks its pages before it takes a drag: during a pinch the photo keeps the gesture.
    @Override
    public boolean canScrollHorizontally(int direction) {
        return pinching || super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taken from this event before the detectors run, so canScrollHorizontally sees the
        // current gesture.
        pinching = event.getPointerCount() > 1;
        // While zoomed, drags move the photo instead of turning the page.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        }
        scaleDetector.onTouchEvent(event);
        // Taps and drags are ignored mid-pinch, so panning does not fight the scale.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumed: a view that refuses ACTION_DOWN gets none of the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The zoom applies only to the drawee's own drawing; restoreToCount undoes it for anything
        // drawn after.
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
