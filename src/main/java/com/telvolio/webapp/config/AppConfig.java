/*
 * Holds every app setting as one shared object. XStream fills the non-transient fields from the
 * XML, then readResolve() gives any reference field left null the value a fresh instance would
 * have. init() then derives the title, icon map, offline tab paths, footer text and download
 * folder, and publishes them to GlobalState and Globals. getInstance() lazily builds a default
 * instance and runs init() on it, while setInstance() swaps in any object without running init().
 * Many flags and numbers are kept as strings such as "0", "1" or "0.8" and are not parsed here;
 * colours are ints through ColorConverter.
 */
package com.telvolio.webapp.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.global.Globals;
import com.telvolio.webapp.modes.GuideImages;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.ResourceUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's settings, read by XStream from assets/app_config.xml (root element "config", one element
 * per field). Fields marked transient are run-time state, not settings.
 */
@XStreamAlias("config")
public class AppConfig {

    /**
     * The one shared config: either the default object built by getInstance() or whatever
     * setInstance() last stored, including null.
     */
    private static AppConfig instance;

    // ---- app, servers, SDKs ----
    private String title;                          // app title; the app label when empty
    public String browserType = "0";               // "1" = Tencent X5, else the system WebView
    public String serverUrl;                       // base URL of the app's server API (ends with "/")
    public String filterIpUrl;                     // ad-filter host list (UpdateFilterIpService)
    public String adUrl;                           // splash ad description (DownloadAdveService)
    public boolean shareInstallEnabled;
    public boolean shareInstallFetchData;
    public boolean mtaEnabled;
    public boolean statEnabled;
    public boolean jLibraryEnabled;
    public boolean quickLoginEnabled;
    public boolean aiRecognitionEnabled;
    public boolean alibcEnabled;

    // ---- splash, ad, guide ----
    public boolean splashEnabled = true;
    public String splashDuration = "3";            // whole seconds
    public int splashTimeout = 5;                  // seconds to wait for the page, < 0 = 10
    public int splashMediaType = 1;                // 1 image, 2 video
    public boolean showSkipButton = true;
    public String splashLogoMode = "1";            // "0" ad at once, "1" after the countdown
    public String splashDismissProgress = "0.8";   // page progress (0-1) that ends the splash
    public boolean adEnabled;
    public boolean localAdEnabled;
    public String localAdImage = "";
    public boolean routeAfterAd = true;
    public boolean guideEnabled;
    public boolean guideEveryLaunch;
    public GuideImages guideImages;
    public int dialogAnimation;                    // ActivityTransition type, 0 = none
    public int transitionStyle;
    public boolean cacheClearEnabled;

    // ---- window and status bar ----
    public boolean fullScreen;
    public boolean loadingEnabled = true;
    public String navigationBarColor = "";
    /**
     * ColorConverter lets the XML give this as "#1E88E5" or "#FF1E88E5"; the int default
     * 0xFF1E88E5 is an opaque ARGB value.
     */
    @XStreamConverter(ColorConverter.class)
    public int themeColor = 0xFF1E88E5;
    @XStreamConverter(ColorConverter.class)
    public int statusBarColor = 0xFF1E88E5;
    @XStreamConverter(ColorConverter.class)
    public int barAlphaColor = 0xFF1E88E5;
    public int statusBarStyle;                     // 1 = dark status-bar icons
    public int statusBarMode = 1;                  // 0 = dark system nav-bar icons
    public String fullScreenLayout = "";
    public String immersiveStatusBar = "";

    // ---- nav bar ----
    public boolean navigationEnable = true;
    public String navigationVisible = "1";         // "0" hides it at start
    public boolean titleVisible = true;
    public String navTitleColor = "#FFFFFF";
    public String navTitleSize = "18";
    public boolean customNavStyle;
    public boolean navBackgroundEnabled = true;
    public int navBackgroundType;                  // 0 colour, else navBackgroundImage
    public String navBackgroundImage = "";
    @XStreamConverter(ColorConverter.class)
    public int navBackgroundColor = 0xFF1E88E5;
    /**
     * Transient and primitive, so it is never read from XML and XmlDefaults skips it; it stays 0
     * until other code assigns it.
     */
    public transient int navBarColorValue;
    public String navAlpha = "";                   // 0-255, empty = opaque layouts
    public String navBarAlpha = "1";               // 0-1
    public String navBarAlphaMode = "0";           // "1" = JS may not change it
    public boolean navBarJsControl = true;
    public String navLineColor = "#DDDDDD";
    public String navLineAlpha = "1";
    public String navLeftFunction = "-1";          // function code, "-1" none, "12" menu
    public String navLeftIcon = "";
    public String navRightFunction = "-1";
    public String navRightIcon = "";
    public String backIconName = "nav_back";
    public boolean hideNavOnScroll;

    // ---- tab bar, menus, drawer ----
    public LayoutConfig layoutConfig = new LayoutConfig();
    public boolean tabBarEnable = true;
    public String tabBarVisible = "1";
    public String tabBarAlpha = "1";
    public String tabBarAlphaMode = "0";
    public int tabBarBackgroundType;
    public String tabBarBackgroundImage = "";
    public boolean bottomMenuJsControl = true;
    public boolean hideTabOnScroll;
    public String dividerColor = "#DDDDDD";
    public boolean copyrightAllowed;
    public boolean copyrightShown;
    public String copyrightAlpha = "";
    public boolean altFlag;                        // offline tab pages when there is no network
    public boolean altHidden;                      // offline tab pages always
    public boolean drawerEnabled;
    public String drawerMode = "1";                // "0" scale, "1" slide, "2" none
    public String drawerLockMode = "0";            // "2" = swipe opens it
    public int drawerBackgroundRes;
    public boolean leftMenuJsControl = true;
    public boolean suspensionEnabled;
    public String suspensionPosition = "2";        // "1" left, "2" right
    public PartConfig partConfig;

    // ---- main screen behaviour ----
    public boolean jsEventEnabled = true;
    public boolean backEnabled = true;
    public String backMode = "0";
    public String quitMode = "1";                  // "0" dialog, "1" press back twice
    public boolean privacyStatementEnabled;
    public boolean privacyForced;
    public boolean appNumberEnable = true;
    public int appNumberLimit;                     // 0 = no limit
    public String qrCodeUrl = "";
    public String qrResultMode = "1";              // "0" page function qrResult, else open the result
    public String qrCallbackMethod = "0";          // set by JS: "0" answer the callback
    public String aboutUrl = "";
    public String functionArgument = "";
    public String customFunction = "";
    /**
     * Filled by init() with one entry per function code "-1" to "16". It is transient, so XML
     * never sets it; after XStream skips the constructor it is null until readResolve() copies in
     * an empty map.
     */
    public transient Map<String, Integer> functionIcons = new HashMap<>();

    // ---- page loading ----
    public String loadingStyle = "0";              // "0" progress bar, "1" dialog
    public boolean progressBarEnable = true;
    public boolean loadTimeoutEnable = true;
    public String loadTimeout70 = "10";
    public String loadTimeout100 = "20";
    public boolean refreshEnable = true;
    public int reloadOnBack;
    public boolean newWindowEnabled = true;
    public String userAgentType = "0";
    public String customUserAgent = "";
    public String swipeNavigation = "0";           // "1" = swipe goes back/forward
    public int swipeDistance = 200;
    public boolean videoJsEnable = true;
    public boolean x5VideoWindow;
    public String awakeBrowser = "";

    // ---- long press, uploads, downloads ----
    public boolean longClickDisable;
    public boolean saveImageEnable = true;
    public boolean copyImageUrlEnable = true;
    public boolean copyUrlEnable = true;
    public boolean openBrowserEnable = true;
    public boolean qrCodeEnable = true;
    public int uploadMode;                         // 0 system chooser, 1 the app's picker
    public boolean compressImage = true;
    public int compressQuality = 80;
    public transient ArrayList<String> selectedFiles = new ArrayList<>();
    public boolean downloadEnabled = true;
    public boolean pickDownloadPath;
    public boolean openFileAfterDownload = true;
    public String openFileMode = "0";              // "0" = open with another app
    public String x1 = "ic_launcher";              // download notification icon
    public boolean webBarVisible = true;

    // ---- JS bridge features ----
    public boolean orientationEnabled = true;
    public boolean brightnessEnabled = true;
    public boolean locationEnabled = true;
    public int locationMode = 1;                   // 1 = no location at start
    public boolean mapNavEnabled = true;
    public boolean deviceIdEnabled = true;
    public boolean phoneInfoEnabled = true;
    public boolean wifiSsidEnabled = true;
    public boolean netListenEnabled = true;
    public boolean shareEnabled = true;
    public boolean systemShareEnabled = true;
    public boolean screenshotEnabled = true;
    public boolean contactsEnabled = true;
    public boolean videoEnabled = true;
    public boolean audioBackstageEnabled = true;
    public boolean allowBackgroundAudio;
    public boolean fingerprintEnabled = true;
    public boolean stepEnabled = true;
    public boolean speechRecogEnabled = true;
    public boolean awakeBrowserEnabled = true;
    public boolean openAppEnabled = true;
    public boolean openAppControlLocked;
    public boolean payEnabled = true;
    public String wxMerchantId = "";
    public String wxApiKey = "";
    public String wxNotifyUrl = "";
    public boolean miniProgramEnabled = true;
    public boolean pushEnabled = true;
    public boolean pushTagEnabled = true;
    public String pushType = "1";                  // "1" JPush, "2" Mi, "3" Huawei
    public boolean hongbaoEnabled;

    // ---- run-time state ----
    public transient List<String> imageUrls = new ArrayList<>();
    public transient Map<String, String> preservedData = new HashMap<>();
    private transient String deviceIdCallback;
    private transient String description;
    private transient String charset;

    /**
     * Synchronized so two threads cannot both build and init an instance. Only the first caller's
     * context is used, and only its application context is kept, so no Activity is held by the
     * singleton.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
            instance.init(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Does not call init(). A config installed here needs init(context) to be called on it, or
     * GlobalState keeps the values of the previous instance. Passing null makes the next
     * getInstance() build and init a fresh default.
     */
    public static synchronized void setInstance(AppConfig config) {
        instance = config;
    }

    /**
     * Must run after the fields are loaded, because it reads title, aboutUrl and the tab items. It
     * overwrites shared GlobalState and Globals values, so it should run once per active config.
     */
    public void init(Context context) {
        // A null or empty title falls back to the application label from the manifest.
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        // placeholder icons of the nav buttons, by function code
        for (int code = -1; code <= 16; code++) {
            String icon = code == 0 ? "nav_share" : code == 6 ? "nav_back" : "nav_menu";
            functionIcons.put(String.valueOf(code), ResourceUtils.getDrawableId(context, icon));
        }
        // offline copies of the tab pages: a tab whose fallback is an asset page
        for (LayoutItem item : layoutConfig.getTabConfig().getItems()) {
            String elseUrl = item.getElseUrl();
            // Tabs with an empty url, no fallback, or a fallback that is not an asset page, such
            // as another http URL, get no entry.
            if (!TextUtils.isEmpty(item.getUrl()) && elseUrl != null && elseUrl.startsWith("file:///android_asset/")) {
                GlobalState.assetPaths.put(item.getUrl(), elseUrl.substring("file:///android_asset/".length()));
            }
        }
        // footer link (copyright) and the page of function code 13: the about page
        GlobalState.copyrightText = "\u00a9 " + title;
        GlobalState.copyrightUrl = aboutUrl;
        GlobalState.webTitle = title;
        GlobalState.webUrl = aboutUrl;
        Globals.hongbaoCopyright = GlobalState.copyrightText;
        // getExternalFilesDir returns null when external storage is unavailable, so the download
        // folder then falls back to a "download" directory under internal storage.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        GlobalState.downloadDir = (dir != null ? dir : new File(context.getFilesDir(), "download")).getAbsolutePath();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the live list, not a copy; callers add and remove URLs on the shared instance.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setDeviceIdCallback(String callback) {
        deviceIdCallback = callback;
    }

    /**
     * Null until setDeviceIdCallback() has been called.
     */
    public String getDeviceIdCallback() {
        return deviceIdCallback;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * XStream calls this after reading the object. fill() only replaces null references, so values
     * from the XML win. Returning this keeps the parsed object itself as the result.
     */
    private Object readResolve() {
        XmlDefaults.fill(this, new AppConfig());
        return this;
    }
}
