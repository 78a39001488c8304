package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Score texts and badges floating over the board, each animated by its TextStyle. A badge is drawn
 * on a dark rounded box.
 */
public class FloatingText
{
    /**
     * One shown text: its centre, start tick and size in pixels.
     */
    private static class Item
    {
        String text;

        TextStyle style;

        int x, y, start, width, height;

        boolean badge;
    }

    private final ArrayList<Item> items = new ArrayList<Item>();

    /** At most this many texts show at once; a new one replaces the oldest. */
    private int limit = 8;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF box = new RectF();

    /**
     * Draws the glyphs of chars in style ahead of their first use, and lets at most max texts show
     * at once.
     */
    public void preload(String chars, TextStyle style, int max)
    {
        for (int i = 0; i < chars.length(); i++)
        {
            style.glyph(chars.charAt(i));
        }
        limit = max;
    }

    /**
     * Shows text centred on (x, y) from tick clock on.
     */
    public void show(int x, int y, String text, int clock, TextStyle style, boolean badge)
    {
        if (items.size() >= limit)
        {
            items.remove(0);
        }
        Item item = new Item();
        item.text = text;
        item.style = style;
        item.x = x;
        item.y = y;
        item.start = clock + style.delay;
        item.badge = badge;
        item.width = 2 * style.pad;
        for (int i = 0; i < text.length(); i++)
        {
            Bitmap glyph = style.glyph(text.charAt(i));
            item.width += glyph.getWidth() - 2 * style.pad;
            item.height = glyph.getHeight();
        }
        items.add(item);
    }

    /**
     * Drops the texts that are over and keeps the others inside width x height, margin pixels
     * from the edges.
     */
    public void update(int clock, int width, int height, int margin)
    {
        for (int i = items.size() - 1; i >= 0; i--)
        {
            Item item = items.get(i);
            if (clock - item.start >= item.style.duration)
            {
                items.remove(i);
            } else
            {
                item.x = Math.max(margin + item.width / 2, Math.min(item.x, width - margin - item.width / 2));
                item.y = Math.max(margin + item.height / 2, Math.min(item.y, height - margin - item.height / 2));
            }
        }
    }

    public void draw(Canvas canvas, int clock)
    {
        for (Item item : items)
        {
            TextStyle s = item.style;
            int age = clock - item.start;
            if (age < 0 || age >= s.duration)
            {
                continue;
            }
            float alpha = Math.min(1f, Math.min((age + 1f) / (s.fadeIn + 1), (s.duration - age) / (s.fadeOut + 1f)));
            float zoom = age < s.grow ? 0.5f + 0.5f * age / s.grow : 1f;
            float dy = age > s.riseDelay ? s.rise * Graphics.scale * (age - s.riseDelay) / (s.duration - s.riseDelay) : 0;
            canvas.save();
            canvas.translate(item.x, item.y + dy);
            canvas.scale(zoom, zoom);
            float x = -item.width / 2f, y = -item.height / 2f;
            if (item.badge)
            {
                box.set(x, y, -x, -y);
                boxPaint.setColor(0x80000000);
                boxPaint.setAlpha((int) (0x80 * alpha));
                canvas.drawRoundRect(box, s.pad * 2, s.pad * 2, boxPaint);
            }
            paint.setAlpha((int) (255 * alpha));
            for (int i = 0; i < item.text.length(); i++)
            {
                Bitmap glyph = s.glyph(item.text.charAt(i));
                canvas.drawBitmap(glyph, x, y, paint);
                x += glyph.getWidth() - 2 * s.pad;
            }
            canvas.restore();
        }
    }

    public boolean isIdle()
    {
        return items.isEmpty();
    }
}
