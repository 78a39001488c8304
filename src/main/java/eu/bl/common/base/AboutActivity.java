/*
 * Builds the about screen in code: a vertical list inside a scroll view, with the app's label as a
 * large title and then one text view for each entry of the string array "about_texts". That array
 * is looked up by name in the app's own package. The window background is set through BaseApp
 * before the views are added.
 */
package eu.bl.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * About screen: the app's name and the texts of the string-array "about_texts"
 */
public class AboutActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        BaseApp.instance.setActivityBackground(this);

        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        // getIdentifier gives 0 when no such array exists, and getStringArray then throws
        // Resources.NotFoundException.
        String[] texts = getResources().getStringArray(
                getResources().getIdentifier("about_texts", "array", getPackageName()));
        TextView title = new TextView(this);

        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(24, 24, 24, 24);
        title.setText(getApplicationInfo().loadLabel(getPackageManager()));
        title.setTextSize(26);
        list.addView(title);
        for (String text : texts)
        {
            TextView view = new TextView(this);

            view.setText(text);
            // The top padding of each entry spaces it from the line above.
            view.setPadding(0, 16, 0, 0);
            list.addView(view);
        }
        scroll.addView(list);
        setContentView(scroll);
    }
}
