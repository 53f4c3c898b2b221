package com.ts.frescouse;

import android.view.View;
import android.widget.CheckBox;

import com.facebook.drawee.generic.RoundingParams;

/**
 * The id_cb1 check box: draws the image above it (id_cb) as a circle while checked, as a plain
 * rectangle otherwise.
 */
class ClickListener implements View.OnClickListener
{
    private final XmlConfigActivity activity;

    ClickListener(XmlConfigActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        boolean circle = ((CheckBox) v).isChecked();
        // onClick runs after the box toggles, so isChecked is the new state; null rounding params
        // draw the image with no rounding.
        activity.toggleImage.getHierarchy().setRoundingParams(circle ? RoundingParams.asCircle() : null);
    }
}
