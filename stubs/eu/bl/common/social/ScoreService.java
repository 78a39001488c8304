package eu.bl.common.social;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

/**
 * Stand-in for the online score service, which can't be had: it keeps the scores it is sent on
 * this device (SharedPreferences "scores", one comma-separated list per board), ranks them and
 * answers from what it holds.
 */
public class ScoreService
{
    // Scores kept per board
    private static final int SIZE = 10;

    private final SharedPreferences store;

    public ScoreService(Context context)
    {
        store = context.getSharedPreferences("scores", Context.MODE_PRIVATE);
    }

    /**
     * Keeps a score of a board, ranked among the best SIZE
     */
    public void post(String board, int score)
    {
        int[] held = top(board);
        int[] all = Arrays.copyOf(held, held.length + 1);

        all[held.length] = score;
        Arrays.sort(all);

        StringBuilder text = new StringBuilder();

        // Highest first, at most SIZE
        for (int i = all.length - 1; i >= 0 && i >= all.length - SIZE; i--)
        {
            text.append(all[i]).append(',');
        }
        store.edit().putString(board, text.toString()).apply();
    }

    /**
     * The scores held for a board, highest first
     */
    public int[] top(String board)
    {
        String text = store.getString(board, "");

        return text.isEmpty() ? new int[0] :
                Arrays.stream(text.split(",")).mapToInt(Integer::parseInt).toArray();
    }
}
