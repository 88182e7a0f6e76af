/*
 * X5Browser.setJsToNavite exposes this object to page script under the name webToNavite.
 * onWebShareInfo forwards the title, content and image strings to the callback, or drops them when
 * the callback is null.
 */
package com.telvolio.webapp.browser;

import android.webkit.JavascriptInterface;

import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;

/**
 * JS object "webToNavite": the page hands its share information to the app.
 */
public class WebJsToNative {

    private final WebJsToNativeCallback callback;

    public WebJsToNative(WebJsToNativeCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void onWebShareInfo(String title, String content, String image) {
        if (callback != null) {
            callback.onWebShareInfo(title, content, image);
        }
    }
}
