/*
 * Adds one hook to the JavaScript bridge callbacks, for when the user selects the tab that is
 * already showing.
 */
package com.telvolio.webapp.fragment;

import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.uiconfig.LayoutItem;

/**
 * 页面对JS动作和底部TAB重选的响应
 */
public interface JsActionCallback extends WebViewJavaScripteCallback {

    void onTabReselect(LayoutItem layoutItem, int index, boolean isCommonStyle);
}
