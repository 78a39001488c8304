package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;

/**
 * One layer of a composed picture: a bitmap at (x, y), or a nine-patch stretched over bounds.
 */
public class DrawItem
{
    public Bitmap bitmap;

    public int x, y;

    public NinePatch ninePatch;

    public Rect bounds;
}
