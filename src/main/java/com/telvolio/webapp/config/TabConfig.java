/*
 * Holds the tab items and their look, with sizes and colours kept as strings such as "50" or
 * "#757575". readResolve() restores any string or list missing from the XML. The primitive
 * defaultIndex is not refilled, so it is 0 (the first tab) when absent.
 */
package com.telvolio.webapp.config;

import com.telvolio.webapp.uiconfig.LayoutItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar: its tabs and their look.
 */
public class TabConfig {

    private int defaultIndex;
    /**
     * Defaults stand for any field missing from the XML: height "50", font size "12", grey normal
     * text and blue selected text.
     */
    private String height = "50";
    private String bgColorDefault = "#FFFFFF";
    private String bgColorSelect = "#FFFFFF";
    private String fontSize = "12";
    private String textColorDefault = "#757575";
    private String textColorSelect = "#1E88E5";
    private String backgroundColor = "#FFFFFF";
    private List<LayoutItem> items = new ArrayList<>();

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public List<LayoutItem> getItems() {
        return items;
    }

    public String getHeight() {
        return height;
    }

    public String getBgColorDefault() {
        return bgColorDefault;
    }

    public String getBgColorSelect() {
        return bgColorSelect;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getTextColorDefault() {
        return textColorDefault;
    }

    public String getTextColorSelect() {
        return textColorSelect;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Ensures getItems() never returns null after parsing, which AppConfig.init() depends on.
     */
    private Object readResolve() {
        return XmlDefaults.fill(this, new TabConfig());
    }
}
