package eu.bl.common.base;

import android.widget.BaseAdapter;

/**
 * A menu that MenuActivity shows in its list view; getItem gives the data passed to the click.
 */
public abstract class MenuScreen extends BaseAdapter
{
    @Override
    public long getItemId(int position)
    {
        return position;
    }
}
