package eu.bl.common.graphics;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Packs the frames of the images listed in the array id (each name ends in _COLUMNSxFRAMES) into
 * one bitmap and serves them as a sprite sheet, one sprite per image in list order.
 */
public class Atlas
{
    /**
     * One image of the atlas: its resource, its grid of frames and, once built, the scaled image.
     */
    public static class Entry
    {
        final int resId, columns;

        final Sprite sprite;

        int mode = 2, reference = 480;

        Bitmap image;

        Entry(int resId, Sprite sprite)
        {
            this.resId = resId;
            this.sprite = sprite;
            String name = Graphics.instance.context.getResources().getResourceEntryName(resId);
            String[] grid = name.substring(name.lastIndexOf('_') + 1).split("x");
            columns = Integer.parseInt(grid[0]);
            sprite.frameCount = Integer.parseInt(grid[1]);
        }

        /**
         * Mode 2 scales the image by baseSize / reference; any other mode keeps its size.
         */
        public void configure(int mode, int reference)
        {
            this.mode = mode;
            this.reference = reference;
        }

        /**
         * Loads and scales the image and sets the sprite's frame size.
         */
        public void build()
        {
            Bitmap bitmap = Graphics.instance.loadBitmap(resId, 0, true);
            float factor = mode == 2 ? Graphics.baseSize / (float) reference : 1f;
            int rows = (sprite.frameCount + columns - 1) / columns;
            sprite.width = Math.round(bitmap.getWidth() / columns * factor);
            sprite.height = Math.round(bitmap.getHeight() / rows * factor);
            image = Bitmap.createScaledBitmap(bitmap, sprite.width * columns, sprite.height * rows, true);
        }
    }

    public final Entry[] entries;

    final SpriteSheet sheet = new SpriteSheet();

    private final int id, padding, maxColumns;

    /**
     * The atlas bitmap is kept in Graphics.cached under id; maskId is not needed by this atlas.
     */
    public Atlas(int id, int maskId, int padding, int maxColumns)
    {
        this.id = id;
        this.padding = padding;
        this.maxColumns = maxColumns;
        Resources res = Graphics.instance.context.getResources();
        TypedArray list = res.obtainTypedArray(id);
        entries = new Entry[list.length()];
        sheet.sprites = new Sprite[entries.length];
        for (int i = 0; i < entries.length; i++)
        {
            sheet.sprites[i] = new Sprite();
            entries[i] = new Entry(list.getResourceId(i, 0), sheet.sprites[i]);
        }
        list.recycle();
    }

    /**
     * Builds the entries not built yet and draws all frames into one bitmap through the shared
     * canvas (only between setDrawing(true) and setDrawing(false)), in rows of at most maxColumns
     * frames and no wider than the widest frame, padding pixels apart.
     */
    public void render()
    {
        Graphics g = Graphics.instance;
        if (!g.drawing)
        {
            throw new IllegalStateException("Atlas.render() needs setDrawing(true)");
        }
        int limit = 0;
        for (Entry e : entries)
        {
            if (e.image == null)
            {
                e.build();
            }
            limit = Math.max(limit, e.sprite.width);
        }
        // place the frames
        int x = 0, y = 0, row = 0, count = 0, width = 0;
        for (Entry e : entries)
        {
            Sprite s = e.sprite;
            s.frames = new Rect[s.frameCount];
            for (int f = 0; f < s.frameCount; f++, count++)
            {
                if (count == maxColumns || x + s.width > limit)
                {
                    x = count = 0;
                    y += row + padding;
                    row = 0;
                }
                s.frames[f] = new Rect(x, y, x + s.width, y + s.height);
                x += s.width + padding;
                row = Math.max(row, s.height);
                width = Math.max(width, x);
            }
        }
        // draw them
        Bitmap atlas = Bitmap.createBitmap(width, y + row, Bitmap.Config.ARGB_8888);
        Canvas canvas = g.canvas;
        canvas.setBitmap(atlas);
        for (Entry e : entries)
        {
            Sprite s = e.sprite;
            s.bitmap = atlas;
            for (int f = 0; f < s.frameCount; f++)
            {
                int left = f % e.columns * s.width, top = f / e.columns * s.height;
                g.tempRect.set(left, top, left + s.width, top + s.height);
                canvas.drawBitmap(e.image, g.tempRect, s.frames[f], null);
            }
        }
        canvas.setBitmap(g.screenBitmap);
        g.cache(id, new Bitmap[] { atlas });
    }
}
