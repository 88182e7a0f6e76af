package com.telvolio.webapp.browser.listeners;

/**
 * What the JS bridge asks of the screen hosting the page.
 */
public interface WebViewJavaScripteCallback {

    void controlNavLeftMenu(String str, String str1, String str2);

    void controlNavRightMenu(String str, String str1, String str2);

    void controlBottomTabLayout(boolean isSwipBack, String menuType, String text);

    void controlLeftMenuLayout(String menuType);

    void controlNavigatorLayout(String navMenu, String type);

    void onJsNavBarAlpha(String color, String alpha);

    void onJsTabbarAlpha(String color, String alpha, boolean flag);

    void onJsRefreshEnable(String flag, String refresh);

    void onSetDrawerLayout(String type);

    void onSetStateBarColor(String color, String type, boolean rt);

    void onTabBarColor(String color, String type, boolean rt);

    void onStepNum(String jsonStr);

    void onJsTitleName(String text, String rt);

    void onHideState(String type);

    void onCreenOrientation(String type);

    void onFingerprint(String jsonStr);

    void onAwakeOtherBrowser(String url);

    void onHistoryBack();

    void onImageClick(String imgUrl);
}
