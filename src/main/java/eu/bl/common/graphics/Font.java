package eu.bl.common.graphics;

import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import eu.bl.common.base.BaseApp;

/**
 * A typeface from the assets with a size factor, applied to paints.
 */
public class Font
{
    public Typeface typeface;

    private final float scale;

    public Font(String asset, float scale)
    {
        typeface = Typeface.createFromAsset(BaseApp.instance.getAssets(), asset);
        this.scale = scale;
    }

    /**
     * Sets the paint's typeface, size (times the font's factor), stroke width, colour, style and
     * shader (null for none).
     */
    public void apply(Paint paint, float size, float stroke, int color, Paint.Style style, Shader shader)
    {
        paint.setTypeface(typeface);
        paint.setTextSize(size * scale);
        paint.setStrokeWidth(stroke);
        paint.setColor(color);
        paint.setStyle(style);
        paint.setShader(shader);
    }
}
