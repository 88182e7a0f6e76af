/*
 * Holds one node of the layout tree that XStream reads from the app configuration XML under the
 * element name item. A node can nest further items in children, which gives tabs with menus and
 * sub-menus. XStream fills the fields directly, so only name, url, action and clickAction have
 * setters, and other code can use them to rewrite an item after loading.
 */
package com.telvolio.webapp.uiconfig;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

/**
 * A tab, a menu row or a sub-menu item of app_config.xml.
 */
@XStreamAlias("item")
public class LayoutItem {

    private int type = 1;            // 1 icon + text, 2 icon, 3 text
    private String title;            // tab label
    private String name;             // page title handed to the tab's fragment
    private String text;             // menu row label
    private String textSize;
    private String iconDefault;      // drawable names
    private String iconSelect;
    private String url;
    private String elseUrl;          // used when url is empty or not http
    private String action;           // function code run on tap
    private String clickAction = ""; // on reselect: "1" reload, "2" load the url
    /**
     * Nested items. No initializer or setter supplies a list here, so this is null when the XML
     * gives none, and callers must check it.
     */
    private List<LayoutItem> children;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public String getTextSize() {
        return textSize;
    }

    public String getIconDefault() {
        return iconDefault;
    }

    public String getIconSelect() {
        return iconSelect;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getElseUrl() {
        return elseUrl;
    }

    public String getAction() {
        return action;
    }

    public void setFunction(String action) {
        this.action = action;
    }

    public String getClickAction() {
        return clickAction;
    }

    public void setClickEvent(String clickAction) {
        this.clickAction = clickAction;
    }

    public List<LayoutItem> getChildren() {
        return children;
    }

    /**
     * XStream calls this after reading an item. Reading can bypass the field initializer, so this
     * turns a missing clickAction into "" and getClickAction does not return null.
     */
    private Object readResolve() {
        if (clickAction == null) {
            clickAction = "";
        }
        return this;
    }
}
