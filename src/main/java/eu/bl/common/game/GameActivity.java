package eu.bl.common.game;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import eu.bl.common.base.BaseApp;
import eu.bl.common.base.SoundManager;
import eu.bl.common.base.SoundSet;
import eu.bl.common.social.MessageDialog;

/**
 * Activity that plays the registry's current game
 */
public class GameActivity extends Activity
{
    /**
     * 8: keep the screen on
     */
    protected int      flags;

    /**
     * The add-on instance of this activity
     */
    public Object      attachment;

    public int         clock;

    /**
     * The activity's own sound effects
     */
    public SoundSet    sounds;

    /**
     * Sends the player back to the menu when the app is not ready; true when this activity stops
     */
    protected boolean checkRestart(Bundle savedInstanceState)
    {
        if (BaseApp.instance.isReady())
        {
            return false;
        }

        super.onCreate(savedInstanceState);
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        finish();

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if ((flags & 8) != 0)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        BaseApp.instance.setActivityBackground(this);

        // The mode chosen in the level menu starts a new game of it; -1 continues the current one
        int mode = getIntent().getIntExtra("eu.bl.default", -1);

        if ((mode != -1) && (savedInstanceState == null))
        {
            GameRegistry.instance.select(mode);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        SoundManager.getInstance().playMusic(-2);
    }

    @Override
    protected void onPause()
    {
        SoundManager.getInstance().stopMusic();

        super.onPause();
    }

    /**
     * Dialog -1 is the message dialog that onPrepareDialog fills
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        return id == -1 ? new MessageDialog(this) : super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy()
    {
        if (sounds != null)
        {
            sounds.clear();
        }

        super.onDestroy();
    }
}
