/*
 * Stands between the X5 WebView and the app's listeners. Every URL first goes to
 * pageBeforeStartListeners. Web links then go to WebViewUtils' X5 helper, file, script and about
 * URLs load in place, and other schemes are handed to another app through an ACTION_VIEW intent.
 * When a page finishes, X5 cookies are synced, a pending history clear is carried out, and the
 * title and ready events follow, in that order.
 */
package com.telvolio.webapp.browser.x5;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.telvolio.webapp.browser.WebViewUtils;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Page-load events of the X5 WebView, passed on to the listeners. Twin of LocalBrowserClient.
 */
public class X5BrowserClient extends WebViewClient {

    /**
     * This X5Browser is passed to every listener in place of the WebView given to the callbacks.
     */
    private final X5Browser mBrowser;
    private X5BrowserClientListener browserClientListener;
    private X5ChromeClientListener chromeClientListener;

    /** Clear the back history once the next page has finished. */
    public boolean clearHistory = false;

    public X5BrowserClient(X5Browser browser) {
        mBrowser = browser;
    }

    public void setX5BrowserClientListener(X5BrowserClientListener listener) {
        this.browserClientListener = listener;
    }

    public void setX5ChromeClientListener(X5ChromeClientListener listener) {
        this.chromeClientListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (browserClientListener != null) {
            browserClientListener.pageBeforeStartListeners(mBrowser, url);
        }
        // Whatever createX5FragmentForUrl returns is passed back as is: true means this view does
        // not load the URL, and false means it loads here.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            // In new-window mode a tapped link opens in a new page of the stack
            return WebViewUtils.createX5FragmentForUrl(mBrowser.getContext(), view, url);
        }
        if (url.startsWith("file:") || url.startsWith("javascript:") || url.startsWith("about:")) {
            return false;
        }
        // tel:, sms:, mailto:, app schemes: hand to the app that handles them
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK allows the start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mBrowser.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (browserClientListener != null) {
            browserClientListener.pageStartedListener(mBrowser, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebViewUtils.syncX5Cookie();
        // Resetting the flag before clearing makes one request clear history once. Doing it on
        // finish keeps the new page as the only history entry.
        if (clearHistory) {
            clearHistory = false;
            view.clearHistory();
        }
        if (chromeClientListener != null) {
            // onReceivedTitle is not called again when going back in history
            chromeClientListener.receivedTitleListener(mBrowser, view.getTitle());
        }
        if (browserClientListener != null) {
            // Sent after the cookie sync and the title, so listeners see the finished state.
            browserClientListener.pageReadyListener(mBrowser, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only the failing URL and code reach the listener; the description is dropped.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (browserClientListener != null) {
            browserClientListener.pageErrorListener(mBrowser, failingUrl, errorCode);
        }
    }
}
