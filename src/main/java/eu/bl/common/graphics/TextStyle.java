package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.SparseArray;

/**
 * How a floating text looks (font, size, outline, shadow, colours) and moves (times in view ticks
 * of 30 ms). Glyphs are drawn once into bitmaps and kept.
 */
public class TextStyle
{
    int duration, fadeIn, fadeOut, grow, delay, riseDelay;

    float rise;

    /** Room around each glyph bitmap for the outline and shadow. */
    final int pad;

    private final Font font;

    private final float size, strokeRatio, shadowRatio;

    private final int strokeColor, fillColor;

    private Shader gradient;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final SparseArray<Bitmap> glyphs = new SparseArray<Bitmap>();

    public TextStyle(Font font, float size, float strokeRatio, float shadowRatio, int strokeColor, int fillColor)
    {
        this.font = font;
        this.size = size;
        this.strokeRatio = strokeRatio;
        this.shadowRatio = shadowRatio;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        pad = (int) (size * (strokeRatio / 2 + shadowRatio)) + 1;
    }

    /**
     * Fills the glyphs with a gradient of these colours from their top down to the baseline.
     */
    public void setGradient(int[] colors)
    {
        gradient = new LinearGradient(0, -size, 0, 0, colors, null, Shader.TileMode.CLAMP);
    }

    /**
     * A text shows for duration ticks after delay ticks: it fades in over fadeIn ticks, out over the
     * last fadeOut ticks, grows from half to full size over grow ticks, and from riseDelay ticks on
     * moves rise pixels (at 960 base; negative is up) by its end.
     */
    public void setAnimation(int duration, int fadeIn, int fadeOut, int grow, int delay, int riseDelay, float rise)
    {
        this.duration = duration;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.grow = grow;
        this.delay = delay;
        this.riseDelay = riseDelay;
        this.rise = rise;
    }

    /**
     * The bitmap of one character: shadowed outline, then fill, baseline at pad + size.
     */
    Bitmap glyph(char c)
    {
        Bitmap bitmap = glyphs.get(c);
        if (bitmap == null)
        {
            String s = String.valueOf(c);
            font.apply(paint, size, 0, 0, Paint.Style.FILL, null);
            bitmap = Bitmap.createBitmap((int) paint.measureText(s) + 2 * pad + 1, (int) (size * 1.25f) + 2 * pad, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(pad, pad + size);
            font.apply(paint, size, size * strokeRatio, strokeColor, Paint.Style.STROKE, null);
            paint.setShadowLayer(size * shadowRatio / 2, 0, size * shadowRatio / 2, 0x80000000);
            canvas.drawText(s, 0, 0, paint);
            paint.clearShadowLayer();
            font.apply(paint, size, 0, fillColor, Paint.Style.FILL, gradient);
            canvas.drawText(s, 0, 0, paint);
            glyphs.put(c, bitmap);
        }
        return bitmap;
    }
}
