/*
 * Configures the app singleton and loads the resources every screen shares. The constructor sets
 * credentials, flags, the dialog theme and the global animation period. initGame then sets up
 * leaderboards and fonts, runs the base setup, and decrypts keys. After that it loads the shared
 * background, builds the playfield atlas, registers three games, creates the board renderer,
 * caches the progress tiles and loads the sounds, in that order. Both background methods read the
 * background bitmap, which only initGame assigns.
 */
package eu.bl.swipe;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

import eu.bl.common.addon.Addon;
import eu.bl.common.base.BaseApp;
import eu.bl.common.base.Crypt;
import eu.bl.common.base.SoundManager;
import eu.bl.common.game.GameRegistry;
import eu.bl.common.graphics.Atlas;
import eu.bl.common.graphics.Font;
import eu.bl.common.graphics.Graphics;
import eu.bl.common.graphics.OffsetBitmapDrawable;
import eu.bl.common.graphics.WrapperDrawable;
import eu.bl.common.social.Social;

/**
 * Application class: keys, fonts, graphics, games and sounds
 */
public class SwipeApp extends BaseApp
{
    // Background for dialogs and activities other than game and menu
    public Bitmap     background;

    /**
     * Encryption key used to hide sensitive internals
     */
    private static byte key[] =
    {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    public SwipeApp()
    {
        // The static array is handed over by reference, so the base class and this class share one
        // array.
        cryptKey = key;

        appKey = "zVl8tjXWOn/I0VbLuVqoUtwApjuAGJRGVXL5vaUazq+h71Bf2Jc0HO==";

        serviceAppId = "YOUR_SERVICE_APP_ID";
        serviceApiKey = "YOUR_SERVICE_API_KEY";

        appFlags                        = 0x4000;
        // This is a static field, so the 1200 period applies to every user of Graphics, not
        // only this app.
        Graphics.animationPeriod = 1200;
        themeId                         = R.style.Theme_Dialog_Game;
    }

    /**
     * Background for activities other than the game and the menu
     */
    @Override
    public Drawable getActivityBackground(Activity activity)
    {
        // Stays null unless every check below passes, so the game and menu screens get no drawable
        // from here. Any activity asking before initGame has loaded the bitmap also gets null.
        Drawable background = null;
        Class<?>       activityClass = activity.getClass();

        // Matches exact classes, so a subclass of either activity still gets the background.
        if ((activityClass != SwipeGameActivity.class) &&
                (activityClass != SwipeMenuActivity.class) &&
                (this.background != null))
        {
            // Integer centring: a screen 1920 high with a bitmap 1600 high gives an offset of 160.
            // A bitmap 2000 high gives -40, shifting it up so both edges are cut evenly.
            DisplayMetrics metrics = BaseApp.instance.getResources().getDisplayMetrics();

            // Centered vertically
            background = new OffsetBitmapDrawable(this.background, 0,
                    (metrics.heightPixels - this.background.getHeight()) / 2);
        }

        return background;
    }

    /**
     * Change theme background for an alert dialog
     */
    @Override
    public Drawable getDialogBackground(Dialog dialog)
    {
        BitmapDrawable background;

        // Builds a new drawable on each call, all backed by the one shared bitmap.
        background = new BitmapDrawable(this.getResources(), this.background);
        // CENTER draws the bitmap at its own size in the middle of the bounds instead of
        // stretching it.
        background.setGravity(Gravity.CENTER);

        return new WrapperDrawable(background);
    }

    @Override
    public boolean isReady()
    {
        return super.isReady();
    }

    /**
     * Initialize graphics.
     */
    @Override
    public void initGame()
    {
        // Boards 0 to 2 are indexed directly, so Social must already hold at least three
        // boards.
        Social leaderboards = Social.instance;

        // Add leaders
        leaderboards.boards[0].setup("leader1", 1000, 300000);
        leaderboards.boards[1].setup("leader2", 1000, 500000);
        leaderboards.boards[2].setup("leader3", 1000, 100000);

        // Fonts
        fruitFont = new Font("fonts/fruit.ttf", 1.0f);
        plainFont = new Font("fonts/plain.ttf", 1.0f);
        pindaFont = new Font("fonts/pinda.ttf", 1.0f);
        // Fonts and the customFonts switch are set before super.initGame, so they are in place
        // when the base setup runs.
        defaultFont = plainFont;
        Graphics.customFonts = true;

        super.initGame();

        /**
         * Init graphics
         */
        Graphics graphics = Graphics.instance;
        addonClass = Addon.class;
        // The constructor has already assigned cryptKey when these decrypt calls run. The
        // decrypted bytes become Strings using the platform default charset.
        clientKey = new String(Crypt.decrypt("AuCI9PH4wgKquvubc41VEIeSk83C8gsc8lRT2GFkZpB4nEzNh5YoBK7D7VsQEj1y").array());
        clientSecret = new String(Crypt.decrypt("QxlVQV0mmiIoGMifMaFjl+Shqr4qDrar1otmxuyvGGghzDRQuCVZJuCCrNLQwtVp").array());
        storeKey = new String(Crypt.decrypt("UG0CcsSpGrrqkwRJ3HnTVnh4e1j1rflaMuI968NxwSNgqd39oGp4tNRXXXlSTegl6aYCpMWBBe+IsGzGQYVLRIur7d1xDDxGeY0uWRUBYdw=").array());
        gameActivityClass = SwipeGameActivity.class;
        menuActivityClass     = SwipeMenuActivity.class;
        // This is the bitmap both background methods use.
        background = graphics.loadBitmap(R.drawable.game_background, 2, false);

        /**
         * Playfield atlas
         */
        Atlas playfieldAtlas;

        // Only prepare and register run under the lock on the graphics instance. Building and
        // rendering the entries happen after it is released.
        playfieldAtlas = new Atlas(R.array.playfield_images, R.array.playfield_images_alpha, 4, 15);
        synchronized (graphics)
        {
            graphics.prepare(1, 1);
            graphics.register(0, 0, true, playfieldAtlas);
        }
        // Entries 6 and 7 get the same configure call before building, while entry 0 is built
        // without one. All builds finish before render runs.
        playfieldAtlas.entries[6].configure(2, 480);
        playfieldAtlas.entries[6].build();
        playfieldAtlas.entries[7].configure(2, 480);
        playfieldAtlas.entries[7].build();
        playfieldAtlas.entries[0].build();
        // render is bracketed by setDrawing(true) and setDrawing(false).
        graphics.setDrawing(true);
        playfieldAtlas.render();
        graphics.setDrawing(false);

        /**
         * Init scores
         */
        GameRegistry.instance.mode = 4;

        // The first arguments 4, 7 and 5 are the same values SwipeMenuActivity.levelIds passes to
        // the game activity. The second arguments run 0, 1 and 2 in registration order.
        SwipeGame game = new SwipeGame(4, 0);

        GameRegistry.instance.register(game);
        game = new SwipeGame(7, 1);
        GameRegistry.instance.register(game);
        game = new SwipeGame(5, 2);
        GameRegistry.instance.register(game);

        /**
         * Init board renderer
         */
        renderer = new BoardRenderer();

        /**
         * Load tiles
         */

        graphics.cache(R.drawable.sn_progressbar_bg, graphics.loadTiles(R.drawable.sn_progressbar_bg, 0, 2, 1));
        graphics.cache(R.drawable.sn_progressbar_fg, graphics.loadTiles(R.drawable.sn_progressbar_fg, 0, 2, 1));

        /**
         * Sounds
         */
        SoundManager.getInstance().load(-10, R.raw.snd_menu_button_press);
        // Menu and music sounds use negative ids, and SwipeMenuActivity plays -10 on each menu
        // click. In-game events use ids 20 to 22.
        SoundManager.load(-1, R.raw.music_menu);
        SoundManager.load(-2, R.raw.music_game);
        SoundManager.load(-11, R.raw.snd_game_achievement);
        SoundManager.load(22, R.raw.snd_game_reshuffle);
        SoundManager.load(20, R.raw.snd_game_level_up);
        SoundManager.load(21, R.raw.snd_game_nomoremoves);

        // Only a hint to the runtime to collect the garbage left by loading.
        System.gc();
    }
}
