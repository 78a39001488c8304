/*
 * Keeps sound effects in a SoundPool of at most four streams and maps each effect id to the pool's
 * sound id.
 */
package eu.bl.common.base;

import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * An activity's own sound effects, silent while "sound_sound" is off.
 */
public class SoundSet
{
    protected final SoundPool pool = new SoundPool.Builder().setMaxStreams(4).build();

    /**
     * Effect id to pool sound
     */
    protected final SparseIntArray sounds = new SparseIntArray();

    public void clear()
    {
        for (int i = 0; i < sounds.size(); i++)
        {
            pool.unload(sounds.valueAt(i));
        }

        sounds.clear();
    }

    public void load(int id, int rawRes)
    {
        sounds.put(id, pool.load(BaseApp.instance, rawRes, 1));
    }

    public void play(int id, float rate, int loop)
    {
        playWithVolume(id, rate, loop, 0, 1);
    }

    public void playWithVolume(int id, float rate, int loop, int priority, float volume)
    {
        // The "sound_sound" switch is read on every play, so turning it off silences effects at
        // once.
        if (SoundManager.getInstance().isSoundEnabled())
        {
            // SparseIntArray.get gives 0 for an id that was never loaded.
            pool.play(sounds.get(id), volume, volume, priority, loop, rate);
        }
    }
}
