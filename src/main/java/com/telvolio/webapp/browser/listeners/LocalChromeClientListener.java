/*
 * Receives page progress and titles; LocalBrowserClient also sends the title when a page finishes.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.local.LocalBrowser;

public interface LocalChromeClientListener {

    void pageProgressListener(LocalBrowser view, int progress);

    void receivedTitleListener(LocalBrowser view, String title);
}
