package eu.bl.swipe;

import eu.bl.common.base.MenuScreen;

/**
 * What the menu background and the menus tell the menu activity.
 */
public interface MenuListener
{
    void onAnimationStarted();

    void onMenuShown();

    void onMenuChanged(MenuScreen menu, boolean stacked);

    void onMenuHidden(MenuScreen menu);
}
