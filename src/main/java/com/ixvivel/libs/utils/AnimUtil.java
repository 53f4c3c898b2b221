package com.ixvivel.libs.utils;

import android.app.Activity;

import com.ixvivel.charmmite.R;

/**
 * Activity transitions; call right after startActivity or finish.
 */
public class AnimUtil {

    /** The new screen slides in from the right, the old one out to the left. */
    public static void pushLeftInAndOut(Activity activity) {
        // overridePendingTransition affects only the transition just started or finished; called
        // at any other time it has no effect.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /** Cross-fade. */
    public static void alphaInAndOut(Activity activity) {
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}
