/*
 * Groups the tab bar, the two nav-bar menus and the floating button list read from the XML.
 */
package com.telvolio.webapp.config;

import com.telvolio.webapp.modes.FloatMenuItem;

import java.util.List;

/**
 * The screen layout: tab bar, nav-bar menus and the floating (suspension) buttons.
 */
public class LayoutConfig {

    private TabConfig tabConfig = new TabConfig();
    private MenuConfig leftMenuConfig;
    private MenuConfig rightMenuConfig;
    private List<FloatMenuItem> suspensionItems;

    public TabConfig getTabConfig() {
        return tabConfig;
    }

    public MenuConfig getLeftMenuConfig() {
        return leftMenuConfig;
    }

    public MenuConfig getRightMenuConfig() {
        return rightMenuConfig;
    }

    public List<FloatMenuItem> getSuspensionItems() {
        return suspensionItems;
    }

    /**
     * Only the tab config has a default, so a missing tabConfig becomes a fresh TabConfig; the
     * menus and suspension items stay null when absent.
     */
    private Object readResolve() {
        return XmlDefaults.fill(this, new LayoutConfig());
    }
}
