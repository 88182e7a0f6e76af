/*
 * Lists the actions the hosting screen must carry out for the page: navigation-bar menus, tab bar,
 * drawer, bar colours and transparency, pull-to-refresh, title, status-bar hiding, orientation,
 * step count, fingerprint, opening another browser, going back in history and image taps. Values
 * arrive mostly as strings. Several methods also take a keep string, and the colour and tab-bar
 * alpha ones an isCommonSet flag. X5Browser.setBridge hands an implementation to Bridge.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * What the JS bridge asks of the screen hosting the page.
 */
public interface WebViewJavaScripteCallback {

    void controlNavLeftMenu(String function, String imgUrl, String keep);

    void controlNavRightMenu(String function, String imgUrl, String keep);

    void controlBottomTabLayout(boolean isSwipBack, String value, String keep);

    void controlLeftMenuLayout(String open);

    void controlNavigatorLayout(String visible, String keep);

    void onJsNavBarAlpha(String alpha, String keep);

    void onJsTabbarAlpha(String alpha, String keep, boolean isCommonSet);

    void onJsRefreshEnable(String enable, String keep);

    void onSetDrawerLayout(String mode);

    void onSetStateBarColor(String color, String keep, boolean isCommonSet);

    void onTabBarColor(String color, String keep, boolean isCommonSet);

    void onStepNum(String callback);

    void onJsTitleName(String title, String textColor);

    void onHideState(String flag);

    void onCreenOrientation(String orientation);

    void onFingerprint(String callback);

    void onAwakeOtherBrowser(String url);

    void onHistoryBack();

    void onImageClick(String imgUrl);
}
