package eu.bl.common.graphics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Screen metrics, the shared screen bitmap and its canvas, and the loading, scaling and caching of
 * images. Images are designed for a 960 pixel screen: mode 2 scales them by scale, mode 0 keeps them.
 */
public class Graphics
{
    /**
     * Scratch objects shared by all drawing code on the UI thread.
     */
    public static class Shared
    {
        public final RectF tempRect = new RectF();

        public final Paint filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        public final Paint bitmapPaint = new Paint();
    }

    public static Graphics instance;

    public static final Shared shared = new Shared();

    public static int animationPeriod, baseSize, screenWidth;

    public static float scale;

    public static boolean customFonts;

    public SpriteSheet[] spriteSheets;

    /** Bumped whenever the background picture is replaced, so renderers draw again. */
    public int generation;

    public Canvas canvas;

    public Bitmap screenBitmap, overlayBitmap, background;

    public final Rect tempRect = new Rect();

    /** Brightens the long lightning sprites. */
    public final Paint tintPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** Tile sets kept by cache(), by id. */
    public final SparseArray<Bitmap[]> cached = new SparseArray<Bitmap[]>();

    final Context context;

    /** True between setDrawing(true) and setDrawing(false): atlases may draw on the canvas. */
    boolean drawing;

    private Atlas[] atlases;

    /** addImage's images, by key and resource id. */
    private final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

    public Graphics(Context context)
    {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        baseSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        scale = baseSize / 960f;
        // Text is drawn on the same picture as the background images.
        screenBitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        overlayBitmap = background = screenBitmap;
        canvas = new Canvas(screenBitmap);
        tintPaint.setColorFilter(new LightingColorFilter(0xFFFFFF, 0x202000));
    }

    /**
     * Mode 2: value * scale, rounded. Any other mode: value unchanged.
     */
    public static int scaleSize(int value, int mode)
    {
        return mode == 2 ? Math.round(value * scale) : value;
    }

    /**
     * Adds an image (mode 2, kept by key and resId) at (x, y) to items. A tint other than 0xFFFFFF
     * multiplies the image's colours.
     */
    public static DrawItem addImage(List<DrawItem> items, int resId, int x, String key, int tint, int y)
    {
        String name = key + resId;
        Bitmap bitmap = instance.images.get(name);
        if (bitmap == null)
        {
            bitmap = instance.loadBitmap(resId, 2, true);
            if (tint != 0xFFFFFF)
            {
                Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setColorFilter(new LightingColorFilter(tint, 0));
                new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
                bitmap = tinted;
            }
            instance.images.put(name, bitmap);
        }
        DrawItem item = new DrawItem();
        item.bitmap = bitmap;
        item.x = x;
        item.y = y;
        items.add(item);
        return item;
    }

    private static BitmapFactory.Options unscaled()
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return options;
    }

    private static Bitmap scaled(Bitmap bitmap, int mode, boolean filter)
    {
        return Bitmap.createScaledBitmap(bitmap, scaleSize(bitmap.getWidth(), mode), scaleSize(bitmap.getHeight(), mode), filter);
    }

    public Bitmap loadBitmap(int resId, int mode, boolean filter)
    {
        return scaled(BitmapFactory.decodeResource(context.getResources(), resId, unscaled()), mode, filter);
    }

    /**
     * Loads an image from the assets; null when there is no such asset.
     */
    public Bitmap loadBitmap(String asset, int mode, boolean filter)
    {
        try (InputStream in = context.getAssets().open(asset))
        {
            return scaled(BitmapFactory.decodeStream(in), mode, filter);
        } catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Loads an image scaled by scale * factor.
     */
    public Bitmap loadScaledBitmap(int resId, float factor)
    {
        Bitmap bitmap = loadBitmap(resId, 0, true);
        factor *= scale;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor), Math.round(bitmap.getHeight() * factor), true);
    }

    /**
     * Reads only the size of an image (outWidth, outHeight), unscaled.
     */
    public BitmapFactory.Options decodeBounds(int resId)
    {
        BitmapFactory.Options options = unscaled();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        return options;
    }

    /**
     * Loads a nine-patch, unscaled whatever the mode: its chunk holds pixel positions.
     */
    public NinePatch loadNinePatch(int resId, int mode, boolean filter)
    {
        Bitmap bitmap = loadBitmap(resId, 0, filter);
        NinePatch patch = new NinePatch(bitmap, bitmap.getNinePatchChunk());
        patch.setPaint(filter ? shared.filterPaint : null);
        return patch;
    }

    /**
     * Loads resId on screens of density 2 or more, else lowResId.
     */
    public Bitmap loadDensityBitmap(int resId, int lowResId, int mode)
    {
        return loadBitmap(context.getResources().getDisplayMetrics().density >= 2 ? resId : lowResId, mode, true);
    }

    /**
     * Clears the screen bitmap and draws the items on it in order.
     */
    public void drawItems(List<DrawItem> items)
    {
        screenBitmap.eraseColor(0);
        for (DrawItem item : items)
        {
            if (item.ninePatch != null)
            {
                item.ninePatch.draw(canvas, item.bounds);
            } else
            {
                canvas.drawBitmap(item.bitmap, item.x, item.y, null);
            }
        }
    }

    /**
     * Makes room for the given numbers of sprite sheets and atlases.
     */
    public void prepare(int sheets, int atlasCount)
    {
        spriteSheets = new SpriteSheet[sheets];
        atlases = new Atlas[atlasCount];
    }

    /**
     * Puts an atlas in slot index; with attach its sprites become sprite sheet number sheet.
     */
    public void register(int sheet, int index, boolean attach, Atlas atlas)
    {
        atlases[index] = atlas;
        if (attach)
        {
            spriteSheets[sheet] = atlas.sheet;
        }
    }

    /**
     * Opens or closes atlas drawing. Closing drops the atlases' source images: their frames are
     * in the atlas bitmaps now.
     */
    public void setDrawing(boolean on)
    {
        drawing = on;
        for (int i = 0; !on && i < atlases.length; i++)
        {
            for (int j = 0; atlases[i] != null && j < atlases[i].entries.length; j++)
            {
                atlases[i].entries[j].image = null;
            }
        }
    }

    public void cache(int id, Bitmap[] tiles)
    {
        cached.put(id, tiles);
    }

    /**
     * Cuts an image into columns x rows tiles, row by row.
     */
    public Bitmap[] loadTiles(int resId, int mode, int columns, int rows)
    {
        Bitmap bitmap = loadBitmap(resId, mode, true);
        int width = bitmap.getWidth() / columns, height = bitmap.getHeight() / rows;
        Bitmap[] tiles = new Bitmap[columns * rows];
        for (int i = 0; i < tiles.length; i++)
        {
            tiles[i] = Bitmap.createBitmap(bitmap, i % columns * width, i / columns * height, width, height);
        }
        return tiles;
    }

    /**
     * The style's android:background image, mode 2, as item.bitmap.
     */
    public DrawItem getStyle(int styleId)
    {
        TypedArray attributes = context.obtainStyledAttributes(styleId, new int[] { android.R.attr.background });
        DrawItem item = new DrawItem();
        item.bitmap = loadBitmap(attributes.getResourceId(0, 0), 2, true);
        attributes.recycle();
        return item;
    }
}
