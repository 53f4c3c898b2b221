/*
 * A plain View that reacts to touch by scheduling a separate task for press, release and cancel,
 * each handed this view and run 150 ms later through View.postDelayed.
 */
package com.ixvivel.charmmite.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvivel.libs.utils.LogUtil;

/**
 * 按压效果的view
 */
public class TouchView extends View {

    public TouchView(Context context) {
        this(context,null);
    }

    public TouchView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fades any given view, not only this one, from the start alpha to the stop alpha over 500 ms.
     */
    public void alphaAnimation(View view,float start,float stop){
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", start, stop);
        anim.setDuration(500);
        anim.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is compared unmasked, so moves and secondary-pointer actions match no
        // branch; they are still consumed by the return of true, which also keeps ACTION_UP and
        // ACTION_CANCEL arriving after ACTION_DOWN.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtil.e("ACTION_DOWN");
            postDelayed(new PressDownRunnable(TouchView.this), 150);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            LogUtil.e("ACTION_UP");
            performClick();
            postDelayed(new PressUpRunnable(TouchView.this), 150);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            LogUtil.e("ACTION_CANCEL");
            this.postDelayed(new PressCancelRunnable(TouchView.this), 150);
        }
        return true;
    }

}
