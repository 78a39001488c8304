/*
 * Drives the main menu through two list screens, the main menu and the level menu, plus sound and
 * music toggles and an animated PathTextDrawable background. A main-menu click opens the level
 * screen, the dashboard or the about screen. A level-screen click starts SwipeGameActivity with a
 * value taken from levelIds by position. The MenuListener callbacks show the main menu first and
 * show the sound buttons only while the main menu is current, fading them in or out. The
 * background is attached in onStart, refreshed and started in onResume, and recycled in onPause.
 */
package eu.bl.swipe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import eu.bl.common.base.AboutActivity;
import eu.bl.common.base.BaseApp;
import eu.bl.common.base.ListMenuScreen;
import eu.bl.common.base.MenuActivity;
import eu.bl.common.base.MenuEntry;
import eu.bl.common.base.MenuScreen;
import eu.bl.common.base.SoundManager;
import eu.bl.common.base.ToggleOption;
import eu.bl.common.graphics.Graphics;
import eu.bl.common.social.DashboardActivity;
import eu.bl.common.social.Social;

import java.lang.ref.WeakReference;

public class SwipeMenuActivity extends MenuActivity implements MenuListener
{
    /**
     * Indexed by level-menu position: continue gives -1, classic 4, arcade 7 and speed 5, matching
     * the modes registered in SwipeApp.initGame. Adding a level item without a matching entry here
     * would throw on the lookup.
     */
    protected static final int[] levelIds = new int[]
    {
        -1, 4, 7, 5
    };

    /**
     * Board renderer
     */
    protected BoardRenderer boardRenderer;

    /**
     * Static background drawable
     */
    protected PathTextDrawable menuBackground;

    /**
     * First menu
     */
    protected ListMenuScreen mainMenu;

    /**
     * Level selection menu
     */
    protected ListMenuScreen levelMenu;

    public SwipeMenuActivity()
    {
        super();

        // Sets the same flag bit as SwipeGameActivity, keeping any bits already set.
        flags |= 8;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Check if we need to exit
        if (checkRestart(savedInstanceState))
        {
            // Returns before super.onCreate, so no menus or layout are created.
            return;
        }

        // Context
        boardRenderer = (BoardRenderer)BaseApp.instance.renderer;

        // Animations
        showAnimation  = new AlphaAnimation(0.1f, 1.0f);
        // Both fades run between alpha 0.1 and 1.0, lasting 750 ms to show and 400 ms to hide.
        // They are applied only to the sound-button layout.
        showAnimation.setDuration(750);

        hideAnimation = new AlphaAnimation(1.0f, 0.1f);
        hideAnimation.setDuration(400);

        menuBackground = new PathTextDrawable();
        // A weak reference does not by itself keep the activity from being collected once it is
        // gone.
        menuBackground.viewRef   = new WeakReference<>(this);

        MenuEntry[] items = new MenuEntry[]
        {
            new MenuEntry(R.string.menu_play, 0),
            new MenuEntry(R.string.menu_highscore, 0),
            new MenuEntry(R.string.menu_about, 0)
        };

        // The item order sets the indexes onMenuItemClick tests: 0 is play, 1 high scores, 2
        // about.
        mainMenu = new ListMenuScreen(this, R.style.Theme_ItemView_Menu, items);

        items = new MenuEntry[]
        {
            new MenuEntry(R.string.menu_continue, 0),
            new MenuEntry(R.string.menu_classic, 0),
            new MenuEntry(R.string.menu_arcade, 0),
            new MenuEntry(R.string.menu_speed, 0)
        };

        // Positions 0 to 3 here line up with levelIds.
        levelMenu = new ListMenuScreen(this, R.style.Theme_ItemView_Menu, items);

        super.onCreate(savedInstanceState);

        // The layout must exist before the toggles below are bound to its views.
        setContentView(R.layout.mainmenu);

        ToggleOption mainSoundButton = new ToggleOption("sound_sound", true,
                                                         "m", "M",
                                                         R.string.switch_sound_on, R.string.switch_sound_off);
        mainSoundButton.bind(findViewById(R.id.main_sound));

        // Second button - Music
        ToggleOption musicButton = new ToggleOption("sound_music", true,
                                                         "s", "S",
                                                         R.string.switch_music_on, R.string.switch_music_off);
        // Bound like the sound toggle, but stored under its own key, sound_music.
        musicButton.bind(findViewById(R.id.music_sound));

        // Wrap around menus
        menuView.
            getLayoutParams().width = 
                Graphics.instance.getStyle(R.style.Theme_ItemView_Menu).bitmap.getWidth();
        // Reload menu
        menuView.requestLayout();
    }

    /**
     * Menu clicked
     */
    @Override
    protected void onMenuItemClick(View view, int itemIndex, Object data)
    {
        // Plays the click sound, loaded in SwipeApp.initGame, before any branch, so every click
        // makes it.
        SoundManager.play(-10);

        Intent intent;

        if (currentMenu == mainMenu)
        {
            // A main-menu index other than 0, 1 or 2 falls through to the level check, which
            // fails, so the click does nothing.
            if (itemIndex == 0)
            {
                showMenu(levelMenu);

                return;
            }
            else if ((itemIndex == 1) || (itemIndex == 2))
            {
                startActivity(new Intent(this, itemIndex == 1 ?
                                                       DashboardActivity.class :
                                                       AboutActivity.class));

                return;
            }
        }

        if (currentMenu == levelMenu)
        {
            intent = new Intent(this, SwipeGameActivity.class);
            // For example, arcade at index 2 sends 7 under the key eu.bl.default.
            intent.putExtra("eu.bl.default", levelIds[itemIndex]);
            startActivity(intent);

            return;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The content frame's first child is the root of the mainmenu layout, and the background
        // is set on it again at each start.
        ViewGroup layout   = findViewById(android.R.id.content);
        View      contentView;

        if ((layout != null) && (layout.getChildCount() > 0))
        {
            contentView = layout.getChildAt(0);
            contentView.setBackgroundDrawable(menuBackground);
        }

        Social.instance.start();
    }

    @Override
    protected void onResume()
    {
        // Leaderboards
        Social.instance.resume();

        // Refreshes the background and the menu before the base onResume, and starts the
        // background after it.
        menuBackground.updateBackground(false);
        updateMenu();

        System.gc();

        super.onResume();

        menuBackground.start();
    }

    @Override
    protected void onPause()
    {
        // Recycled before the base onPause; onResume refreshes and starts it again.
        menuBackground.recycle();

        super.onPause();
    }

    @Override
    public void onMenuShown()
    {
        // Opens the main menu only when no menu is current, so later calls keep whichever menu is
        // showing.
        if (currentMenu == null)
        {
            // Show the main menu
            showMenu(mainMenu);
        }
    }

    @Override
    public void onMenuChanged(MenuScreen menu, boolean stacked)
    {
        // The buttons are visible only with the main menu, and fade in only on a change to it.
        View buttons = findViewById(R.id.sound_buttons_layout);

        if (buttons != null)
        {
            buttons.setVisibility(menu == mainMenu ?
                                          View.VISIBLE : View.GONE);

            if (menu == mainMenu)
            {
                buttons.setAnimation(showAnimation);
            }
        }
    }

    @Override
    public void onMenuHidden(MenuScreen menu)
    {
        View buttons;

        // The fade-out runs only when the main menu is the one being hidden.
        if (menu == mainMenu)
        {
            buttons = findViewById(R.id.sound_buttons_layout);

            if (buttons != null)
            {
                buttons.setAnimation(hideAnimation);
            }
        }
    }
}
