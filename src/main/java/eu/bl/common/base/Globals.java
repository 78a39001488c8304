package eu.bl.common.base;

import java.util.Random;

/**
 * Objects shared by the whole game
 */
public final class Globals
{
    public static final Random random = new Random();
}
