/*
 * Gson target for one tab change from the page. Fields missing from the JSON keep their starting
 * values, so the ints stay -1 and the strings stay null, and the reader can tell "not given" apart
 * from 0. Only getters are offered.
 */
package com.telvolio.webapp.modes;

/**
 * A tab change sent by the page (JS setBottomMenu), read with Gson. -1 = not given.
 */
public class BottomMenuItemModel {

    private int itemId = -1;
    private int selectId = -1;
    private String imageDefault;
    private String imageSelect;
    private String title;
    private int fontSize = -1;
    private String colorDefault;
    private String colorSelect;
    private String style;        // "1" icon + text, "2" icon, "3" text
    private String name;
    private String url;
    private String function;
    private String clickEvent;

    /**
     * The explicit no-arg constructor lets Gson run the field initializers; without it Gson may
     * build the object without them and leave the ints at 0.
     */
    public BottomMenuItemModel() {
    }

    public int getItemId() {
        return itemId;
    }

    public int getSelectId() {
        return selectId;
    }

    public String getImageDefault() {
        return imageDefault;
    }

    public String getImageSelect() {
        return imageSelect;
    }

    public String getTitle() {
        return title;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getColorDefault() {
        return colorDefault;
    }

    public String getColorSelect() {
        return colorSelect;
    }

    public String getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getFunction() {
        return function;
    }

    public String getClickEvent() {
        return clickEvent;
    }
}
