package eu.bl.common.game;

import java.util.ArrayList;

/**
 * The games the app registers, and the one being played
 */
public class GameRegistry
{
    public static final GameRegistry instance = new GameRegistry();

    /**
     * Mode of the current game
     */
    public int mode;

    public Game current;

    protected final ArrayList<Game> games = new ArrayList<Game>();

    public void register(Game game)
    {
        games.add(game);

        // The game of the registry's mode is the current one
        if (game.getMode() == mode)
        {
            current = game;
        }
    }

    /**
     * Makes the game of a mode the current one, as a new game
     */
    public void select(int gameMode)
    {
        for (Game game : games)
        {
            if (game.getMode() == gameMode)
            {
                current = game;
                mode = gameMode;
                game.state = -1;
            }
        }
    }
}
