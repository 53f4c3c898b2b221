/*
 * A centred horizontal row of a spinner image and a hint text, whose setState picks one of three
 * looks; JKYRefreshListView switches it between them as loading is enabled, starts and ends, and
 * handles clicks on it.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * JKYRefreshListView 的加载更多底栏：转圈图标和提示文字；不能加载更多时不占高度
 */
public class JKYRefreshFooter extends LinearLayout {
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_NORMAL = 1;
    public static final int STATE_LOADING = 2;

    private final ImageView progressCircleView;
    private final TextView hintView;
    private final RotateAnimation rotate;

    public JKYRefreshFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12dp in pixels, e.g. 24 px at density 2, applied to all four sides of the hint.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        progressCircleView = new ImageView(context);
        addView(progressCircleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hintView = new TextView(context);
        hintView.setPadding(padding, padding, padding, padding);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // One full turn about the image's own centre each second, repeating without end at
        // constant speed because of the linear interpolator.
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        // Starts hidden, so the footer shows nothing until the list enables loading more.
        setState(STATE_HIDDEN);
    }

    public ImageView getProgressCircleView() {
        return progressCircleView;
    }

    public void setState(int state) {
        // Cleared on every change, so the spin stops whenever the state leaves loading.
        progressCircleView.clearAnimation();
        if (state == STATE_HIDDEN) {
            progressCircleView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        } else if (state == STATE_NORMAL) {
            progressCircleView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            hintView.setText("点击加载更多");
        } else {
            progressCircleView.setVisibility(View.VISIBLE);
            progressCircleView.startAnimation(rotate);
            hintView.setVisibility(View.VISIBLE);
            hintView.setText("正在加载…");
        }
    }
}
