package eu.bl.common.base;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.Drawable;

import eu.bl.common.graphics.Font;
import eu.bl.common.graphics.Graphics;
import eu.bl.common.render.Renderer;
import eu.bl.common.social.Social;

/**
 * Application base: keys, fonts, renderer and the shared objects that the game's screens use
 */
public class BaseApp extends Application
{
    /**
     * The running application
     */
    public static BaseApp instance;

    public byte[]   cryptKey;
    public String   appKey, serviceAppId, serviceApiKey, clientKey, clientSecret, storeKey;
    public int      appFlags;

    /**
     * Theme of the game's dialogs
     */
    public int      themeId;

    public Font     fruitFont, plainFont, pindaFont, defaultFont, titleFont, textFont;

    public Class<?> addonClass, gameActivityClass, menuActivityClass;

    public Renderer renderer;

    protected boolean ready;

    public BaseApp()
    {
        instance = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Graphics and the three leaderboards exist before the game initialises on them
        Graphics.instance = new Graphics(this);
        Social.instance = new Social(this, 3);

        initGame();

        ready = true;
    }

    /**
     * Picks the title and text fonts from the fonts that the game has set
     */
    public void initGame()
    {
        titleFont = (Graphics.customFonts && (fruitFont != null)) ? fruitFont : defaultFont;
        textFont = defaultFont;
    }

    /**
     * True once initGame has run to its end
     */
    public boolean isReady()
    {
        return ready;
    }

    /**
     * Background for an activity, or null to keep its own
     */
    public Drawable getActivityBackground(Activity activity)
    {
        return null;
    }

    /**
     * Gives an activity's window the background of getActivityBackground, when there is one
     */
    public void setActivityBackground(Activity activity)
    {
        Drawable background = getActivityBackground(activity);

        if (background != null)
        {
            activity.getWindow().setBackgroundDrawable(background);
        }
    }

    /**
     * Background for a dialog, or null to keep the theme's
     */
    public Drawable getDialogBackground(Dialog dialog)
    {
        return null;
    }

    /**
     * Makes the add-on instance that goes with an activity
     */
    public Object attach(Activity activity)
    {
        try
        {
            return addonClass.getConstructor(Activity.class).newInstance(activity);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
