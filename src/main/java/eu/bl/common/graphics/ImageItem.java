package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A panel image scale times its size, with its top left corner (or, centred, its middle) at (x, y).
 */
public class ImageItem
{
    final RectF bounds;

    private final Bitmap bitmap;

    public ImageItem(Bitmap bitmap, float x, float y, int scale, boolean centered)
    {
        this.bitmap = bitmap;
        float width = bitmap.getWidth() * scale, height = bitmap.getHeight() * scale;
        if (centered)
        {
            x -= width / 2;
            y -= height / 2;
        }
        bounds = new RectF(x, y, x + width, y + height);
    }

    void draw(Canvas canvas, Paint paint)
    {
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }
}
