package eu.bl.swipe;

import android.content.SharedPreferences;

import java.nio.LongBuffer;
import java.util.TimeZone;

import eu.bl.common.base.BaseApp;
import eu.bl.common.base.Core;
import eu.bl.common.base.Globals;
import eu.bl.common.game.Game;
import eu.bl.common.social.Social;

/**
 * The rules: a 7 x 7 board of kinds, the lines the player swipes, levels, moves, the speed bonus
 * and the score. Tile i is row i / 7, column i % 7, and bit i of a line mask.
 */
public class SwipeGame extends Game
{
    private static final long FULL = (1L << 49) - 1;
    // Column 0 of every row
    private static final long COLUMN = 0x0040810204081L;
    private static final long ROW = 0x7FL;

    /** -1 while the board is idle, 0 while the tiles of a line land */
    public int phase = -1;
    /** The moves left on the board: one mask per group of linkable tiles */
    public LongBuffer candidates = LongBuffer.allocate(49);
    public int level, score, multiplier, turnsLeft, bonus, levelTarget, levelProgress;
    /** 0x1000: the line that completed the level set off lightning (achievement "hidden1") */
    public int flags;

    private final int mode, index;
    // Kind and icon bits per tile
    final int[] board = new int[49];
    // Ticks at the last speed tick, 0 while the clock stands
    private int lastTick;
    // Daily bonus paid into the last final score, until claimed
    private int dailyPaid;

    public SwipeGame(int mode, int index)
    {
        this.mode = mode;
        this.index = index;
    }

    @Override
    public int getMode()
    {
        return mode;
    }

    @Override
    public void pause()
    {
        lastTick = 0;
    }

    @Override
    public void reset()
    {
        score = 0;
        level = 1;
        multiplier = 1;
        flags = 0;
        state = 0;
        phase = -1;
        startLevel();
        regenerate(true);
    }

    /** Fills target, moves and bonus of the current level */
    private void startLevel()
    {
        levelTarget = 500 * level;
        levelProgress = 0;
        turnsLeft = mode == 7 ? 30 : 20;
        bonus = maxBonus();
        lastTick = 0;
    }

    /** The speed bonus when full: 900 ticks (27 s) */
    public int maxBonus()
    {
        return 900;
    }

    public int getBonusPoints()
    {
        return bonus;
    }

    /** A new tile: one in 20 has no colour, one in 25 coloured ones carries a lightning icon */
    private int deal()
    {
        if (Globals.random.nextInt(20) == 0)
        {
            return 0;
        }
        int kind = 1 + Globals.random.nextInt(mode == 7 ? 7 : 6);
        return Globals.random.nextInt(25) != 0 ? kind : kind | (Globals.random.nextBoolean() ? 0x80 : 0x100);
    }

    /** Deals new kinds to the whole board; when playable, until it has a move */
    public void regenerate(boolean playable)
    {
        do
        {
            for (int i = 0; i < 49; i++)
            {
                board[i] = deal();
            }
            findMoves();
        }
        while (playable && candidates.position() == 0);
    }

    /** Shows the current board in the view's tiles */
    public void setup(SwipeView view)
    {
        for (int i = 0; i < 49; i++)
        {
            view.tiles[i].setFlags(board[i]);
        }
    }

    /** The tiles of allowed that link to seed through the eight neighbours */
    private static long flood(long seed, long allowed)
    {
        long m;
        do
        {
            m = seed;
            long h = m | (m << 1 & FULL & ~COLUMN) | (m >>> 1 & ~(COLUMN << 6));
            seed = (h | h << 7 | h >>> 7) & allowed;
        }
        while (seed != m);
        return m;
    }

    /** The tiles of the given colour and the colourless ones */
    private long linkable(int colour)
    {
        long m = 0;
        for (int i = 0; i < 49; i++)
        {
            int kind = board[i] & 15;
            m |= (kind == colour || kind == 0) ? 1L << i : 0;
        }
        return m;
    }

    /** Collects each group of three or more linked tiles of one colour into candidates */
    private void findMoves()
    {
        candidates.clear();
        long seen = 0;
        for (int i = 0; i < 49; i++)
        {
            int colour = board[i] & 15;
            if (colour != 0 && (seen >>> i & 1) == 0)
            {
                long group = flood(1L << i, linkable(colour));
                seen |= group;
                if (Long.bitCount(group) >= 3)
                {
                    candidates.put(group);
                }
            }
        }
    }

    /** Plays a swiped line; false (and nothing changes) when it is not a line */
    public boolean submit(SwipeView view, long mask)
    {
        int colour = 0, n = Long.bitCount(mask);
        for (int i = 0; i < 49; i++)
        {
            int kind = board[i] & 15;
            if ((mask >>> i & 1) != 0 && kind != 0)
            {
                if (colour != 0 && kind != colour)
                {
                    return false;
                }
                colour = kind;
            }
        }
        if (colour == 0 || n < 3 || flood(Long.lowestOneBit(mask), mask) != mask)
        {
            return false;
        }
        // Lightning: a column icon clears its column, a row icon its row
        long cleared = mask;
        float x = 0, y = 0;
        for (int i = 0; i < 49; i++)
        {
            if ((mask >>> i & 1) != 0)
            {
                x += i % 7;
                y += i / 7;
                if ((board[i] & 0x80) != 0)
                {
                    cleared |= COLUMN << (i % 7);
                    view.setLightning(i % 7);
                    view.playSound(3);
                }
                if ((board[i] & 0x100) != 0)
                {
                    cleared |= ROW << (i / 7 * 7);
                    view.setLightning(7 + i / 7);
                    view.playSound(4);
                }
            }
        }
        // Lines of five and more raise the multiplier (up to x5), shorter ones end it
        multiplier = n >= 5 ? Math.min(multiplier + 1, 5) : 1;
        int points = (5 * n * (n - 1) + 10 * Long.bitCount(cleared & ~mask)) * multiplier;
        score += points;
        levelProgress = Math.min(levelProgress + points, levelTarget);
        if (levelProgress == levelTarget && cleared != mask)
        {
            flags |= 0x1000;
        }
        if (mode == 5)
        {
            // Each tile buys time, less at higher levels
            bonus = Math.min(maxBonus(), bonus + n * Math.max(4, 24 - 2 * level));
        }
        else
        {
            turnsLeft--;
        }
        view.playSound(n >= 5 ? 10 : 9);
        x = (x / n + 0.5f) / 7;
        y = (y / n + 0.5f) / 7;
        view.drawText(x, y, view.formatScore(points), 1);
        if (multiplier > 1)
        {
            view.drawText(x, y + 0.1f, view.formatMultiplier(multiplier), 2);
        }
        if (n >= 7)
        {
            view.drawBadge(0.5f, 0.3f, n >= 10);
        }
        fall(view, cleared);
        phase = 0;
        view.setInteractive(false);
        return true;
    }

    /** Clears the tiles, lets the ones above fall into place and spawns new ones at the top */
    private void fall(SwipeView view, long cleared)
    {
        Gem[] tiles = view.tiles;
        // The tiles animate on the view's clock
        view.refreshTime();
        int time = view.clock;
        for (int i = 0; i < 49; i++)
        {
            if ((cleared >>> i & 1) != 0)
            {
                tiles[i].startClear(time);
            }
        }
        for (int column = 0; column < 7; column++)
        {
            int to = 6;
            for (int row = 6; row >= 0; row--)
            {
                int from = row * 7 + column;
                if ((cleared >>> from & 1) == 0)
                {
                    if (to != row)
                    {
                        board[to * 7 + column] = board[from];
                        tiles[to * 7 + column].startSpawn(time, board[from], to - row, tiles[from], false);
                    }
                    to--;
                }
            }
            for (int row = to; row >= 0; row--)
            {
                board[row * 7 + column] = deal();
                tiles[row * 7 + column].startSpawn(time, board[row * 7 + column], to + 1, null, false);
            }
        }
    }

    /** The next turn, once the tiles have landed: the moves left, and game over */
    public void resolve(SwipeView view)
    {
        for (Gem tile : view.tiles)
        {
            if (tile.startTime > 0)
            {
                return;
            }
        }
        findMoves();
        phase = -1;
        lastTick = 0;
        view.setInteractive(true);
        if (state >= 0 && levelProgress < levelTarget && candidates.position() > 0 && (bonus == 0 || turnsLeft <= 0))
        {
            // Game over: the daily bonus joins the final score, which goes to the leaderboard
            state = -1;
            dailyPaid = payDailyBonus();
            score += dailyPaid * 1000;
            Social.instance.boards[index].submit(score);
        }
    }

    /** Speed mode: the bonus drains one point a tick */
    public void tick(SwipeView view)
    {
        int now = Core.ticks();
        if (lastTick != 0)
        {
            bonus = Math.max(0, bonus - (now - lastTick));
        }
        lastTick = now;
    }

    /** Adds the level bonus (level x 1000 when points < 0) and starts the next level on a new board */
    public void advanceLevel(int points)
    {
        score += points < 0 ? level * 1000 : points;
        level++;
        flags &= ~0x1000;
        startLevel();
        // No moves left tells the view to deal a new board once the old one has left
        candidates.clear();
    }

    /** The daily bonus paid into the last final score (x 1000), once; else 0 */
    public int claimDailyBonus()
    {
        int count = dailyPaid;
        dailyPaid = 0;
        return count;
    }

    /** 1 on the first game over of a day, one more on each following day in a row (up to 5), 0 later that day */
    private static int payDailyBonus()
    {
        SharedPreferences prefs = BaseApp.instance.getSharedPreferences("daily", 0);
        long now = System.currentTimeMillis();
        int today = (int)((now + TimeZone.getDefault().getOffset(now)) / 86400000L);
        int last = prefs.getInt("day", 0);
        if (last == today)
        {
            return 0;
        }
        int count = last == today - 1 ? Math.min(prefs.getInt("count", 0) + 1, 5) : 1;
        prefs.edit().putInt("day", today).putInt("count", count).apply();
        return count;
    }
}
