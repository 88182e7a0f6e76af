/*
 * Sets up a WebView that configures its settings, user agent, clients and download listener as
 * soon as it is built, so callers only attach listeners and bridges afterwards. Every constructor
 * stores the context and then calls initBrowser, so the client objects always exist before any
 * setter runs. Touch input goes two ways: dispatchTouchEvent reports vertical drag distance to an
 * optional WebTouchLisetner, and a touch listener turns horizontal swipes into back or forward
 * navigation when the config enables it. loadUrl records the last page URL, while loadBaseUrl and
 * postJs load without touching that record.
 */
package com.telvolio.webapp.browser.local;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.browser.download.LocalDownloadListener;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.MainHandler;
import com.telvolio.webapp.utils.AppUtils;

/**
 * 浏览器
 */
public class LocalBrowser extends WebView {

    /**
     * Field initializers run after the WebView super constructor returns, so getContext() is
     * already usable here even though the constructor has not yet assigned the context field.
     */
    public final ActivityResult activityResult = new ActivityResult(getContext());

    /**
     * Set by every constructor and read by the touch code for ViewConfiguration and AppConfig
     * lookups.
     */
    public Context context;


    /**
     * Holds the last non-empty URL given to loadUrl that does not contain "hideDiv()", or whatever
     * setmOriginalUrl stored; loadBaseUrl never changes it.
     */
    private String mOriginalUrl;
    private FrameLayout mVideo_fullView;
    public ValueCallback<Uri[]> mUploadCallback;
    public ValueCallback<Uri> mUploadMessage;

    public LocalBrowser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }


    /**
     * Filled in by initBrowser by casting the application context, so the host app's Application
     * must be a MainApplication or construction throws ClassCastException.
     */
    public MainApplication application = null;
    public LocalBrowserChromeClient localBrowserChromeClient;
    public LocalBrowserClient localBrowserClient;

    /**
     * Deletes the two named WebView databases and then passes numDays on to AppUtils; any
     * exception is printed and swallowed, so the caller gets no sign of failure.
     */
    public static void clearCacheFolder(final Context context, final int numDays) {
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");

            AppUtils.clearWebCache(context, numDays);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isTouchLink = false;
    public String touchLink;

    /**
     * The network type is read only at call time, so the chosen cache mode does not follow later
     * connectivity changes unless this is called again; every branch also turns on file access,
     * app cache and database storage.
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
     * Y position of the last ACTION_DOWN; MOVE and CANCEL distances are measured from it.
     */
    float touchDownY;
    /**
     * Latest vertical scroll offset, kept current by onScrollChanged.
     */
    public int top;
    int mPointerId;

    /**
     * Distance is current Y minus down Y, so a finger going from y=100 to y=160 reports 60, and an
     * upward drag reports a negative value; MOVE passes false and CANCEL passes true, while UP
     * reports nothing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                mPointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                float dist = event.getY() - touchDownY;
                final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(dist, false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                float cancelDist = event.getY() - touchDownY;
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(cancelDist, true);
                }
        }
        // A new listener is installed on every dispatched event, so any OnTouchListener set from
        // outside is replaced on the next touch; it runs before the WebView's own handling and
        // always returns false, so the page still gets every touch.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swipe navigation applies only when the config value is exactly "1"; any other
                // value leaves the touch to the page.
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
                        // A swipe counts only if horizontal travel beats vertical drift and
                        // swipeDistance, e.g. down at (100,200), up at (300,230) gives 200 > 30,
                        // so with swipeDistance 150 it goes back; rightward means back, leftward
                        // means forward.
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
        return super.dispatchTouchEvent(event);
    }

    /**
     * ACTION_DOWN position recorded by the swipe listener, truncated to int.
     */
    private int startX, startY;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        top = t;
    }

    /**
     * Overrides the tracked URL without loading anything.
     */
    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public LocalBrowserChromeClient getLocalBrowserChromeClient() {
        return localBrowserChromeClient;
    }


    public LocalBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LocalBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBrowser(context, attrs);
    }


    /**
     * Passes privateBrowsing through to WebView and otherwise initializes exactly like the other
     * constructors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LocalBrowser(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        this.context = context;
        initBrowser(context, attrs);
    }

    /**
     * Settings are applied first and the clients are created last; the chrome client receives
     * mVideo_fullView, which is still null during construction, so setVideoFullView supplies the
     * real view later.
     */
    public void initBrowser(Context context, AttributeSet attrs) {
        this.application = (MainApplication) context.getApplicationContext();
        WebSettings webSettings = getSettings();
        // Enable javascript
        webSettings.setJavaScriptEnabled(true);
        // Enable html body(or any other element) onload javascript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放

        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        // Enable remote debug mode (debuggable builds only)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Remove the interfaces the system injects on older versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

        // Before LOLLIPOP the CookieSyncManager singleton is created; from LOLLIPOP on,
        // third-party cookies are accepted for this view instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        // Picks the cache mode from the current network and turns on app cache and database
        // storage before the database path and size limit below are set.
        cacheControl(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath(getContext().getDir("database",
                Context.MODE_PRIVATE).getPath());
        // The app cache limit is given in bytes.
        webSettings.setAppCacheMaxSize(20971520L);
        webSettings.setGeolocationDatabasePath(getContext().getDir("database",
                Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //允许webView对文件的操作

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // The default string plus " bsl/1.0" is always set first; types "1" to "5" then append
        // extra tokens, e.g. type "2" with customUserAgent "Foo/1" gives "<default> bsl/1.0
        // Foo/1", while an empty custom value or any other type leaves the first string.
        String userAgent = webSettings.getUserAgentString() + " bsl/1.0";
        webSettings.setUserAgentString(userAgent);
        if (AppConfig.getInstance(context).userAgentType.equals("1")) {
            userAgent += " MicroMessenger/6.2 TBS/043305";
            webSettings.setUserAgentString(userAgent);
        } else if (AppConfig.getInstance(context).userAgentType.equals("2")) {
            String user = userAgent;
            String mUserAgent = AppConfig.getInstance(context).customUserAgent;
            if (!TextUtils.isEmpty(mUserAgent)) {
                user += " " + mUserAgent;
                webSettings.setUserAgentString(user);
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        }

        // The same WebView instance is handed to both clients, and the listener setters below rely
        // on these fields being set here.
        localBrowserClient = new LocalBrowserClient(this);
        this.setWebViewClient(localBrowserClient);
        localBrowserChromeClient = new LocalBrowserChromeClient(this, mVideo_fullView);
        this.setWebChromeClient(localBrowserChromeClient);
        this.setDownloadListener(new LocalDownloadListener(context));

    }

    /**
     * 设置全屏方案
     *
     * @param mVideo_fullView
     */
    public void setVideoFullView(FrameLayout mVideo_fullView) {
        this.mVideo_fullView = mVideo_fullView;
        this.localBrowserChromeClient.setVideoFullView(mVideo_fullView);
    }

    /**
     * 设置全屏回调监听器
     *
     * @param callback
     */
    public void setVideoFullViewCallback(LocalBrowserChromeClient.VideoFullScreenCallback callback) {
        this.localBrowserChromeClient.setVideoFullScreenCallback(callback);
    }

    /**
     * Loads without updating mOriginalUrl; postJs uses it on versions before KITKAT.
     */
    public void loadBaseUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * Loads first and then records the URL unless it is empty or contains "hideDiv()", so loads
     * carrying that call do not replace the tracked page URL.
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        if (!TextUtils.isEmpty(url) && !url.contains("hideDiv()")) {
            mOriginalUrl = url;
        }
    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    /**
     * 设置bridge
     */
    public void setBridge(Activity context, WebViewJavaScripteCallback callback) {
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
     *
     * @param webViewListener
     */
    public void setBrowserChromeClientListener(LocalChromeClientListener webViewListener) {
        if (localBrowserChromeClient != null) {
            localBrowserChromeClient.setLocalChromeClientListener(webViewListener);
            localBrowserClient.setLocalChromeClientListener(webViewListener);
        }
    }

    /**
     * 设置每一步骤事件
     *
     * @param browserClientListener
     */
    public void setBrowserLisetner(LocalBrowserClientListener browserClientListener) {
        if (localBrowserClient != null) {
            localBrowserClient.setLocalBrowserClientListener(browserClientListener);
        }
    }

    /**
     * Posts through MainHandler, so the script runs later on that handler's thread rather than
     * inline; from KITKAT on it is evaluated with no result callback, and below that it is loaded
     * as a URL through loadBaseUrl, which keeps it out of mOriginalUrl.
     */
    public void postJs(final String js) {
//注意调用的JS方法名要对应上
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(js, null);
                } else {
                    loadBaseUrl(js);
                }
            }
        });

    }


    /**
     * Holds one script-callable method, register, whose body is empty.
     */
    private final class JSInterface {

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void register(final String str) {
        }

    }
}
