package eu.bl.common.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A menu of text entries, each drawn as a TextView in the given style.
 */
public class ListMenuScreen extends MenuScreen
{
    protected final Activity activity;

    protected final int styleId;

    protected final MenuEntry[] entries;

    public ListMenuScreen(Activity activity, int styleId, MenuEntry[] entries)
    {
        this.activity = activity;
        this.styleId = styleId;
        this.entries = entries;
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

        // The style gives background, colour, size and gravity; the font is the app's title font
        if (text == null)
        {
            text = new TextView(activity, null, 0, styleId);
            text.setTypeface(BaseApp.instance.titleFont.typeface);
        }

        text.setText(entries[position].textId);

        return text;
    }
}
