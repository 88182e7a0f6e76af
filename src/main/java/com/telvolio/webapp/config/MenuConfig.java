/*
 * Holds the item list of one nav-bar drop-down menu; the list is null when the XML omits it.
 */
package com.telvolio.webapp.config;

import com.telvolio.webapp.uiconfig.LayoutItem;

import java.util.List;

/**
 * Rows of the drop-down menu of a nav-bar button (function code "12").
 */
public class MenuConfig {

    private List<LayoutItem> items;

    public List<LayoutItem> getItems() {
        return items;
    }
}
