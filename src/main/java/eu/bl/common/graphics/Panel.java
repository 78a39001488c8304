package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * A dialog drawn over the board: a backdrop grid, a rounded frame around its items, texts, up to
 * three buttons with labels, and an image. Touches press the button under the finger.
 */
public class Panel
{
    public SymbolGrid grid;

    public final ArrayList<TextItem> texts = new ArrayList<TextItem>();

    public ButtonBackground firstButton, secondButton, thirdButton;

    public TextItem firstLabel, secondLabel;

    public ImageItem image;

    private final RectF frame = new RectF();

    private float radius;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private ButtonBackground[] buttons()
    {
        return new ButtonBackground[] { firstButton, secondButton, thirdButton };
    }

    /**
     * Sets the frame around the texts, buttons and image, margin pixels (at 960 base) out, with
     * corners of the given radius.
     */
    public void arrange(int margin, int radius)
    {
        frame.setEmpty();
        for (TextItem text : texts)
        {
            frame.union(text.left, text.top, text.right, text.top + text.height);
        }
        for (ButtonBackground button : buttons())
        {
            if (button != null)
            {
                frame.union(button.bounds);
            }
        }
        if (image != null)
        {
            frame.union(image.bounds);
        }
        float m = Graphics.scaleSize(margin, 2);
        frame.inset(-m, -m);
        this.radius = Graphics.scaleSize(radius, 2);
    }

    /**
     * Releases every button.
     */
    public void reset()
    {
        for (ButtonBackground button : buttons())
        {
            if (button != null)
            {
                button.pressed = false;
            }
        }
    }

    /**
     * Presses the enabled button under (x, y) and releases the others; true when that changed.
     */
    public boolean touchMove(int x, int y)
    {
        boolean changed = false;
        for (ButtonBackground button : buttons())
        {
            if (button != null && button.pressed != button.hit(x, y))
            {
                button.pressed = !button.pressed;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Releases all buttons; returns the index (0, 1, 2) of the enabled button under (x, y), or -1.
     */
    public int touchUp(int x, int y)
    {
        reset();
        ButtonBackground[] buttons = buttons();
        for (int i = 0; i < buttons.length; i++)
        {
            if (buttons[i] != null && buttons[i].hit(x, y))
            {
                return i;
            }
        }
        return -1;
    }

    private static int alpha(float fade)
    {
        return (int) (255 * Math.max(0f, Math.min(fade, 1f)));
    }

    /**
     * Draws the panel. fade runs 0..2 while fading: the grid and frame fade over 0..1, the items
     * over 1..2. From 2 on (4 when still) all is opaque.
     */
    public void draw(Canvas canvas, float fade)
    {
        int back = alpha(fade), front = alpha(fade - 1);
        paint.setAlpha(back);
        if (grid != null)
        {
            grid.draw(canvas, paint);
        }
        paint.setColor(0xA0000000);
        paint.setAlpha(0xA0 * back / 255);
        canvas.drawRoundRect(frame, radius, radius, paint);
        for (ButtonBackground button : buttons())
        {
            if (button != null)
            {
                button.draw(canvas, paint, front);
            }
        }
        paint.setAlpha(front);
        if (image != null)
        {
            image.draw(canvas, paint);
        }
        for (TextItem text : texts)
        {
            text.draw(canvas, front);
        }
        for (TextItem label : new TextItem[] { firstLabel, secondLabel })
        {
            if (label != null)
            {
                label.draw(canvas, front);
            }
        }
    }

    /**
     * Drops the cached backdrop bitmap; it is drawn again when next needed.
     */
    public void release()
    {
        if (grid != null)
        {
            grid.release();
        }
    }
}
