/*
 * Carries one page style rule that XStream reads from the configuration XML under the element name
 * part. Every field is a raw string with no setter and no default. XStream fills the fields, and
 * elements absent from the XML stay null. Colors, visibility and refresh flags, orientation and
 * button images are not parsed or validated here, so the code that applies a rule must check each
 * value before use, for example with AppUtils.isValidColor or isNumber.
 */
package com.telvolio.webapp.uiconfig;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A style rule of app_config.xml for the pages whose URL matches urlPattern.
 * An empty value leaves that part of the screen as it is; "-2" as left/right function restores the default button.
 */
@XStreamAlias("part")
public class PartItem {

    private String urlPattern;
    private String navLineColor;
    private String navBarColor;
    private String navigationVisible;
    private String title;
    private String titleColor;
    private String leftFunction;
    private String leftImage;
    private String rightFunction;
    private String rightImage;
    private String tabBarColor;
    private String tabBarVisible;
    private String statusBarColor;
    private String refreshEnable;
    private String orientation;

    public String getUrlPattern() {
        return urlPattern;
    }

    public String getNavLineColor() {
        return navLineColor;
    }

    public String getNavBarColor() {
        return navBarColor;
    }

    public String getNavigationVisible() {
        return navigationVisible;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getLeftFunction() {
        return leftFunction;
    }

    public String getLeftImage() {
        return leftImage;
    }

    public String getRightFunction() {
        return rightFunction;
    }

    public String getRightImage() {
        return rightImage;
    }

    public String getTabBarColor() {
        return tabBarColor;
    }

    public String getTabBarVisible() {
        return tabBarVisible;
    }

    public String getStatusBarColor() {
        return statusBarColor;
    }

    public String getRefreshEnable() {
        return refreshEnable;
    }

    public String getOrientation() {
        return orientation;
    }
}
