/*
 * Receives LocalBrowserClient's page events: before a URL is handled, on start, on finish, and on
 * error with the failing URL and code.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.local.LocalBrowser;

public interface LocalBrowserClientListener {

    void pageErrorListener(LocalBrowser view, String url, int errorCode);

    void pageReadyListener(LocalBrowser view, String url);

    void pageStartedListener(LocalBrowser view, String url, Bitmap favicon);

    void pageBeforeStartListeners(LocalBrowser view, String url);
}
