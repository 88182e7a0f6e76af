/*
 * Twin of LocalBrowserClientListener for X5Browser: X5BrowserClient calls it before handling a
 * URL, on start, on finish and on error.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.x5.X5Browser;

public interface X5BrowserClientListener {

    void pageErrorListener(X5Browser view, String url, int errorCode);

    void pageReadyListener(X5Browser view, String url);

    void pageStartedListener(X5Browser view, String url, Bitmap favicon);

    void pageBeforeStartListeners(X5Browser view, String url);
}
