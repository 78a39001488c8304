package eu.bl.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import eu.bl.common.game.GameRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The rules on the game screen's board, called as SwipeView calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeGameTest
{
    // Row 0 columns 0..3 (column 1 colourless) and row 6 columns 3..6 are the only lines
    private static final long TOP = 0xFL, BOTTOM = 0xFL << 45;

    private SwipeGame game;
    private SwipeView view;

    /** Opens a new game of the mode, lets the board enter, and deals the two lines */
    private void start(int mode)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwipeGameActivity.class).putExtra("eu.bl.default", mode);
        view = Robolectric.buildActivity(SwipeGameActivity.class, intent).setup().get().findViewById(R.id.swipe_view);
        game = (SwipeGame) GameRegistry.instance.current;
        land();
        // No two neighbours share a colour
        for (int i = 0; i < 49; i++)
        {
            game.board[i] = 1 + i / 7 % 2 * 3 + i % 7 % 3;
        }
        game.board[1] = 0;
        game.board[2] = game.board[46] = game.board[47] = 1;
        game.setup(view);
        game.resolve(view);
        assertEquals(2, game.candidates.position());
    }

    /** Lets time pass and draws the board until its tiles have landed, then resolves the turn */
    private void land()
    {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        view.refreshTime();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        view.draw(canvas);
        game.resolve(view);
    }

    @Test
    public void linesAreScoredAndBrokenLinesRefused()
    {
        start(4);
        // A tile of another colour, and a gap
        assertFalse(game.submit(view, TOP | 1L << 8));
        assertFalse(game.submit(view, 0xBL));
        assertEquals(0, game.score);
        assertTrue(game.submit(view, TOP));
        assertFalse(view.interactive);
        // 4 tiles: 5 * 4 * 3
        assertEquals(60, game.score);
        assertEquals(60, game.levelProgress);
        assertEquals(19, game.turnsLeft);
        land();
        assertEquals(-1, game.phase);
        assertTrue(view.interactive);
    }

    @Test
    public void levelCompletesAndAdvances()
    {
        start(7);
        game.levelProgress = game.levelTarget - 20;
        game.submit(view, BOTTOM);
        assertEquals(game.levelTarget, game.levelProgress);
        assertEquals(0, game.state);
        // The view resolves the turn, counts the level bonus, sends the board out and deals the next level a new one
        int[] finished = game.board.clone();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 400 && (game.level == 1 || view.state != 0); frame++)
        {
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
            view.draw(canvas);
        }
        assertFalse(Arrays.equals(finished, game.board));
        assertTrue(game.candidates.position() > 0);
        assertEquals(1060, game.score);
        assertEquals(2, game.level);
        assertEquals(1000, game.levelTarget);
        assertEquals(0, game.levelProgress);
        assertEquals(30, game.turnsLeft);
    }

    /** A new Classic game played to its last move */
    private void playLastMove()
    {
        start(4);
        game.turnsLeft = 1;
        game.submit(view, TOP);
        land();
        assertEquals(-1, game.state);
    }

    @Test
    public void gameEndsWithTheLastMoveAndPaysTheDailyBonusOnce()
    {
        playLastMove();
        assertEquals(1, game.claimDailyBonus());
        assertEquals(1060, game.score);
        assertEquals(0, game.claimDailyBonus());
        playLastMove();
        assertEquals(0, game.claimDailyBonus());
    }

    @Test
    public void speedGameEndsWhenTheBonusRunsOut()
    {
        start(5);
        game.tick(view);
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        game.tick(view);
        assertEquals(800, game.bonus);
        // 4 tiles buy 4 * 22 ticks
        game.submit(view, TOP);
        assertEquals(888, game.bonus);
        land();
        game.tick(view);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        game.tick(view);
        assertEquals(0, game.getBonusPoints());
        game.resolve(view);
        assertEquals(-1, game.state);
    }
}
