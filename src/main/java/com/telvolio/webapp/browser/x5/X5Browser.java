/*
 * Configures an X5 WebView for the app's pages and connects its parts. Each constructor stores the
 * context and calls initBrowser. That method applies the settings, the cache mode and the user
 * agent chosen by AppConfig, then creates the page-load client, the chrome client and the download
 * listener. The later setters pass video, listener and JS objects to those clients or to the page,
 * so they only work after construction. Touch dispatch reports vertical drags and, when AppConfig
 * allows, turns horizontal swipes into back and forward.
 */
package com.telvolio.webapp.browser.x5;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.browser.download.X5DownloadListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.MainHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 浏览器 (X5 内核; without an X5 core TBS falls back to the system WebView). Twin of LocalBrowser.
 */
public class X5Browser extends WebView {

    /**
     * Built in the field initializer, after the WebView constructor has set the context. The host
     * activity must forward its results to activityResult.run, or requests started here never
     * complete.
     */
    public final ActivityResult activityResult = new ActivityResult(getContext());

    /**
     * Assigned only after super returns, so it is still null while the WebView constructor runs;
     * initBrowser receives the context as a parameter instead.
     */
    public Context context;

    /**
     * Still null when initBrowser builds the chrome client; setVideoFullView passes the real
     * container on later.
     */
    private FrameLayout mVideo_fullView;
    /**
     * Pending file-chooser callbacks, one for the Uri[] form and one for the single-Uri form;
     * nothing in this class sets or calls them.
     */
    public ValueCallback<Uri[]> mUploadCallback;
    public ValueCallback<Uri> mUploadMessage;

    /**
     * Both are created in initBrowser, and the listener setters reach the page through them.
     */
    public X5BrowserChromeClient x5BrowserChromeClient;
    public X5BrowserClient x5BrowserClient;

    public X5Browser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    public X5Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public X5Browser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBrowser(context, attrs);
    }

    /**
     * Can be called again to switch modes. A network type of 0 counts as offline, so pages then
     * come only from the cache. The file, app-cache and database switches are turned on whatever
     * the mode.
     */
    public void cacheControl(boolean useCache) {
        WebSettings webSettings = getSettings();
        if (useCache) {
            //根据cache-control决定是否从网络上取数据。
            if (AppUtils.getNetworkType(getContext()) != 0) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                //没网，则从本地获取，即离线加载
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
    }

    private WebTouchLisetner webTouchLisetner;

    public void setWebTouchLisetner(WebTouchLisetner webTouchLisetner) {
        this.webTouchLisetner = webTouchLisetner;
    }

    /**
     * Y of the last ACTION_DOWN, the base for the dy reported on move and cancel.
     */
    float touchDownY;
    private int startX, startY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only down, move and cancel are handled here; ACTION_UP is never reported to
        // webTouchLisetner.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(event.getY() - touchDownY, false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(event.getY() - touchDownY, true);
                }
        }
        // A new listener replaces the previous one on every dispatched event. It always returns
        // false, so the WebView still handles every touch.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swipes are acted on only when swipeNavigation is "1".
                if (!AppConfig.getInstance(context).swipeNavigation.equals("1")) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int endx = (int) event.getX();
                        int endY = (int) event.getY();
                        // A swipe counts only when it is mostly horizontal and longer than
                        // swipeDistance in pixels. For example, start (100,300) and end (400,350)
                        // give 300 across against 50 down, so with a swipeDistance of 200 the view
                        // goes back, if it has history.
                        if (endx > startX && canGoBack()) {
                            //从左往右滑右返回
                            if ((endx - startX) > Math.abs(startY - endY) && (endx - startX) > AppConfig.getInstance(context).swipeDistance) {
                                goBack();
                            }
                        } else if (endx < startX && canGoForward()) {
                            //从右往左滑 前进
                            if ((startX - endx) > Math.abs(startY - endY) && (startX - endx) > AppConfig.getInstance(context).swipeDistance) {
                                goForward();
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // Touches always reach the WebView, whatever the listeners did.
        return super.dispatchTouchEvent(event);
    }

    public X5BrowserChromeClient getX5BrowserChromeClient() {
        return x5BrowserChromeClient;
    }

    public void initBrowser(Context context, AttributeSet attrs) {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows off, links that target a new window load in this view.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        // Remote debugging is turned on only in debuggable builds, on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        // The cache mode follows the network state at creation time and does not change with the
        // network unless cacheControl is called again.
        cacheControl(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath(getContext().getDir("database",
                Context.MODE_PRIVATE).getPath());
        // App-cache limit in bytes: 20 × 1024 × 1024.
        webSettings.setAppCacheMaxSize(20971520L);
        webSettings.setGeolocationDatabasePath(getContext().getDir("database",
                Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        // Pages from file URLs may not read other origins, and from Lollipop on, HTTP content
        // inside HTTPS pages is blocked.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The base marker is always appended. userAgentType then adds one fixed marker for "1",
        // "3", "4" or "5", or the custom string for "2". With "2" and an empty custom string, or
        // with any other value, the agent keeps only the base marker.
        String userAgent = webSettings.getUserAgentString() + " bsl/1.0";
        webSettings.setUserAgentString(userAgent);
        if (AppConfig.getInstance(context).userAgentType.equals("1")) {
            userAgent += " MicroMessenger/6.2 TBS/043305";
            webSettings.setUserAgentString(userAgent);
        } else if (AppConfig.getInstance(context).userAgentType.equals("2")) {
            String customUserAgent = AppConfig.getInstance(context).customUserAgent;
            if (!TextUtils.isEmpty(customUserAgent)) {
                webSettings.setUserAgentString(userAgent + " " + customUserAgent);
            }
        } else if (AppConfig.getInstance(context).userAgentType.equals("3")) {
            userAgent += " CK 2.0 Html5plus";
            webSettings.setUserAgentString(userAgent);
        } else if (AppConfig.getInstance(context).userAgentType.equals("4")) {
            userAgent += " AliApp taobao";
            webSettings.setUserAgentString(userAgent);
        } else if (AppConfig.getInstance(context).userAgentType.equals("5")) {
            userAgent += " appbyme qianfan magapp mocuzapp";
            webSettings.setUserAgentString(userAgent);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // The clients are created last, after all settings; setVideoFullView and the listener
        // setters expect them to exist.
        x5BrowserClient = new X5BrowserClient(this);
        this.setWebViewClient(x5BrowserClient);
        x5BrowserChromeClient = new X5BrowserChromeClient(this, mVideo_fullView);
        this.setWebChromeClient(x5BrowserChromeClient);
        this.setDownloadListener(new X5DownloadListener(context));
    }

    /**
     * 设置全屏方案
     */
    public void setVideoFullView(FrameLayout mVideo_fullView) {
        this.mVideo_fullView = mVideo_fullView;
        this.x5BrowserChromeClient.setVideoFullView(mVideo_fullView);
    }

    public void loadBaseUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * 设置bridge
     */
    public void setBridge(Activity context, WebViewJavaScripteCallback callback) {
        // Bridge receives the activity, this view and the callback. Page script reaches it as
        // local_telvolio_obj in pages loaded after this call.
        Bridge bridge = new Bridge(context, this, callback);
        this.addJavascriptInterface(bridge, "local_telvolio_obj");
    }

    /**
     * 设置WebJsToNativeCallback
     */
    public void setJsToNavite(Activity context, WebJsToNativeCallback callback) {
        this.addJavascriptInterface(new WebJsToNative(callback), "webToNavite");
    }

    /**
     * 设置浏览器发现的一些事件
     */
    public void setBrowserChromeClientListener(X5ChromeClientListener listener) {
        // Both clients get the chrome listener because X5BrowserClient also reports the title when
        // a page finishes. Only the chrome client is null-checked, since initBrowser sets both
        // together.
        if (x5BrowserChromeClient != null) {
            x5BrowserChromeClient.setX5ChromeClientListener(listener);
            x5BrowserClient.setX5ChromeClientListener(listener);
        }
    }

    /**
     * 设置每一步骤事件
     */
    public void setBrowserLisetner(X5BrowserClientListener browserClientListener) {
        if (x5BrowserClient != null) {
            x5BrowserClient.setX5BrowserClientListener(browserClientListener);
        }
    }

    /**
     * Can be called from any thread: the script is posted to the main handler and its result is
     * discarded.
     */
    public void postJs(final String js) {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }
}
