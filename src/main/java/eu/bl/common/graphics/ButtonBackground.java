package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A panel button: a sprite frame centred on (x, y), scale times its size, and another sprite frame
 * while pressed. A disabled button is drawn faint and takes no touches.
 */
public class ButtonBackground
{
    public boolean enabled = true;

    boolean pressed;

    final RectF bounds;

    private final Sprite normal, down;

    private final int normalFrame, downFrame;

    public ButtonBackground(float x, float y, float scale, Sprite normal, int normalFrame, Sprite pressed, int pressedFrame)
    {
        float w = normal.width * scale / 2, h = normal.height * scale / 2;
        bounds = new RectF(x - w, y - h, x + w, y + h);
        this.normal = normal;
        this.normalFrame = normalFrame;
        down = pressed;
        downFrame = pressedFrame;
    }

    boolean hit(int x, int y)
    {
        return enabled && bounds.contains(x, y);
    }

    void draw(Canvas canvas, Paint paint, int alpha)
    {
        paint.setAlpha(enabled ? alpha : alpha / 3);
        Sprite sprite = pressed ? down : normal;
        canvas.drawBitmap(sprite.bitmap, sprite.frames[pressed ? downFrame : normalFrame], bounds, paint);
    }
}
