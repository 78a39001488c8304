package eu.bl.common.game;

/**
 * A game that the registry holds and the game activity plays
 */
public abstract class Game
{
    /**
     * Below 0 when the game must be reset before it is played
     */
    public int state = -1;

    public abstract int getMode();

    /**
     * Stops the game's clock while its screen is away
     */
    public abstract void pause();

    /**
     * Starts a new game
     */
    public abstract void reset();
}
