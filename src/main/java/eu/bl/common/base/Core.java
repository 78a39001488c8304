package eu.bl.common.base;

import android.os.SystemClock;

/**
 * The view clock
 */
public final class Core
{
    /**
     * Ticks of 30 ms since boot; the frame task runs once a tick
     */
    public static int ticks()
    {
        return (int)(SystemClock.uptimeMillis() / 30);
    }
}
