package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable over its bounds but has no size or padding of its own, so as a window
 * background it does not size the window.
 */
public class WrapperDrawable extends Drawable
{
    private final Drawable drawable;

    public WrapperDrawable(Drawable drawable)
    {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas)
    {
        drawable.setBounds(getBounds());
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha)
    {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter)
    {
        drawable.setColorFilter(filter);
    }

    @Override
    public int getOpacity()
    {
        return drawable.getOpacity();
    }
}
