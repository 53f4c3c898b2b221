package com.ts.frescouse.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Loading ring for a view's background: a faint full circle with a white arc over it that grows
 * clockwise from the top with the level (0..10000 = 0..100 %).
 */
public class CircularProgressDrawable extends Drawable
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;

    /** @param view the view whose background the ring is, for its screen density */
    public CircularProgressDrawable(View view)
    {
        // This is 3 dp in pixels, for example 9 px at density 3.
        strokeWidth = 3 * view.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected boolean onLevelChange(int level)
    {
        // True tells the owner that the look changed with the level.
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect bounds = getBounds();
        // Half the stroke lies outside the radius, so taking off one stroke width keeps the ring
        // inside the bounds; 100 px bounds with a 9 px stroke give a radius of 45.5.
        float radius = (Math.min(bounds.width(), bounds.height()) - strokeWidth) / 2;
        oval.set(bounds.centerX() - radius, bounds.centerY() - radius, bounds.centerX() + radius, bounds.centerY() + radius);
        paint.setAlpha(0x40);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setAlpha(0xff);
        // -90 degrees is twelve o'clock; level 2500 sweeps 90 degrees, a quarter.
        canvas.drawArc(oval, -90, 360f * getLevel() / 10000, false, paint);
    }

    @Override
    public void setAlpha(int alpha)
    {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }
}
