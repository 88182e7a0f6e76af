/*
 * Receives a BottomMenuItemModel describing a change to the bottom menu.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.modes.BottomMenuItemModel;

public interface ChangeBottomMenuListener {

    void changeBottomMenu(BottomMenuItemModel model);
}
