package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * One line of panel text, height pixels high, aligned between left and right with its baseline at
 * top + height: an outline strokeRatio * height wide, then the fill.
 */
public class TextItem
{
    public String text;

    final float left, right, top, height;

    private final float strokeRatio;

    private final Font font;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int shadow, fill = 0xFFFFFFFF, stroke = 0xFF000000;

    private Shader shader;

    public TextItem(Font font, Paint.Align align, String text, float left, float right, float top, float height, float strokeRatio)
    {
        this.font = font;
        this.text = text;
        this.left = left;
        this.right = right;
        this.top = top;
        this.height = height;
        this.strokeRatio = strokeRatio;
        paint.setTextAlign(align);
    }

    /**
     * Shadow colour (0: none), fill colour, outline colour and fill shader (null: plain fill).
     */
    public void setColors(int shadow, int fill, int stroke, Shader shader)
    {
        this.shadow = shadow;
        this.fill = fill;
        this.stroke = stroke;
        this.shader = shader;
    }

    public void copyStyle(TextItem other)
    {
        setColors(other.shadow, other.fill, other.stroke, other.shader);
    }

    void draw(Canvas canvas, int alpha)
    {
        Paint.Align align = paint.getTextAlign();
        float x = align == Paint.Align.LEFT ? left : align == Paint.Align.RIGHT ? right : (left + right) / 2;
        float y = top + height;
        font.apply(paint, height, height * strokeRatio, stroke, Paint.Style.STROKE, null);
        // a shadow radius of 0 means no shadow
        paint.setShadowLayer(shadow == 0 ? 0 : height * 0.1f, 0, height * 0.05f, shadow);
        paint.setAlpha(alpha);
        canvas.drawText(text, x, y, paint);
        font.apply(paint, height, 0, fill, Paint.Style.FILL, shader);
        paint.clearShadowLayer();
        paint.setAlpha(alpha);
        canvas.drawText(text, x, y, paint);
    }
}
