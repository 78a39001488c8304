package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A square backdrop of side size at (x, y), tiled with the images of a symbol set in turn. The
 * tiling is drawn once into a bitmap and kept until release().
 */
public class SymbolGrid
{
    private final SymbolSet set;

    private final int x, size;

    private final float y;

    private Bitmap bitmap;

    public SymbolGrid(SymbolSet set, int x, float y, int size)
    {
        this.set = set;
        this.x = x;
        this.y = y;
        this.size = size;
    }

    void draw(Canvas canvas, Paint paint)
    {
        if (bitmap == null)
        {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas tiles = new Canvas(bitmap);
            Bitmap first = set.images.get(0);
            int n = 0;
            for (int top = 0; top < size; top += first.getHeight())
            {
                for (int left = 0; left < size; left += first.getWidth())
                {
                    tiles.drawBitmap(set.images.get(n++ % set.images.size()), left, top, null);
                }
            }
        }
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    void release()
    {
        bitmap = null;
    }
}
