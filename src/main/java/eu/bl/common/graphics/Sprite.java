package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * An animation of equal-sized frames kept in an atlas bitmap; frameCount is the number of frames.
 */
public class Sprite
{
    public int width, height, frameCount;

    Bitmap bitmap;

    /** Where each frame lies in the bitmap. */
    Rect[] frames;

    private final Rect target = new Rect();

    /**
     * Draws a frame with its top left corner at (x, y); paint may be null.
     */
    public void draw(Canvas canvas, int x, int y, int frame, Paint paint)
    {
        target.set(x, y, x + width, y + height);
        canvas.drawBitmap(bitmap, frames[frame], target, paint);
    }

    /**
     * Draws a frame centred on (cx, cy), scale times its size, with the given alpha.
     */
    public void drawScaled(Canvas canvas, int cx, int cy, int frame, int scale, int alpha)
    {
        int w = width * scale / 2, h = height * scale / 2;
        target.set(cx - w, cy - h, cx + w, cy + h);
        Paint paint = Graphics.shared.bitmapPaint;
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, frames[frame], target, paint);
        paint.setAlpha(255);
    }
}
