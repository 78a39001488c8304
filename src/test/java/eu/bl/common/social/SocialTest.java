/*
 * Robolectric tests that start the real activities and read back what their screens show. The
 * first plays a game of mode 7 to game over by forcing its last turn, then looks for that score as
 * entry 1 right under the Arcade heading on the dashboard. The second unlocks one achievement
 * twice and expects a single toast and a ticked dashboard entry. The third reads the about screen.
 * The text and collect helpers flatten every TextView of an activity into newline-joined lines, so
 * one assertion can match several neighbouring labels.
 */
package eu.bl.common.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.bl.common.base.AboutActivity;
import eu.bl.common.game.GameRegistry;
import eu.bl.swipe.R;
import eu.bl.swipe.SwipeGame;
import eu.bl.swipe.SwipeGameActivity;
import eu.bl.swipe.SwipeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Scores reach the dashboard, achievements unlock once, the about screen shows its texts
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
    @Test
    public void finishedGameScoreIsOnItsBoard()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwipeGameActivity.class).putExtra("eu.bl.default", 7);
        SwipeView view = Robolectric.buildActivity(SwipeGameActivity.class, intent).setup().get().findViewById(R.id.swipe_view);
        SwipeGame game = (SwipeGame)GameRegistry.instance.current;
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));

        // The board lands, then the last turn ends the game
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // Three seconds of clock and two draws let the entering tiles finish, so resolve finds no
        // tile still animating and does not return early.
        view.refreshTime();
        view.draw(canvas);
        view.draw(canvas);
        game.score = 4321;
        // With no turns left, an unfinished level and moves on the board, resolve sets state to
        // -1, adds the daily bonus times 1000 to score and submits it.
        game.turnsLeft = 0;
        game.resolve(view);
        assertEquals(-1, game.state);
        // game.score is read after resolve, so the expected entry includes any daily bonus added
        // on top of 4321.
        assertTrue(text(Robolectric.setupActivity(DashboardActivity.class)).contains("Arcade\n1. " + game.score + "\nSpeed"));
    }

    @Test
    public void achievementUnlocksOnce()
    {
        Social.instance.unlock("level5", 1);
        // The repeated unlock of the same id must not show a second toast.
        Social.instance.unlock("level5", 1);

        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(((TextView)ShadowToast.getLatestToast().getView()).getText().toString().contains("Level 5"));
        // The dashboard marks an unlocked achievement with a check mark before its title.
        assertTrue(text(Robolectric.setupActivity(DashboardActivity.class)).contains("\u2714 Level 5"));
    }

    @Test
    public void aboutShowsTexts()
    {
        String about = text(Robolectric.setupActivity(AboutActivity.class));

        assertTrue(about.contains("Swipe\n") && about.contains("Swipe lines of matching fruit"));
    }

    // All the texts an activity shows, one a line
    private static String text(Activity activity)
    {
        StringBuilder all = new StringBuilder();

        collect(activity.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all)
    {
        if (view instanceof TextView)
        {
            all.append(((TextView)view).getText()).append('\n');
        }
        // The instanceof test comes first in the condition, so the cast only runs on groups;
        // children are visited depth first, in order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
        {
            collect(((ViewGroup)view).getChildAt(i), all);
        }
    }
}
