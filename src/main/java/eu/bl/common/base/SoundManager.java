package eu.bl.common.base;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;

/**
 * The app's sounds: effects in a SoundPool, music (ids -1 menu, -2 game) in a MediaPlayer. The
 * switches "sound_sound" and "sound_music" of the default preferences turn them off.
 */
public class SoundManager
{
    private static SoundManager instance;

    /**
     * The app's effects, by id
     */
    protected final SoundSet effects = new SoundSet();

    public final SoundPool pool = effects.pool;

    /**
     * Music id to raw resource
     */
    protected final SparseIntArray tracks = new SparseIntArray();

    protected MediaPlayer player;

    /**
     * Music the screen asks for, and music playing (0 none)
     */
    protected int wanted, playing;

    public static SoundManager getInstance()
    {
        if (instance == null)
        {
            instance = new SoundManager();
        }

        return instance;
    }

    static SharedPreferences preferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(BaseApp.instance);
    }

    public static void load(int id, int rawRes)
    {
        SoundManager sounds = getInstance();

        if ((id == -1) || (id == -2))
        {
            sounds.tracks.put(id, rawRes);
        }
        else
        {
            sounds.effects.load(id, rawRes);
        }
    }

    public static void play(int id)
    {
        getInstance().effects.play(id, 1, 0);
    }

    public boolean isSoundEnabled()
    {
        return preferences().getBoolean("sound_sound", true);
    }

    public boolean isMusicEnabled()
    {
        return preferences().getBoolean("sound_music", true);
    }

    /**
     * The shown screen wants this music; it plays while music is on.
     */
    public void playMusic(int id)
    {
        wanted = id;
        update();
    }

    public void stopMusic()
    {
        playMusic(0);
    }

    /**
     * Starts or stops the music to follow the screen and the music switch.
     */
    public void update()
    {
        int id = isMusicEnabled() ? wanted : 0;

        if (id == playing)
        {
            return;
        }

        if (player != null)
        {
            player.release();
            player = null;
        }

        playing = id;

        // create gives null when the track cannot be opened
        if ((id != 0) && ((player = MediaPlayer.create(BaseApp.instance, tracks.get(id))) != null))
        {
            player.setLooping(true);
            player.start();
        }
    }
}
