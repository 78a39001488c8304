package eu.bl.common.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.bl.common.graphics.Graphics;

/**
 * A menu of text entries, each drawn as a TextView in the given style.
 */
public class ListMenuScreen extends MenuScreen
{
    protected final Activity activity;

    protected final int styleId;

    protected final MenuEntry[] entries;

    /**
     * The style's image at the screen's scale: the entries' background
     */
    protected final Bitmap background;

    public ListMenuScreen(Activity activity, int styleId, MenuEntry[] entries)
    {
        this.activity = activity;
        this.styleId = styleId;
        this.entries = entries;
        background = Graphics.instance.getStyle(styleId).bitmap;
    }

    @Override
    public int getCount()
    {
        return entries.length;
    }

    @Override
    public Object getItem(int position)
    {
        return entries[position].data;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        TextView text = (TextView) view;

        // The style gives colour, size and gravity; the font is the app's title font
        if (text == null)
        {
            text = new TextView(activity, null, 0, styleId);
            text.setBackground(new BitmapDrawable(activity.getResources(), background));
            text.setTypeface(BaseApp.instance.titleFont.typeface);
        }

        text.setText(entries[position].textId);

        return text;
    }
}
