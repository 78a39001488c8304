/*
 * Runs a session of the game currently selected in GameRegistry. onCreate may exit early;
 * otherwise it attaches to the app and resets a game whose state is negative. It then fills a
 * per-activity SoundSet, inflates the layout, shows or hides the progress bars by game mode, and
 * creates a looping player for the score-count sound. The lifecycle and back handlers stop or
 * start the SwipeView animation and pause and rewind that player. onPrepareDialog writes the
 * mode-specific score into the score dialog.
 */
package eu.bl.swipe;

import android.app.Dialog;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import eu.bl.common.base.BaseApp;
import eu.bl.common.base.SoundManager;
import eu.bl.common.base.SoundSet;
import eu.bl.common.game.GameActivity;
import eu.bl.common.game.GameRegistry;
import eu.bl.common.social.MessageDialog;

public class SwipeGameActivity extends GameActivity
{
    /**
     * Game music
     */
    protected MediaPlayer music;

    /**
     * Sets flag bit 8 with OR, so bits the base constructor set are kept.
     */
    public SwipeGameActivity()
    {
        flags |= 8;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        int    mode;

        // Check if we need to exit
        if (checkRestart(savedInstanceState))
        {
            // On this early return nothing below runs, so music stays null and the null checks
            // elsewhere skip it.
            return;
        }

        BaseApp app = BaseApp.instance;

        // Attaches to the app before super.onCreate and keeps the result in attachment.
        attachment = app.attach(this);

        super.onCreate(savedInstanceState);

        // Init game and restart clock
        SwipeGame  game = (SwipeGame)GameRegistry.instance.current;

        // Is the board dirty in some way ?
        if (game.state < 0)
        {
            // If so, reset it
            game.reset();
        }

        clock = -2;
        // A separate SoundSet for this activity, with ids 3 to 10 that are distinct from the
        // app-wide SoundManager ids.
        sounds = new SoundSet();
        sounds.clear();
        sounds.load(3, R.raw.snd_game_lightning_explode);
        sounds.load(4, R.raw.snd_game_lightning_spawn);
        sounds.load(8, R.raw.snd_game_invalid_move);
        sounds.load(9, R.raw.snd_game_squeeze);
        sounds.load(10, R.raw.snd_game_squeeze_combo);

        // Must come before the findViewById calls below; without the layout they return null and
        // setVisibility would throw.
        setContentView(R.layout.gamelayout);

        // Mode 5 reveals the challenge bar and mode 3 hides the board bar. Every other mode keeps
        // the visibility the layout gives.
        if ((mode = game.getMode()) == 5)
        {
            findViewById(R.id.challengeprogress).setVisibility(View.VISIBLE);
        }

        if (mode == 3)
        {
            findViewById(R.id.boardprogress).setVisibility(View.INVISIBLE);
        }

        // MediaPlayer.create returns null when it fails, which is why every method touching music
        // checks for null.
        music = MediaPlayer.create(this, R.raw.snd_game_scorecount);

        if (music != null)
        {
            music.setAudioStreamType(AudioManager.STREAM_MUSIC);
            music.setLooping(true);
        }
    }

    /**
     * Start music
     */
    public void playMusic()
    {
        // Starts only when SoundManager reports music enabled. Because looping is on, it plays
        // until paused or released.
        if ((music != null) && SoundManager.getInstance().isMusicEnabled())
        {
            music.start();
        }
    }

    /**
     * Pause and rewind music
     */
    public void pauseMusic()
    {
        if ((music != null) && music.isPlaying())
        {
            music.pause();
            // Rewinds after pausing so the next start plays from the beginning instead of resuming
            // midway.
            music.seekTo(0);
        }
    }

    /**
     * Update music and game after it lost focus
     */
    @Override
    public void onPause()
    {
        // Pauses the game first, then the view animation, then the music, and only then calls the
        // base onPause.
        GameRegistry.instance.current.pause();

        SwipeView swipeView = findViewById(R.id.swipe_view);

        if (swipeView != null)
        {
            swipeView.stopAnimation();
        }

        pauseMusic();

        super.onPause();
    }

    /**
     * Update music and game state after it went back to the foreground
     */
    @Override
    public void onResume()
    {
        // Only the view animation restarts here; the music is not started again, so playMusic has
        // to be called for that.
        SwipeView swipeView = findViewById(R.id.swipe_view);

        if (swipeView != null)
        {
            swipeView.startAnimation();
        }

        super.onResume();
    }

    /**
     * Release music
     */
    @Override
    public void onDestroy()
    {
        // A recreated activity makes its own player in onCreate, so this one is always released.
        if (music != null)
        {
            music.release();
            music = null;
        }

        super.onDestroy();
    }

    /**
     * Back
     */
    @Override
    public void onBackPressed()
    {
        SwipeView swipeView = findViewById(R.id.swipe_view);

        if (swipeView != null)
        {
            swipeView.stopAnimation();
        }

        super.onBackPressed();
    }

    /**
     * Populate menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The base class adds its items first and the game menu is inflated after them. Returning
        // true makes the menu display.
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.gamemenu, menu);

        return true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Dialog id -1 is the score dialog and is assumed to be a MessageDialog. Mode 5 picks the
        // speed-score text and every other mode the classic text, each formatted with game.score.
        if (id == -1)
        {
            SwipeGame  game = (SwipeGame)GameRegistry.instance.current;
            Resources  resources = getResources();
            String     score = resources.getString(game.getMode() == 5 ? R.string.social_provider_speedscore : R.string.social_provider_classicscore,
                                                   game.score);

            // Show the score
            ((MessageDialog)dialog).setMessage(score);
        }
        else
        {
            super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Intercept user option choices
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem userChoice)
    {
        // Lets the base class handle the item first, ignores its result, and returns false in
        // every case.
        super.onOptionsItemSelected(userChoice);

        SwipeView swipeView = findViewById(R.id.swipe_view);

        if (swipeView != null)
        {
            switch (userChoice.getItemId())
            {
                // Only the background switch is handled; other items are left to the base call
                // above.
                case R.id.bgswitch:
                    swipeView.switchBackground();
                    break;

                default:
                    break;
            }
        }

        return false;
    }
}
