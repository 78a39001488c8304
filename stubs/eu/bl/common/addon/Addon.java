package eu.bl.common.addon;

import android.app.Activity;

/**
 * Stand-in for the advertising add-on, which is an outside service: the app makes one for each
 * game activity (BaseApp.attach) and it shows no ads.
 */
public class Addon
{
    /**
     * The activity the add-on belongs to
     */
    public final Activity activity;

    public Addon(Activity activity)
    {
        this.activity = activity;
    }
}
