package com.ts.frescouse.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Progress bar image for a Fresco hierarchy that draws nothing itself: Fresco sets its level to the
 * load progress (0..10000) and it hands each level to its listener, which draws it elsewhere.
 */
public class LoadingProgressDrawable extends Drawable
{

    public interface OnLevelChangeListener
    {
        void onLevelChange(int level);
    }

    private final OnLevelChangeListener listener;

    public LoadingProgressDrawable(OnLevelChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected boolean onLevelChange(int level)
    {
        // The listener is used without a check, so it must not be null.
        listener.onLevelChange(level);
        // False because nothing drawn here depends on the level, so no redraw is needed.
        return false;
    }

    @Override
    public void draw(Canvas canvas)
    {
    }

    @Override
    public void setAlpha(int alpha)
    {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
    }

    @Override
    public int getOpacity()
    {
        // It never covers what lies under it.
        return PixelFormat.TRANSPARENT;
    }
}
