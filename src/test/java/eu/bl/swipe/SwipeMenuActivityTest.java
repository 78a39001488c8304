/*
 * Robolectric tests drive SwipeMenuActivity through its list, its sound switches and its start-up
 * order. A shared setUp builds the activity, draws its background once so the main menu appears,
 * and clears the sounds recorded so far by the SoundManager pool. The click helper presses a list
 * item and reports which activity, if any, it started. The tests then check the adapter in use,
 * intent extras, stored preferences and played sounds.
 */
package eu.bl.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import eu.bl.common.base.AboutActivity;
import eu.bl.common.base.SoundManager;
import eu.bl.common.social.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The menus open their screens, and the sound toggles are kept and obeyed.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuActivityTest
{
    private SwipeMenuActivity activity;

    private ListView list;

    private ShadowSoundPool sounds;

    @Before
    public void setUp()
    {
        // setup() takes the activity through create, start and resume, so its views and sounds are
        // ready.
        activity = Robolectric.buildActivity(SwipeMenuActivity.class).setup().get();
        // The background's first frame shows the main menu
        activity.menuBackground.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        list = activity.findViewById(android.R.id.list);
        sounds = shadowOf(SoundManager.getInstance().pool);
        // Clearing here means each test sees only the sounds its own clicks play.
        sounds.clearPlayed();
    }

    private String click(int index)
    {
        // The row id is passed as the position itself.
        list.performItemClick(null, index, index);
        Intent next = shadowOf(activity).getNextStartedActivity();

        // This returns null when the click started no activity, such as index 0 of the main menu,
        // which only swaps in the level menu.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void menusOpenTheirScreens()
    {
        assertSame(activity.mainMenu, list.getAdapter());
        assertEquals(DashboardActivity.class.getName(), click(1));
        assertTrue(sounds.wasResourcePlayed(R.raw.snd_menu_button_press));
        assertEquals(AboutActivity.class.getName(), click(2));
        click(0);
        assertSame(activity.levelMenu, list.getAdapter());
        list.performItemClick(null, 2, 2);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwipeGameActivity.class.getName(), game.getComponent().getClassName());
        // The third level row passes 7 under this key; the 0 only comes back if the extra is
        // missing.
        assertEquals(7, game.getIntExtra("eu.bl.default", 0));
        // The first back press returns to the main menu, and the second finishes the activity.
        activity.onBackPressed();
        assertSame(activity.mainMenu, list.getAdapter());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void togglesAreKeptAndObeyed()
    {
        TextView music = activity.findViewById(R.id.music_sound);
        // The label starts with "S " while music is on and "s " once it is off.
        assertEquals("S " + activity.getString(R.string.switch_music_on), music.getText().toString());
        music.performClick();
        assertEquals("s " + activity.getString(R.string.switch_music_off), music.getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("sound_music", true));
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        // This turns menu sounds off, so the later press must play nothing.
        activity.findViewById(R.id.main_sound).performClick();
        click(2);
        assertFalse(sounds.wasResourcePlayed(R.raw.snd_menu_button_press));
    }

    @Test
    public void aStartedMenuDrawsBeforeItResumes()
    {
        // The activity is made visible but never resumed.
        SwipeMenuActivity started = Robolectric.buildActivity(SwipeMenuActivity.class).create().start().visible().get();
        started.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        assertFalse(started.menuBackground.getBounds().isEmpty());
    }
}
