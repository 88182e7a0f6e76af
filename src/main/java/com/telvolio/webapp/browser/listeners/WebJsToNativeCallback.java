/*
 * Receives the share title, text and image that WebJsToNative forwards.
 */
package com.telvolio.webapp.browser.listeners;

public interface WebJsToNativeCallback {

    void onWebShareInfo(String title, String content, String image);
}
