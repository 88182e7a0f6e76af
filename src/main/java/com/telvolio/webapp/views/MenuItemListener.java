/*
 * Callback that the menu adapters reach when a row is tapped, with one overload for each kind of
 * row item.
 */
package com.telvolio.webapp.views;

import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.uiconfig.LayoutItem;

/**
 * Click on a row of a menu (nav-bar drop-down, tab sub-menu, drawer) or of the floating menu.
 */
public interface MenuItemListener {

    void menuItemClick(LayoutItem item);

    void menuItemClick(FloatMenuItem item);
}
