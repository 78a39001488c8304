package eu.bl.common.social;

import java.util.ArrayList;

/**
 * One leaderboard: its name (a string resource of the same name), its score bounds, the scores
 * not yet sent and the ranking the service last gave
 */
public class Leaderboard
{
    public String name;
    public int min, max;

    // Scores waiting for flush
    final ArrayList<Integer> pending = new ArrayList<>();

    // Best scores the service holds, highest first
    int[] top = new int[0];

    /**
     * Names the board and sets the bounds of the scores it takes
     */
    public void setup(String name, int min, int max)
    {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    /**
     * Queues a final score; scores out of bounds are not sent
     */
    public void submit(int score)
    {
        if (score >= min && score <= max)
        {
            pending.add(score);
        }
    }
}
