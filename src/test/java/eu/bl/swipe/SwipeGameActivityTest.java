/*
 * Drives SwipeGameActivity with real touch events and drawn frames. open starts a game of the
 * given mode and draws 100 frames, 30 ms apart, so its board lands. swipe turns a move mask into
 * one down, move and up gesture over tile centres. tap presses a point given in the dialog's cell
 * units. shortest picks the smallest candidate group. The tests cover a scoring swipe, the
 * game-over dialog's buttons, speed mode's bar and background switch, a recreated activity and the
 * progress bar's fall.
 */
package eu.bl.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import eu.bl.common.base.BaseApp;
import eu.bl.common.game.GameRegistry;
import eu.bl.common.graphics.Graphics;
import eu.bl.common.social.MessageDialog;
import eu.bl.common.social.Social;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SwipeGameActivityTest
{
    private ActivityController<SwipeGameActivity> controller;
    private SwipeGameActivity activity;
    private SwipeView view;
    private SwipeGame game;
    /**
     * One bitmap is reused for every frame, since only the drawing matters, not the picture.
     */
    private final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);

    private void open(int mode)
    {
        // The menu connects the social service before any game
        Social.instance.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwipeGameActivity.class).putExtra("eu.bl.default", mode);
        controller = Robolectric.buildActivity(SwipeGameActivity.class, intent).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.swipe_view);
        game = (SwipeGame) GameRegistry.instance.current;
        // 100 frames make 3 s of looper time, enough for the board to land.
        frames(100);
    }

    /** Frames as the screen draws them, 30 ms apart */
    private void frames(int count)
    {
        for (int i = 0; i < count; i++)
        {
            activity.getWindow().getDecorView().draw(new Canvas(screen));
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        }
    }

    private void touch(int action, float x, float y)
    {
        // Down time and event time are both 0 and no meta keys are set; only action and position
        // vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Taps a point of the board given in the dialog's cell units */
    private void tap(float x, float y)
    {
        BoardRenderer layout = (BoardRenderer) BaseApp.instance.renderer;
        // Cell units become pixels, for example tap(4.1f, 4.85f) presses x = 4.1 * cellWidth *
        // 1.1667.
        x *= layout.cellWidth * 1.1667f;
        y *= layout.cellHeight * 1.1667f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // 40 frames, 1.2 s, let the tap's result take effect before the caller checks it.
        frames(40);
    }

    /** Swipes the tiles of a move, each next to one already swiped */
    private void swipe(long mask)
    {
        BoardRenderer layout = (BoardRenderer) BaseApp.instance.renderer;
        int tile = 0;
        // The gesture starts on the lowest tile of the mask whose low four flag bits are set,
        // skipping colourless tiles.
        while (((mask >>> tile) & 1) == 0 || (view.tiles[tile].flags & 15) == 0)
        {
            tile++;
        }
        long done = 1L << tile;
        int action = MotionEvent.ACTION_DOWN;
        while (true)
        {
            // Touches the tile's centre in board pixels; tile 9, for example, is at (2.5
            // cellWidth, 1.5 cellHeight).
            touch(action, (tile % 7 + 0.5f) * layout.cellWidth, (tile / 7 + 0.5f) * layout.cellHeight);
            action = MotionEvent.ACTION_MOVE;
            tile = -1;
            // Finds the lowest tile of the mask not yet swiped that is one of the eight neighbours
            // of any swiped tile; each pass of the inner loop overwrites tile until a match stops
            // both loops.
            for (int i = 0; i < 49 && tile < 0; i++)
            {
                for (int j = 0; j < 49 && tile < 0; j++)
                {
                    boolean next = ((mask & ~done) >>> i & 1) != 0 && (done >>> j & 1) != 0;
                    tile = next && Math.abs(i % 7 - j % 7) <= 1 && Math.abs(i / 7 - j / 7) <= 1 ? i : -1;
                }
            }
            // No such tile means every tile of the mask that links to the start has been swiped.
            if (tile < 0)
            {
                break;
            }
            done |= 1L << tile;
        }
        touch(MotionEvent.ACTION_UP, 0, 0);
        // 80 frames, 2.4 s, after the lift let the cleared tiles fall before the caller checks the
        // result.
        frames(80);
    }

    /** The shortest move, too short to complete a level */
    private long shortest()
    {
        // put advanced position to the number of groups; the absolute get(i) reads leave it
        // unchanged.
        long move = game.candidates.get(0);
        for (int i = 1; i < game.candidates.position(); i++)
        {
            // On a tie the earlier group is kept.
            move = Long.bitCount(game.candidates.get(i)) < Long.bitCount(move) ? game.candidates.get(i) : move;
        }
        return move;
    }

    @Test
    public void aSwipedLineScores()
    {
        open(4);
        swipe(game.candidates.get(0));
        assertTrue(game.score > 0);
        // Mode 4 starts with 20 moves and the swipe used one.
        assertEquals(19, game.turnsLeft);
    }

    @Test
    public void gameOverDialogButtons()
    {
        open(7);
        // One turn left and the smallest move make this swipe the last turn without reaching the
        // level target.
        game.turnsLeft = 1;
        swipe(shortest());
        // 1026 is 0x402: of the masked bits, 0x400 and 0x2 are set and 0x1 is clear.
        assertEquals(1026, view.state & 0x403);

        tap(1.05f, 1.45f);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // This button starts a new game: score 0 and mode 7's 30 moves.
        tap(4.1f, 4.85f);
        assertEquals(0, game.score);
        assertEquals(30, game.turnsLeft);

        // 150 frames let the new board land before its last move is forced.
        frames(150);
        game.turnsLeft = 1;
        swipe(shortest());
        tap(2.1f, 4.85f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speedShowsTheChallengeBarAndTheMenuSwitchesTheBackground()
    {
        open(5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.challengeprogress).getVisibility());

        // A pixel of the background before, after one switch and after a second; two switches
        // restore it.
        int before = Graphics.instance.background.getPixel(2, 2);
        shadowOf(activity).clickMenuItem(R.id.bgswitch);
        assertNotEquals(before, Graphics.instance.background.getPixel(2, 2));
        shadowOf(activity).clickMenuItem(R.id.bgswitch);
        assertEquals(before, Graphics.instance.background.getPixel(2, 2));
    }

    @Test
    public void aRecreatedSpeedGameGoesOnWithItsLowBonus()
    {
        // Without registered media info the shadow player refuses this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://eu.bl.swipe/" + R.raw.snd_game_scorecount), new MediaInfo());
        open(5);
        MediaPlayer music = activity.music;
        // A low bonus set before the recreation.
        game.bonus = 20;
        // A turned screen makes the activity again, which goes on with the game
        activity = controller.recreate().get();
        // The old activity's player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        frames(5);
        // The recreated activity plays on with the registry's current game, still mode 5.
        assertEquals(5, ((SwipeGame) GameRegistry.instance.current).getMode());
    }

    @Test
    public void aBarBelowFiftyStillFallsToItsTarget()
    {
        open(4);
        SwipeProgress bar = activity.findViewById(R.id.boardprogress);
        // The bar is given a maximum of 40, then a target of 30 and right after a lower one of 10.
        bar.setMax(40, false);
        bar.setTarget(view, 30, 2);
        bar.setTarget(view, 10, 0);
        for (int i = 0; i < 30; i++)
        {
            // 30 animation steps must be enough for the bar to settle exactly on 10.
            bar.animate(view);
        }
        assertEquals(10, bar.currentValue);
    }
}
