package eu.bl.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import eu.bl.common.graphics.Graphics;

import java.util.ArrayDeque;

/**
 * Activity showing list menus: keeps the menus it left for back, and plays the menu music.
 */
public abstract class MenuActivity extends Activity
{
    /**
     * 8: keep the screen on
     */
    protected int flags;

    protected Animation showAnimation, hideAnimation;

    protected ListView menuView;

    protected MenuScreen currentMenu;

    /**
     * Menus shown before the current one, the latest first
     */
    protected final ArrayDeque<MenuScreen> menuStack = new ArrayDeque<>();

    /**
     * When the app is not ready the activity closes at once; returns true then.
     */
    protected boolean checkRestart(Bundle savedInstanceState)
    {
        if (BaseApp.instance.isReady())
        {
            return false;
        }

        super.onCreate(savedInstanceState);
        finish();

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        BaseApp.instance.setActivityBackground(this);

        if ((flags & 8) != 0)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Finds the menu list (android.R.id.list) of the layout and sends its clicks to onMenuItemClick.
     */
    @Override
    public void setContentView(int layoutId)
    {
        super.setContentView(layoutId);

        menuView = (ListView) findViewById(android.R.id.list);
        menuView.setDrawSelectorOnTop(true);
        menuView.setOnItemClickListener((list, view, position, id) ->
                onMenuItemClick(view, position, currentMenu.getItem(position)));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        SoundManager.getInstance().playMusic(-1);
    }

    @Override
    protected void onPause()
    {
        SoundManager.getInstance().stopMusic();

        super.onPause();
    }

    /**
     * Back returns to the previous menu, or leaves from the first one.
     */
    @Override
    public void onBackPressed()
    {
        if (menuStack.isEmpty())
        {
            super.onBackPressed();

            return;
        }

        onMenuHidden(currentMenu);
        setMenu(menuStack.pop(), false);
    }

    /**
     * Shows a menu; the one shown before is kept for back.
     */
    protected void showMenu(MenuScreen menu)
    {
        boolean stacked = currentMenu != null;

        if (stacked)
        {
            onMenuHidden(currentMenu);
            menuStack.push(currentMenu);
        }

        setMenu(menu, stacked);
    }

    /**
     * Puts the menu in the list, sliding it in from the right (new) or the left (back).
     */
    private void setMenu(MenuScreen menu, boolean stacked)
    {
        currentMenu = menu;
        menuView.setAdapter(menu);

        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, stacked ? 1 : -1,
                                                 Animation.RELATIVE_TO_PARENT, 0, 0, 0, 0, 0);

        slide.setDuration(Graphics.animationPeriod / 2);
        menuView.startAnimation(slide);

        onMenuChanged(menu, stacked);
    }

    /**
     * Redraws the menu shown.
     */
    protected void updateMenu()
    {
        if (currentMenu != null)
        {
            currentMenu.notifyDataSetChanged();
        }
    }

    /**
     * A menu entry was clicked; data is the entry's data.
     */
    protected abstract void onMenuItemClick(View view, int index, Object data);

    /**
     * The background's animation started: time to show the menu.
     */
    public void onAnimationStarted()
    {
        onMenuShown();
    }

    public abstract void onMenuShown();

    public abstract void onMenuChanged(MenuScreen menu, boolean stacked);

    public abstract void onMenuHidden(MenuScreen menu);
}
