package eu.bl.common.base;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

/**
 * An on/off switch kept in the preferences, shown on a text view that flips it on a click.
 */
public class ToggleOption implements View.OnClickListener
{
    protected final String key, offMark, onMark;

    protected final boolean defaultValue;

    protected final int textOn, textOff;

    public ToggleOption(String key, boolean defaultValue, String offMark, String onMark, int textOn, int textOff)
    {
        this.key = key;
        this.defaultValue = defaultValue;
        this.offMark = offMark;
        this.onMark = onMark;
        this.textOn = textOn;
        this.textOff = textOff;
    }

    public void bind(View view)
    {
        view.setOnClickListener(this);
        show((TextView) view, SoundManager.preferences().getBoolean(key, defaultValue));
    }

    protected void show(TextView view, boolean on)
    {
        view.setText((on ? onMark : offMark) + " " + view.getContext().getString(on ? textOn : textOff));
    }

    /**
     * Flips and stores the switch; the sounds follow it at once.
     */
    @Override
    public void onClick(View view)
    {
        SharedPreferences preferences = SoundManager.preferences();
        boolean on = !preferences.getBoolean(key, defaultValue);

        preferences.edit().putBoolean(key, on).apply();
        SoundManager.getInstance().update();
        show((TextView) view, on);
    }
}
