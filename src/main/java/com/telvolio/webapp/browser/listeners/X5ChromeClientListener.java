/*
 * Progress and title events for X5Browser; X5BrowserClient also sends the title after each page
 * finishes.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.x5.X5Browser;

public interface X5ChromeClientListener {

    void pageProgressListener(X5Browser view, int progress);

    void receivedTitleListener(X5Browser view, String title);
}
