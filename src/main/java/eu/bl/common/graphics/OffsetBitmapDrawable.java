/*
 * Draws one bitmap at its own pixel size, never stretched to the bounds, with its corner placed
 * offsetX and offsetY from the bounds' top left; alpha and colour filter go to a bitmap-filtering
 * paint, and a null bitmap draws nothing.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap at its own size, moved by (offsetX, offsetY) from the top left of the bounds.
 */
public class OffsetBitmapDrawable extends Drawable
{
    /**
     * Public and not final, unlike offsetX, so callers can shift the image vertically later; the
     * next draw uses the new value.
     */
    public int offsetY;

    private final int offsetX;

    private final Bitmap bitmap;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public OffsetBitmapDrawable(Bitmap bitmap, int x, int y)
    {
        this.bitmap = bitmap;
        offsetX = x;
        offsetY = y;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (bitmap != null)
        {
            Rect r = getBounds();
            // Example: bounds at (10, 20) with offsets (4, -6) put the bitmap's corner at (14,
            // 14).
            canvas.drawBitmap(bitmap, r.left + offsetX, r.top + offsetY, paint);
        }
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter)
    {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }
}
