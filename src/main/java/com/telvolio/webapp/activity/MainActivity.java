/*
 * Hosts a web app inside a bottom tab bar, with a top navigation bar, an optional side drawer and
 * floating menu buttons, all built from the shared `config` object. `initView` inflates one of
 * four layouts and builds the bars, tabs and drawer. Each tab is a `ContainerFragment` whose
 * content is a `WebFragment`, and almost every feature reaches the current page through
 * `getWebFragment()` and `getCurrentFragment()`. Native results go back to the page as injected
 * JavaScript callbacks: permission grants, activity results, login, pay and quick-login
 * broadcasts, network changes and scan results. Numeric action codes from tabs, menus and page
 * requests all pass through `runMenuAction` or `WebFragment.getFunction`.
 */
package com.telvolio.webapp.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bun.miitmdid.core.JLibrary;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.WebViewUtils;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.NetChangeListeners;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.browser.local.LocalBrowserChromeClient;
import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.mt.StatServiceMt;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.component.qrcode.QRCodeComponent;
import com.telvolio.webapp.component.quicklogin.QuickLoginComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.dialog.LoginDialog;
import com.telvolio.webapp.dialog.PrivacyDialog;
import com.telvolio.webapp.eventbus.MainActivityHook;
import com.telvolio.webapp.fragment.ContainerFragment;
import com.telvolio.webapp.fragment.JsActionCallback;
import com.telvolio.webapp.fragment.LeftMenuFragment;
import com.telvolio.webapp.fragment.SplashFragment;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.manager.ActivityCollector;
import com.telvolio.webapp.helper.ShareHelper;
import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.modes.ContactModel;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.modes.MYResult;
import com.telvolio.webapp.modes.RecordModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.Threeparty;
import com.telvolio.webapp.service.VideoDownloadService;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.ActivityHelper;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ClickReporter;
import com.telvolio.webapp.utils.ContactHelper;
import com.telvolio.webapp.utils.FileDownloadUtils;
import com.telvolio.webapp.utils.JsActionUtils;
import com.telvolio.webapp.utils.JsonUtils;
import com.telvolio.webapp.utils.LogUtils;
import com.telvolio.webapp.utils.MainHandler;
import com.telvolio.webapp.utils.PageLoader;
import com.telvolio.webapp.utils.PermissionRequester;
import com.telvolio.webapp.utils.PrefsUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.ScreenshotUtils;
import com.telvolio.webapp.utils.SelectorUtils;
import com.telvolio.webapp.utils.ViewAnimUtils;
import com.telvolio.webapp.views.FloatMenuPopup;
import com.telvolio.webapp.views.MenuItemListener;
import com.telvolio.webapp.views.MenuPopupWindow;
import com.telvolio.webapp.views.MyDrawerLayout;
import com.telvolio.webapp.views.MyFragmentTabHost;
import com.telvolio.webapp.views.SharePopupWindow;
import com.telvolio.webapp.views.WebViewCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
        WebViewCallback,
        TabHost.OnTabChangeListener,
        LocalBrowserChromeClient.VideoFullScreenCallback,
        ChangeBottomMenuListener,
        PermissionListener,
        NetChangeListeners,
        MenuItemListener,
        LoginListener {
    /**
     * Local broadcast action for quick-login results; `PayReceiver` answers it by sending a phone
     * and code JSON to the page.
     */
    public static final String MY_ACTION = "com.telvolio.webapp.activity.MainActivity.MY";
    /**
     * Local broadcast action for payment results; `PayReceiver` forwards the intent's `code` extra
     * to the pending page callback.
     */
    public static final String PAY_ACTION = "com.telvolio.webapp.activity.MainActivity.PAY";

    /**
     * Name of the page function waiting for a pay or quick-login result. It is static, so any code
     * can set it before the broadcast arrives. `invokeJsCallback` clears it after posting, so each
     * value is answered at most once.
     */
    public static String jsCallbackMethod;
    public ImageView mLeftMenu;
    public TextView title;
    public ImageView share;
    public View barHeight;
    public View navLine;
    public MyFragmentTabHost mTabHost;
    /**
     * Tab bar height in pixels. `setupTabs` sets it from config and `onWindowFocusChanged`
     * overwrites it with the measured height. `controlBottomTabLayout` falls back to 58dp when it
     * is 0, which happens whenever the bar was collapsed at the last focus change.
     */
    public int tabHostHeight;
    public boolean startScreenshort;
    public ContentObserver contentObserver;
    /**
     * True while the page itself has hidden the tab bar through `controlBottomTabLayout` with
     * `isJs` set.
     */
    public boolean jsTabCallGone;
    public boolean jsNavCallGone;
    public MyDrawerLayout mDrawerLayout;
    public boolean isBarHeightVisiable = true;
    public TextView copyright;
    /**
     * When true, `controlBottomTabLayout` returns at once, so neither the page nor scrolling can
     * change the tab bar.
     */
    public boolean touchHide;
    /**
     * Action codes for the navigation buttons that override the config values. A click that finds
     * one empty copies the config value into it, so later clicks keep using that cached value.
     */
    public String dynamicLeftNavigation;
    public String dynamicRightNavigation;
    public RelativeLayout mNavigateLayout;
    private String leftNavigation;
    private String rightNavigation;
    /**
     * Time in milliseconds of the last back press that armed the double-press exit in
     * `handleBackPress`.
     */
    private long lastBackTime;
    private ContactHelper contactHelper;
    private WebFragment webFragment;
    private PageLoader pageLoader;
    private CustomDialog quitDialog;
    private MenuPopupWindow menuPopup;
    private LoginDialog loginDialog;
    /**
     * Number of configured tabs, passed to `SharePopupWindow` when a tab's sub-menu opens.
     */
    private int tabCount;
    private PayReceiver payReceiver = new PayReceiver();
    private SharePopupWindow tabMenuPopup;
    private ImageButton suspensionLeftButton;
    private ImageButton suspensionRightButton;
    private FloatMenuPopup floatMenuPopup;
    private MainActivityHook activityHook;
    private SystemDialogReceiver systemDialogReceiver;
    /**
     * Receives the install-channel info as a JSON object string and hands it to the page's
     * `getExternalInfo` callback. The info is first rewritten so that a `channel` key comes first.
     */
    private com.sh.sdk.shareinstall.listener.AppGetInfoListener shareInstallListener = new com.sh.sdk.shareinstall.listener.AppGetInfoListener() {
        @Override
        public void onGetInfoFinish(String info) {
            if (TextUtils.isEmpty(info)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(info);
                String channel = json.optString("channel");
                //把渠道字段插入到JSON开头
                StringBuilder builder = new StringBuilder(info);
                // `optString` yields "" when the key is absent. The insert at index 1 relies on
                // `info` starting with `{`. For example, `{"a":1}` becomes `{"channel":"","a":1}`,
                // and `{}` (length 0, so no comma) becomes `{"channel":""}`.
                builder.insert(1, "\"channel\":" + JSONObject.quote(channel) + (json.length() > 0 ? "," : ""));
                String all = "all = " + builder.toString();
                final String callback = JavaScriptUtils.geneciCallbackFunction("getExternalInfo", builder.toString());
                // the answer may come during onCreate: post once the tabs (and the tab's page) are attached
                mTabHost.post(new Runnable() {
                    @Override
                    public void run() {
                        JavaScriptUtils.postJsInWebView(MainActivity.this, getWebFragment().getBrowser(), callback);
                    }
                });
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void initView() {
        new ActivityHelper(this, true);

        SplashFragment splashFragment = new SplashFragment();
        splashFragment.show(getFragmentManager(), "splashFragment");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PAY_ACTION);
        intentFilter.addAction(MY_ACTION);
        // The receiver is registered with `LocalBroadcastManager`, so only broadcasts sent inside
        // this process reach it. `onDestroy` unregisters it the same way.
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, intentFilter);
        //全面屏设置
        setTheme(R.style.AppTheme);
        if (AppUtils.isValidString(config.navAlpha) && !AppUtils.isValidString(config.copyrightAlpha)) {
            setContentView(R.layout.activity_main_nav_alpha);
        } else if (!AppUtils.isValidString(config.navAlpha) && AppUtils.isValidString(config.copyrightAlpha)) {
            setContentView(R.layout.activity_main_tab_alpha);
        } else if (AppUtils.isValidString(config.copyrightAlpha) && AppUtils.isValidString(config.navAlpha)) {
            setContentView(R.layout.activity_main_full);
        } else {
            setContentView(R.layout.activity_main);
        }
        setupNavigateBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            barHeight = findViewById(R.id.barHeight);
            //设置状态栏为透明
            com.flyco.systembar.SystemBarHelper.immersiveStatusBar(this, 0f);
            // Both alpha strings must parse as floats, or this call throws. When both are below 1,
            // a second spacer twice the status bar height is shown; for example, a 72px status bar
            // gives a 144px spacer.
            if (Float.parseFloat(config.navLineAlpha) < 1 && Float.parseFloat(config.navBarAlpha) < 1) {
                View bar2 = findViewById(R.id.barHeight2);
                ViewGroup.LayoutParams params = bar2.getLayoutParams();
                params.height = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(this) * 2;
                bar2.setLayoutParams(params);
                bar2.setVisibility(View.VISIBLE);
            }
            barHeight.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = barHeight.getLayoutParams();
            params.height = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(this);
            barHeight.setLayoutParams(params);
            barHeight.setBackgroundColor(config.statusBarColor);
            // With a translucent navigation bar, the status spacer takes the bar's alpha colour
            // instead of the plain status bar colour, so the two blend together.
            if (config.navigationEnable && AppUtils.isValidString(config.navAlpha)) {
                barHeight.setBackgroundColor(AppUtils.applyAlpha(config.barAlphaColor, Integer.parseInt(config.navAlpha)));
            }
            com.flyco.systembar.SystemBarHelper.setHeightAndPadding(this, barHeight);
            if (config.statusBarStyle == 1) {
                AppUtils.setStatusBarDarkText(getWindow(), true);
            }
        } else {
            findViewById(R.id.barHeight).setVisibility(View.GONE);
        }
        setupSuspensionButtons();
        setupCopyright();
        setupTabHost();
        setupDrawer();
        pageLoader = new PageLoader(activityContext);
    }

    /**
     * Attaches the tab host to `R.id.realtabcontent`, builds the tabs, then selects the configured
     * default tab. The tabs must exist before `setCurrentTab`, which triggers `onTabChanged`. The
     * divider colour is parsed inside a try, so a bad colour string only leaves the layout's
     * default colour.
     */
    private void setupTabHost() {
        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setupWithFragments(this, getSupportFragmentManager(), R.id.realtabcontent);
        //去除分割线
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
        }
        setupTabs();
        if (config.layoutConfig.getTabConfig() != null) {
            mTabHost.setCurrentTab(config.layoutConfig.getTabConfig().getDefaultIndex());
        } else {
            mTabHost.setCurrentTab(0);
        }

        //设置底部分割线颜色
        try {
            findViewById(R.id.divide).setBackgroundColor(Color.parseColor(config.dividerColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the tab bar disabled the tabs are still created, so the single page still gets a
        // fragment, but the bar and its divider are hidden.
        if (!config.tabBarEnable) {
            mTabHost.setVisibility(View.GONE);
            findViewById(R.id.divide).setVisibility(View.GONE);
        }
    }

    private void setupCopyright() {
        if (config.copyrightAllowed && config.copyrightShown) {
            copyright = (TextView) findViewById(R.id.copyright);
            //设置版权背景透明度
            if (AppUtils.isValidString(config.copyrightAlpha)) {
                copyright.getBackground().setAlpha(Integer.parseInt(config.copyrightAlpha));
            }

            copyright.setVisibility(View.VISIBLE);
            copyright.setText(GlobalState.copyrightText);
            copyright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.putExtra("titleText", GlobalState.copyrightText);
                    intent.putExtra("url", GlobalState.copyrightUrl);
                    MainActivity.this.startActivity(intent);
                    new ActivityHelper(MainActivity.this, false);
                }
            });
        }
    }

    /**
     * Animates the content as the drawer slides. For mode "0" with the left drawer, at a slide
     * offset of 0.5: `in` = 0.5, the drawer scales to 0.85 at alpha 0.8, and the content scales to
     * 0.9 and shifts half the drawer's width. Fully open, the drawer is at 1.0 and the content at
     * 0.8. Mode "1" only shifts and fades, and mode "2" does nothing.
     */
    private void setupDrawerListener() {
        //侧滑监听事件
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                float in = 1 - slideOffset;
                float out = 0.8f + (1 - slideOffset) * 0.2f;
                View content = mDrawerLayout.getChildAt(0);
                if (config.drawerMode.equals("0")) {
                    if (drawerView.getTag().equals("LEFT")) {
                        // The browser is switched to a software layer while the drawer moves, and
                        // `onDrawerClosed` sets it back to `LAYER_TYPE_NONE`.
                        getWebFragment().setBrowserLayerType(View.LAYER_TYPE_SOFTWARE);
                        float leftScale = 1 - 0.3f * in;
                        com.nineoldandroids.view.ViewHelper.setScaleX(drawerView, leftScale);
                        com.nineoldandroids.view.ViewHelper.setScaleY(drawerView, leftScale);
                        com.nineoldandroids.view.ViewHelper.setScaleX(content, out);
                        com.nineoldandroids.view.ViewHelper.setScaleY(content, out);
                        com.nineoldandroids.view.ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - in));
                        com.nineoldandroids.view.ViewHelper.setTranslationX(content, drawerView.getMeasuredWidth() * (1 - in));
                        // A pivot at the left edge and vertical centre makes the content shrink
                        // toward the drawer side instead of toward its own centre.
                        com.nineoldandroids.view.ViewHelper.setPivotX(content, 0);
                        com.nineoldandroids.view.ViewHelper.setPivotY(content, content.getMeasuredHeight() / 2);
                        content.postInvalidate();
                    }
                } else if (config.drawerMode.equals("1")) {
                    //平移
                    com.nineoldandroids.view.ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - in));
                    com.nineoldandroids.view.ViewHelper.setTranslationX(content, drawerView.getMeasuredWidth() * (1 - in));
                    com.nineoldandroids.view.ViewHelper.setPivotX(content, 0);
                    com.nineoldandroids.view.ViewHelper.setPivotY(content, content.getMeasuredHeight() / 2);
                    content.invalidate();
                } else if (config.drawerMode.equals("2")) {
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getWebFragment().setBrowserLayerType(View.LAYER_TYPE_NONE);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        });
    }

    /**
     * Shows one floating button, only when suspension is enabled and items exist. Position "1"
     * uses the left button, "2" the right, and any other value shows neither. Both buttons are
     * handled in `onClick`, where they open a `FloatMenuPopup`.
     */
    private void setupSuspensionButtons() {
        if (!config.suspensionEnabled || config.layoutConfig.getSuspensionItems() == null || config.layoutConfig.getSuspensionItems().size() <= 0) {
            return;
        }
        if (config.suspensionPosition.equals("1")) {
            //左侧
            suspensionLeftButton = (ImageButton) findViewById(R.id.suspensionLeftBt);
            suspensionLeftButton.setVisibility(View.VISIBLE);
            suspensionLeftButton.setOnClickListener(this);
        } else if (config.suspensionPosition.equals("2")) {
            //右侧
            suspensionRightButton = (ImageButton) findViewById(R.id.suspensionRightBt);
            suspensionRightButton.setVisibility(View.VISIBLE);
            suspensionRightButton.setOnClickListener(this);
        }
    }

    /**
     * A transparent scrim keeps the content visible under the drawer for the slide animation. Only
     * lock mode "2" allows swiping; every other value keeps the drawer locked closed. That does
     * not stop `openLeftMenu`, which opens it in code. The left menu fragment and the slide
     * listener are only added when the drawer is enabled.
     */
    private void setupDrawer() {
        mDrawerLayout = (MyDrawerLayout) findViewById(R.id.id_drawerLayout);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);

        if (config.drawerLockMode.equals("2")) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        if (config.drawerEnabled) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.left_menu_content, new LeftMenuFragment());
            beginTransaction.commit();
            if (config.drawerBackgroundRes > 0) {
                mDrawerLayout.setBackgroundResource(config.drawerBackgroundRes);
            }
            if (config.drawerLockMode.equals("2")) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            setupDrawerListener();
        }
    }

    /**
     * 初始状态导航栏 显示
     */

    private void setupNavigateBar() {
        // Title colour and size are parsed from config before anything else and are not guarded,
        // so they must be valid colour and float strings. Only the nav-line colour and alpha
        // parsing below is caught.
        navLine = findViewById(R.id.navLine);
        title = (TextView) findViewById(R.id.navTitle);
        title.setTextColor(Color.parseColor(config.navTitleColor));
        title.setTextSize(Float.parseFloat(config.navTitleSize));
        if (!config.navigationEnable) {
            findViewById(R.id.navLayout).setVisibility(View.GONE);
            navLine.setVisibility(View.GONE);
        } else {
            try {
                navLine.setBackgroundColor(Color.parseColor(config.navLineColor));
                if (Float.parseFloat(config.navLineAlpha) < 1) {
                    navLine.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // `navigationVisible` "0" hides the bar at start while keeping it configured, so later
            // calls such as `onHideFull` can show it again.
            if (config.navigationVisible.equals("0")) {
                findViewById(R.id.navLayout).setVisibility(View.GONE);
            }
            //设置导航栏背景 纯色或图片
            mNavigateLayout = (RelativeLayout) findViewById(R.id.navLayout);
            if (config.navBackgroundType == 0) {
                mNavigateLayout.setBackgroundColor(config.navBackgroundColor);
            } else {
                mNavigateLayout.setBackgroundResource(ResourceUtils.getDrawableId(this, config.navBackgroundImage));
            }
            if (AppUtils.isValidString(config.navAlpha)) {
                mNavigateLayout.getBackground().setAlpha(Integer.parseInt(config.navAlpha));
            }
            //获取右侧按钮功能
            rightNavigation = config.navRightFunction;
            share = (ImageView) findViewById(R.id.share);
            share.setOnClickListener(this);
            // Button rule for both sides: "-1" hides the button, any other non-empty code shows it
            // with its config icon, and an empty code leaves the layout's own visibility.
            if (!TextUtils.isEmpty(rightNavigation) && "-1".equals(rightNavigation)) {
                share.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(rightNavigation)) {
                share.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(Integer.valueOf(ResourceUtils.getDrawableId(this, config.navRightIcon)))
                        .into(share);
            }
            //获取左侧按钮功能
            leftNavigation = config.navLeftFunction;
            mLeftMenu = (ImageView) findViewById(R.id.ivOpenLeft);
            mLeftMenu.setOnClickListener(this);
            if (!TextUtils.isEmpty(leftNavigation) && "-1".equals(leftNavigation)) {
                mLeftMenu.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(leftNavigation)) {
                Glide.with(this)
                        .load(Integer.valueOf(ResourceUtils.getDrawableId(this, config.navLeftIcon)))
                        .into(mLeftMenu);
                mLeftMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates one tab per configured item, tagged "tab0", "tab1" and so on. `onTabChanged` relies
     * on that tag form to find the item index. Item types decide the indicator: 1 shows icon and
     * text, 2 icon only, 3 text only. If every item is type 2, or every item is type 3,
     * `styleDefault` becomes 1 and the icon is hidden on text tabs.
     */
    private void setupTabs() {
        int imageAmount = 0;
        int textAmount = 0;
        int styleDefault = 0;
        if (config.tabBarEnable) {
            for (LayoutItem item : config.layoutConfig.getTabConfig().getItems()) {
                if (item.getType() == 3) {
                    imageAmount++;
                }
                if (item.getType() == 2) {
                    textAmount++;
                }
            }
            if (imageAmount == config.layoutConfig.getTabConfig().getItems().size()
                    || textAmount == config.layoutConfig.getTabConfig().getItems().size()) {
                styleDefault = 1;
            }
            tabCount = config.layoutConfig.getTabConfig().getItems().size();
            int tabHeight;
            try {
                // The configured height is in dp. A value that doesn't parse, or converts to 0 or
                // less, falls back to 45dp.
                tabHeight = AppUtils.dp2px(this, Integer.parseInt(config.layoutConfig.getTabConfig().getHeight()));
                if (tabHeight <= 0) {
                    tabHeight = AppUtils.dp2px(this, 45f);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                tabHeight = AppUtils.dp2px(this, 45f);
            }
            ViewGroup.LayoutParams layoutParams = mTabHost.getLayoutParams();
            layoutParams.height = tabHeight;
            tabHostHeight = tabHeight;
            mTabHost.setLayoutParams(layoutParams);
            mTabHost.requestLayout();
        }
        int start = Color.WHITE, end = Color.WHITE;
        try {
            start = Color.parseColor(config.layoutConfig.getTabConfig().getBgColorDefault());
            end = Color.parseColor(config.layoutConfig.getTabConfig().getBgColorSelect());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String fontSize = config.layoutConfig.getTabConfig().getFontSize();
        boolean isOffLineMode = false;//是否离线模式
        // Offline mode is on when `altHidden` is set, or when there is no network (type 0) and
        // `altFlag` is set. In that mode, tabs with a mapped asset load the bundled file instead.
        if ((AppUtils.getNetworkType(this) == 0 && config.altFlag && !config.altHidden) || config.altHidden) {
            isOffLineMode = true;
        }
        int index = 0;
        for (LayoutItem item : config.layoutConfig.getTabConfig().getItems()) {
            String tag = "tab" + index;
            TabHost.TabSpec tabSpec;
            tabSpec = mTabHost.newTabSpec(tag);
            View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
            if (config.tabBarEnable) {
                //设置背景
                view.setBackgroundDrawable(SelectorUtils.createSelector(start, end));
                if (AppUtils.isValidString(config.copyrightAlpha)) {
                    view.getBackground().setAlpha(Integer.parseInt(config.copyrightAlpha));
                }
                TextView tabTitle = (TextView) view.findViewById(R.id.tab_title);
                ImageView ivTabIcon = (ImageView) view.findViewById(R.id.ivTabIcon);
                if (!TextUtils.isEmpty(fontSize)) {
                    tabTitle.setTextSize(Integer.parseInt(fontSize));
                }
                if (item.getType() == 1 || item.getType() == 3) {
                    if (styleDefault != 0) {
                        ivTabIcon.setVisibility(View.GONE);
                    }
                    String tabTextDefaultColor = config.layoutConfig.getTabConfig().getTextColorDefault();
                    String tabTextSelectColor = config.layoutConfig.getTabConfig().getTextColorSelect();
                    tabTitle.setTextColor(SelectorUtils.createColorState(Color.parseColor(tabTextDefaultColor), Color.parseColor(tabTextSelectColor)));
                    tabTitle.setText(item.getTitle());
                }
                if (item.getType() == 1 || item.getType() == 2) {
                    // The icon side is half the tab height minus 10px. For example, 45dp at
                    // density 3 is 135px, and 135 / 2 - 10 = 57px, using integer division.
                    ivTabIcon.setLayoutParams(new LinearLayout.LayoutParams(tabHostHeight / 2 - 10, tabHostHeight / 2 - 10));
                    ivTabIcon.setImageDrawable(SelectorUtils.createSelector(this, item.getIconDefault(), item.getIconSelect()));
                    if (item.getType() == 2) {
                        tabTitle.setVisibility(View.GONE);
                    }
                    if (item.getType() == 2) {
                        ivTabIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                }
            }
            tabSpec.setIndicator(view);
            tabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            });

            Bundle args = new Bundle();
            // Only the default tab, or the single page when the tab bar is disabled, is marked for
            // loading on creation. The other tabs are expected to load when selected.
            args.putBoolean("isFirstLoad", index == config.layoutConfig.getTabConfig().getDefaultIndex() || !config.tabBarEnable);
            args.putString("titleText", item.getName());
            String url;
            //首页加载url
            if (index == config.layoutConfig.getTabConfig().getDefaultIndex()) {
                if (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().startsWith("http")) {
                    url = item.getUrl();
                } else {
                    url = item.getElseUrl();
                }
            } else {
                url = item.getUrl();
            }
            if (isOffLineMode && !TextUtils.isEmpty(GlobalState.assetPaths.get(url))) {//离线模式 指定tab设置为离线模式
                try {
                    // Opening the asset is only a check that it exists. On success, the tab URL in
                    // the shared config is rewritten to the asset path, so later tab selection and
                    // reselection use the offline page too.
                    InputStream inStream = getAssets().open(GlobalState.assetPaths.get(url));
                    if (inStream != null) {
                        inStream.close();
                        url = "file:///android_asset/" + GlobalState.assetPaths.get(url);
                        config.layoutConfig.getTabConfig().getItems().get(index).setUrl(url);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            args.putString("url", url);
            args.putInt("tab_index", index);
            args.putBoolean("is_tab", true);
            args.putBoolean("newFragment", false);
            // The tab host is given only the fragment class and its args; the instance made by
            // `newInstance()` serves only to supply that class.
            mTabHost.addTab(tabSpec, ContainerFragment.newInstance().getClass(), args);

            // A touch listener on each indicator lets action tabs run their command on touch-down
            // without switching tabs; see `TabTouchListener`.
            mTabHost.getTabWidget().getChildAt(index).setOnTouchListener(new TabTouchListener(index,item));
            ++index;
        }
    }

    /**
     * Shown when the phone-state permission can no longer be requested by the system dialog.
     * Cancel exits the app. The other button opens this app's settings page with request code
     * 1400, which `onActivityResutlForPermission` checks on return.
     */
    private void showPermissionDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setMessage("需要您开启手机信息权限，开启权限并不会侵犯您的个人隐私。");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                exitApp();
            }
        });
        dialog.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                MainActivity.this.startActivityForResult(intent, 1400);
            }
        });
        dialog.create().show();
    }

    /**
     * 广告点击上报
     */
    public void adClickReport(Threeparty advModel) {
        // Each click-tracking URL gets its own `ClickReporter`; a null or empty list reports
        // nothing.
        if (advModel.getCli_call() != null && advModel.getCli_call().size() > 0) {
            for (String url : advModel.getCli_call()) {
                ClickReporter reporter = new ClickReporter(this);
                reporter.report(url);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Reads the config through `AppConfig.getInstance` with the new context, because this runs
        // before `onCreate`. Any exception from `JLibrary.InitEntry` is only logged, so startup
        // continues.
        if (AppConfig.getInstance(this).jLibraryEnabled) {
            try {
                JLibrary.InitEntry(newBase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a page's request to restyle one tab and optionally select another. Only non-empty
     * fields are applied to the view; the name, URL, function and click event are also written
     * back into the shared config. A URL wins over a function, and setting a function clears the
     * URL. For example, `itemId` 1 with `selectId` -1 restyles tab 1 and stops before any
     * selection.
     */
    @Override
    public void changeBottomMenu(final BottomMenuItemModel model) {
        // Only the upper bound of `itemId` is checked here; it must also be 0 or more for
        // `getChildTabViewAt` to return a view.
        if (model.getItemId() > config.layoutConfig.getTabConfig().getItems().size() - 1) {
            return;
        }
        runOnUiThread(new Runnable() { // UI thread
            @Override
            public void run() {
                View view = mTabHost.getTabWidget().getChildTabViewAt(model.getItemId());

                ImageView ivTabIcon = (ImageView) view.findViewById(R.id.ivTabIcon);
                TextView tabTitle = (TextView) view.findViewById(R.id.tab_title);
                //图标处理
                if (!TextUtils.isEmpty(model.getImageDefault()) && !TextUtils.isEmpty(model.getImageSelect())) {
                    ivTabIcon.setLayoutParams(new LinearLayout.LayoutParams(mTabHost.getHeight() / 2 - 10, mTabHost.getHeight() / 2 - 10));
                    ivTabIcon.setImageDrawable(SelectorUtils.createSelector(MainActivity.this, model.getImageDefault(), model.getImageSelect()));
                }
                //文字
                if (!TextUtils.isEmpty(model.getTitle())) {
                    tabTitle.setText(model.getTitle());
                }
                //文字大小
                if (model.getFontSize() != -1) {
                    tabTitle.setTextSize(model.getFontSize());
                }
                //文字颜色加载
                if (!TextUtils.isEmpty(model.getColorDefault()) && !TextUtils.isEmpty(model.getColorSelect())) {
                    tabTitle.setTextColor(SelectorUtils.createColorState(Color.parseColor(model.getColorDefault()), Color.parseColor(model.getColorSelect())));
                }
                //显示类型
                if (!TextUtils.isEmpty(model.getStyle())) {
                    if (model.getStyle().equals("1")) {
                        ivTabIcon.setVisibility(View.VISIBLE);
                        tabTitle.setVisibility(View.VISIBLE);
                    } else if (model.getStyle().equals("2")) {
                        ivTabIcon.setVisibility(View.VISIBLE);
                        tabTitle.setVisibility(View.GONE);
                    } else if (model.getStyle().equals("3")) {
                        ivTabIcon.setVisibility(View.GONE);
                        tabTitle.setVisibility(View.VISIBLE);
                    }
                }
                //保存改变的数据
                if (!TextUtils.isEmpty(model.getName())) {
                    config.layoutConfig.getTabConfig().getItems().get(model.getItemId()).setName(model.getName());
                }
                if (!TextUtils.isEmpty(model.getUrl())) {
                    config.layoutConfig.getTabConfig().getItems().get(model.getItemId()).setUrl(model.getUrl());
                } else if (!TextUtils.isEmpty(model.getFunction())) {
                    config.layoutConfig.getTabConfig().getItems().get(model.getItemId()).setUrl("");
                    config.layoutConfig.getTabConfig().getItems().get(model.getItemId()).setFunction(model.getFunction());
                }
                if (!TextUtils.isEmpty(model.getClickEvent())) {
                    config.layoutConfig.getTabConfig().getItems().get(model.getItemId()).setClickEvent(model.getClickEvent());
                }
                //切换位置
                if (model.getSelectId() <= -1 || model.getSelectId() >= config.layoutConfig.getTabConfig().getItems().size()) {
                    return;
                }
                // If the target item has an action, selecting it runs the action, as
                // `TabTouchListener` does, instead of switching tabs. Action "11" runs the item's
                // URL as a script through `runMenuAction`.
                if (!TextUtils.isEmpty(config.layoutConfig.getTabConfig().getItems().get(model.getSelectId()).getAction())) {
                    LayoutItem selectedItem = config.layoutConfig.getTabConfig().getItems().get(model.getSelectId());
                    if (selectedItem.getAction().equals("11")) {
                        runMenuAction(selectedItem.getAction(), config.layoutConfig.getTabConfig().getItems().get(model.getSelectId()).getUrl());
                    } else {
                        switch (selectedItem.getAction()) {
                            case "0":
                                //分享
                                org.greenrobot.eventbus.EventBus.getDefault().post("share");
                                break;
                            case "1":
                                //扫一扫
                                org.greenrobot.eventbus.EventBus.getDefault().post("qrzxing");
                                break;
                            case "2":
                                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                                startActivity(intent);
                                break;
                            case "3":
                                //清除缓存
                                org.greenrobot.eventbus.EventBus.getDefault().post("clearCache");
                                break;
                            case "4":
                                //浏览器打开
                                openBrowser();
                                break;
                            case "5":
                                //前进
                                org.greenrobot.eventbus.EventBus.getDefault().post("goForward");
                                break;
                            case "6":
                                //后退
                                org.greenrobot.eventbus.EventBus.getDefault().post("goBack");
                                break;
                            case "7":
                                //刷新
                                org.greenrobot.eventbus.EventBus.getDefault().post("reload");
                                break;
                            case "8":
                                //退出
                                quit();
                                break;
                            case "9":
                                //打开侧滑
                                openLeftMenu();
                                break;
                            case "10":
                                //打开子菜单
                                View v = mTabHost.getTabWidget().getChildTabViewAt(model.getSelectId());
                                if (selectedItem.getChildren() != null && selectedItem.getChildren().size() > 0) {
                                    showTabMenu(v, selectedItem);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    //重新加载页面需要重新选择
                    if (!TextUtils.isEmpty(config.layoutConfig.getTabConfig().getItems().get(model.getSelectId()).getUrl())) {
                        mTabHost.setCurrentTab(model.getSelectId());
                        Fragment tabFragment = getCurrentFragment();
                        if (tabFragment != null &&
                                tabFragment instanceof JsActionCallback) {
                            ((JsActionCallback) tabFragment).onTabReselect(config.layoutConfig.getTabConfig().getItems().get(model.getSelectId()), model.getSelectId(), true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs after startup. It sets the navigation bar's light-icon flag from `statusBarMode` (0
     * sets it, 1 clears it), then shows the privacy dialog if needed, reports the open count once,
     * and starts `pageLoader` on the first tab's URL. `isAllow` defaults to "0" when it was never
     * stored, so the dialog appears on first run. Refusing writes "0" back and exits the whole
     * process.
     */
    public void checkUpdate(boolean forceCheck) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int vis = getWindow().getDecorView().getSystemUiVisibility();
            if (config.statusBarMode == 0) {
                getWindow().getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else if (config.statusBarMode == 1) {
                getWindow().getDecorView().setSystemUiVisibility(vis & (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
            }
        }
        //隐私
        String isAllow = (String) PrefsUtils.get(this, "isAllow", "0");
        if (config.privacyStatementEnabled && (config.privacyForced || forceCheck || isAllow.equals("0"))) {
            Dialog dialog = new PrivacyDialog(this, getResources().getString(R.string.privacy_statement_title),
                    getResources().getString(R.string.privacy_statement_content),
                    getResources().getString(R.string.privacy_statement_clause_left),
                    getResources().getString(R.string.privacy_statement_clause_right),
                    getResources().getString(R.string.privacy_statement_clause_url_left),
                    getResources().getString(R.string.privacy_statement_clause_url_right),
                    getResources().getString(R.string.privacy_statement_refuse),
                    getResources().getString(R.string.privacy_statement_sure),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openWebPage(getResources().getString(R.string.privacy_statement_clause_url_left));
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openWebPage(getResources().getString(R.string.privacy_statement_clause_url_right));
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PrefsUtils.put(MainActivity.this, "isAllow", "0");
                            exitApp();
                        }
                    },
                    null);
            dialog.show();
        }
        // The open count is only sent when the page has finished loading. Otherwise it waits:
        // `openAppNumber` sets `appNumberReported` itself, so it runs at most once per process.
        if (config.appNumberEnable  && !GlobalState.appNumberReported) {
            if (WebFragment.webLoadOk) {
                openAppNumber();
            }
        }
        pageLoader.load(config.layoutConfig.getTabConfig().getItems().get(0).getUrl());
    }

    /**
     * 关闭侧滑
     */
    public void closeLeftMenu() {
        if (config.drawerEnabled) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawers();
                    }
                });
            }
        }
    }

    /**
     * Shows or hides the bottom bar. Action "0" hides it, and only when it has a height. Any other
     * non-empty action shows it: snapping to full height when `visible` is false, animating when
     * true. An empty action toggles. For example, an empty action with the bar visible takes the
     * hide path through the three-argument `animateTabHeight` with the page's root view.
     */
    public void controlBottomTabLayout(final boolean visible, final String action, final boolean isJs) {
        if (tabHostHeight == 0) {
            tabHostHeight = AppUtils.dp2px(this, 58f);
        }

        if (touchHide) {
            return;
        }
        if (isJs) {
            // the page hid the tab bar ("0", or a toggle of a shown one): scrolling must not show it again
            jsTabCallGone = TextUtils.isEmpty(action) ? mTabHost.getVisibility() != View.GONE : "0".equals(action);
        }
        // The work is posted to the tab host, so it runs on the UI thread after layout and sees
        // current heights and visibility.
        mTabHost.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("0")) {
                        if (mTabHost.getHeight() > 0) {
                            ViewAnimUtils.animateTabHeight(mTabHost, getWebFragment().getRootView(), tabHostHeight);
                        }
                    } else {
                        if (!visible) {
                            ViewGroup.LayoutParams params = mTabHost.getLayoutParams();
                            params.height = tabHostHeight;
                            mTabHost.requestLayout();
                            mTabHost.setVisibility(View.VISIBLE);
                        } else {
                            if (mTabHost.getVisibility() == View.GONE || mTabHost.getHeight() <= 0) {
                                ViewAnimUtils.animateTabHeight(mTabHost, tabHostHeight);
                            }
                        }
                    }
                } else {
                    if (mTabHost.getVisibility() == View.GONE) {
                        if (!visible) {
                            ViewGroup.LayoutParams params = mTabHost.getLayoutParams();
                            params.height = tabHostHeight;
                            mTabHost.requestLayout();
                            mTabHost.setVisibility(View.VISIBLE);
                        } else {
                            ViewAnimUtils.animateTabHeight(mTabHost, tabHostHeight);
                        }
                    } else {
                        ViewAnimUtils.animateTabHeight(mTabHost, getWebFragment().getRootView(), tabHostHeight);
                    }
                }
            }
        });
    }

    /**
     * Reads the cached ad description from preferences, deletes the previous ad file named by
     * `old_name` from external cache, then fetches the new one. Videos go to
     * `VideoDownloadService`. Images are saved as `ad_name` + ".png` in external cache, or in
     * internal cache when external storage is unavailable. An empty preference does nothing.
     */
    public void downloadAd() {
        try {
            String adInfo = (String) PrefsUtils.get(this, "advObject", "");
            if (TextUtils.isEmpty(adInfo)) {
                return;
            }
            AdveMode adveMode = (AdveMode) JsonUtils.deserialize(adInfo);
            String oldName = adveMode.getDatas().getOld_name();
            if (!TextUtils.isEmpty(oldName) && getExternalCacheDir() != null) {
                File file = new File(getExternalCacheDir().getAbsolutePath() + File.separator + oldName);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (adveMode.getDatas().getIs_video() == 1) {
                VideoDownloadService.start(this, adveMode.getDatas().getAd_pic(), "");
            } else {
                String path = null;
                if (getExternalCacheDir() != null) {
                    path = getExternalCacheDir().getAbsolutePath();
                }
                if (path == null) {
                    path = getCacheDir().getAbsolutePath();
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                }
                String fileName = adveMode.getDatas().getAd_name() + ".png";
                FileDownloadUtils.downloadFile(this, adveMode.getDatas().getAd_pic(), fileName, path);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the selected tab's fragment by its "tabN" tag. It can be null before the tab host has
     * attached it.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    /**
     * Asks for the phone-state permission with request code 140. The stored
     * `permisson_phone_state` flag tells a first request apart from a permanent denial, since the
     * rationale check returns false in both. With the flag set and no rationale, the settings
     * dialog is shown instead.
     */
    public void getPermission() {
        if (ContextCompat.checkSelfPermission(
                this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            String permissionAllow = (String) PrefsUtils.get(this, "permisson_phone_state", "");
            if (!TextUtils.isEmpty(permissionAllow) && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.READ_PHONE_STATE")) {
                // "不再提示权限时的展示对话框"
                showPermissionDialog();
                return;
            } else if (TextUtils.isEmpty(permissionAllow)) {
                PrefsUtils.put(this, "permisson_phone_state", "1");
            }
            ActivityCompat.requestPermissions(this, new String[]{
                            "android.permission.READ_PHONE_STATE"
                    },
                    140);
        }
    }

    /**
     * Casts assume every tab fragment is a `ContainerFragment` whose content is a `WebFragment`.
     * Any other content throws `ClassCastException`.
     */
    public WebFragment getWebFragment() {
        return (WebFragment) ((ContainerFragment) getCurrentFragment()).getContentFragment();
    }

    @Override
    public void loginError(String message) {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    @Override
    public void loginSuccess(int type, String url, String callback, SHARE_MEDIA platform, String openId, Map<String, Object> data) {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        try {
            if (!TextUtils.isEmpty(url)) {
                StringBuilder builder = new StringBuilder(url);
                String trimmedUrl = url.trim();
                if (!url.contains("?")) {
                    builder.append("?");
                } else if (trimmedUrl.charAt(trimmedUrl.length() - 1) != '&') {
                    builder.append("&");
                }
                builder.append("platform");
                builder.append("=");
                builder.append(platform.toString());
                builder.append("&");
                builder.append("openid");
                builder.append("=");
                builder.append(openId);
                builder.append("&");
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    builder.append(entry.getKey());
                    builder.append("=");
                    builder.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                    builder.append("&");
                }
                if (AppUtils.useLocalBrowser(this)) {
                    getWebFragment().getLocalBrowser().loadUrl(builder.toString());
                } else {
                    getWebFragment().getX5Browser().loadUrl(builder.toString());
                }
            } else if (!TextUtils.isEmpty(callback)) {
                // The callback path adds `platform` and `openid` to the caller's own map before
                // serialising it with Gson.
                data.put("platform", platform.toString());
                data.put("openid", openId.toString());
                String script = JavaScriptUtils.geneciCallbackFunction(callback, new Gson().toJson(data));
                JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), script);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches results by request code, and order matters. Share, contact-pick, image and
     * system-share results are handled first. A contact-pick or image-pick result with null data
     * returns before the later steps. Returns from the settings screen, the hook and scan results
     * stop processing. Everything else goes on to the `WebFragment` and `WeiboComponent`.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10103 || requestCode == 10104 || requestCode == 11101) {
            TencentComponent.handleShareResult(this, requestCode, resultCode, data);
        }
        if (requestCode == 10124) {
            if (data == null) {
                return;
            }
            contactHelper = new ContactHelper(this);
            // 10124 is the contact picker started in `onGranted`. The picked contact is sent as
            // JSON to the callback stored in `GlobalState.contactPickCallback`.
            ContactModel contactModel = contactHelper.getContact(data);
            String json = gson.toJson(contactModel);
            String script = JavaScriptUtils.geneciCallbackFunction(GlobalState.contactPickCallback, json);
            JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), script);
        }
        if (requestCode == 10128) {
            if (data == null) {
                return;
            }
            // 10128 is the image chooser started in `onGranted`; the chosen image is handed to the
            // QR component with the configured QR URL.
            QRCodeComponent.image(this, data.getData(), config.qrCodeUrl);
        }
        if (requestCode == ShareHelper.REQUEST_SYSTEM_SHARE) {
            ShareHelper.onShareResult();
        }
        if (onActivityResutlForPermission(requestCode)) {
            return;
        }
        MainActivityHook hook = activityHook;
        if (hook != null && hook.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == QRCodeComponent.REQUEST_SCAN && data != null) {
            String callback = data.getStringExtra("callback");
            String result = data.getStringExtra("data");
            // 扫码结果
            if (GlobalState.scanType == 1) {
                if (config.qrResultMode.equals("0")) {
                    String script = "javascript:qrResult('" + escapeJsString(result) + "')";
                    JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), script);
                } else {
                    openResultUrl(result);
                }
            } else {
                if ("0".equals(config.qrCallbackMethod)) {
                    String script = "javascript:" + callback + "('" + escapeJsString(result) + "')";
                    JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), script);
                } else {
                    openResultUrl(result);
                }
                GlobalState.scanType = 1;
            }
            return;
        }
        webFragment = getWebFragment();
        WebFragment fragment = webFragment;
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        WeiboComponent.setLoginResult(requestCode, resultCode, data);
        // Clears the pending video URL after result code 2000 has been forwarded to the fragment
        // above.
        if (requestCode == 2000) {
            GlobalState.videoUrl = null;
        }
    }

    /**
     * Handles returns from settings screens opened for permissions. It returns true only when the
     * permission is now granted and its follow-up has run; otherwise it returns false and
     * `onActivityResult` keeps dispatching. Code 1400 sends the device ID to the page's callback,
     * 1200 retries the page load, and 1100 opens the QR camera on the main handler.
     */
    public boolean onActivityResutlForPermission(int requestCode) {
        boolean isSuccess = true;
        switch (requestCode) {
            case 1400:
                // 检测是否有读取手机信息的权限
                if (ContextCompat.checkSelfPermission(this,
                        "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                    String script
                            = "javascript:" + config.getDeviceIdCallback() + "('" + AppUtils.getDeviceId(this) + "')";
                    JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), script);
                    return isSuccess;
                }
                break;
            case 1200:
                // 检测是否有SD卡写权限
                if (ContextCompat.checkSelfPermission(this,
                        "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    pageLoader.retry();
                    return isSuccess;
                }
                break;
            case 1100:
                // 扫码权限
                if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                    MainHandler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            JsActionUtils.openCamera(MainActivity.this, config.qrCodeUrl);
                        }
                    });
                    return isSuccess;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Inside a tab, web history goes back first, and then the container's child back stack is
     * popped. At the tab's root, the page is told through `onBack()` when JS events are on. Back
     * mode "2" only goes back in web history and never exits. Mode "0" goes back in history when
     * online, otherwise uses the double-press exit. Any other mode always uses the double-press
     * exit. With `backEnabled` off, back at the root does nothing.
     */
    @Override
    public void onBackPressed() {
        if (getCurrentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            if (getWebFragment().canGoback()) {
                getWebFragment().goBack();
            } else {
                WebViewUtils.fpe = WebViewUtils.FragmentPopEvent.BACK_GESTURE;
                getCurrentFragment().getChildFragmentManager().popBackStack();
            }
            return;
        } else {
            if (config.jsEventEnabled) {
                getWebFragment().postJS("javascript:onBack();");//allow call js in onBack
            }
            if (config.backEnabled) {
                if (config.backMode.equals("2")) {
                    //返回上一层
                    if (getWebFragment().canGoback()) {
                        getWebFragment().goBack();
                    } else {
                        return;
                    }
                } else if (config.backMode.equals("0")) {
                    //双击退出
                    if (AppUtils.getNetworkType(this) != 0) {
                        if (getWebFragment().canGoback()) {
                            if (AppUtils.useLocalBrowser(MainActivity.this)) {
                                getWebFragment().getLocalBrowser().goBack();
                            } else {
                                getWebFragment().getX5Browser().goBack();
                            }
                        } else {
                            handleBackPress();
                        }
                    } else {
                        handleBackPress();
                    }
                } else {
                    handleBackPress();
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Handles the two navigation buttons and both floating buttons. Action code "12" opens a
        // drop-down menu: the left menu config for the left button, the right menu config for the
        // share button, shown only when that config has items. Any other code goes to
        // `WebFragment.getFunction`.
        switch (view.getId()) {
            case R.id.ivOpenLeft:
                //设置动态改变导航栏功能
                if (TextUtils.isEmpty(dynamicLeftNavigation)) {
                    if (TextUtils.isEmpty(config.navLeftFunction)) {
                        return;
                    }
                    dynamicLeftNavigation = config.navLeftFunction;
                }

                if (dynamicLeftNavigation.equals("12")) {
                    if (config.layoutConfig.getLeftMenuConfig() != null &&
                            config.layoutConfig.getLeftMenuConfig().getItems() != null &&
                            config.layoutConfig.getLeftMenuConfig().getItems().size() > 0) {
                        menuPopup = new MenuPopupWindow(this, config.layoutConfig.getLeftMenuConfig(), null);
                        menuPopup.showAsDropDown(view, 0, 5);
                    }
                } else {
                    getWebFragment().getFunction(dynamicLeftNavigation);
                }
                break;
            case R.id.share:
                //设置动态改变导航栏功能
                if (TextUtils.isEmpty(dynamicRightNavigation)) {
                    if (TextUtils.isEmpty(config.navRightFunction)) {
                        return;
                    }
                    dynamicRightNavigation = config.navRightFunction;
                }
                if (dynamicRightNavigation.equals("12")) {
                    if (config.layoutConfig.getRightMenuConfig() != null &&
                            config.layoutConfig.getRightMenuConfig().getItems() != null &&
                            config.layoutConfig.getRightMenuConfig().getItems().size() > 0) {
                        menuPopup = new MenuPopupWindow(this, null, config.layoutConfig.getRightMenuConfig());
                        menuPopup.showAsDropDown(view, 0, 5);
                    }
                } else {
                    getWebFragment().getFunction(dynamicRightNavigation);
                }
                break;
            case R.id.suspensionLeftBt:
            case R.id.suspensionRightBt:
                floatMenuPopup = new FloatMenuPopup(this, config.layoutConfig.getSuspensionItems());
                floatMenuPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Landscape goes fullscreen and sets the status spacer to one status-bar height. In portrait,
     * API above KITKAT sets it to twice the height; for example, 72px becomes 144px. Up to KITKAT,
     * portrait adds one height back only if landscape cleared `isBarHeightVisiable`, so rotating
     * twice doesn't grow it twice. The quit dialog re-lays itself out first if showing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.refreshLayout();
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                params.height = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(params);
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                isBarHeightVisiable = false;
                ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                params.height = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(params);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                params.height = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(this) * 2;
                barHeight.setLayoutParams(params);
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (!isBarHeightVisiable) {
                    isBarHeightVisiable = true;
                    ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                    params.height += com.flyco.systembar.SystemBarHelper.getStatusBarHeight(this);
                    barHeight.setLayoutParams(params);
                }
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hook is created here, before any result or permission callback can reach
        // `onActivityResult` or `onRequestPermissionsResult`, which both call it.
        activityHook = new MainActivityHook();
        activityHook.onCreateActivity(this);

        //推送
        PushComponent.initPush(this);
        if (config.quickLoginEnabled) {
            QuickLoginComponent.loginInit(this);
        }
        if (config.jsEventEnabled) {
            // Watches home and recent-apps presses only when JS events are enabled, so
            // `systemDialogReceiver` stays null otherwise and `onDestroy` checks for that.
            registerReceiver(systemDialogReceiver = new SystemDialogReceiver(),
                    new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));//监听home和多任务键
        }
        if (config.shareInstallEnabled) {
            com.sh.sdk.shareinstall.ShareInstall.getInstance()
                    .getInfo(getIntent(), shareInstallListener);
        }
        if (config.statEnabled) {
            StatServiceMt.statMtj(this);
        }
    }

    /**
     * Shows a denial tip for the contact request codes: 10121 and 10122 are read requests, 10125
     * is a write. Other denied codes are ignored here.
     */
    @Override
    public void onDenied(List<String> permissions, int reqCode) {
        if (reqCode == 10121 || reqCode == 10122) {
            PermissionRequester.showDeniedTip(this, "读取联系人", -1);
        } else if (reqCode == 10125) {
            PermissionRequester.showDeniedTip(this, "修改联系人", -1);
        }
    }

    /**
     * Releases in reverse of setup: hook, page loader, dialogs and popups, both receivers, then
     * the screenshot observer. The observer is unregistered only when `startScreenshort` was set,
     * and `systemDialogReceiver` only when it was registered.
     */
    @Override
    protected void onDestroy() {
        activityHook.onDestory();
        super.onDestroy();
        if (pageLoader != null) {
            pageLoader.release();
        }

        if (quitDialog != null) {
            quitDialog.dismiss();
            quitDialog = null;
        }
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        if (systemDialogReceiver != null) {
            unregisterReceiver(systemDialogReceiver);
        }
        if (startScreenshort) {
            if (contentObserver != null) {
                ScreenshotUtils.unregister(getContentResolver(), contentObserver);
                contentObserver = null;
            }
        }
    }

    /**
     * Runs the feature whose permission was just granted. 10121 opens the contact picker, whose
     * result 10124 is handled in `onActivityResult`. 10122 reads all contacts into a callback.
     * 10125 saves the contact in `GlobalState.contactAddJson` and reports "1" or "0". 10127 opens
     * an image chooser, whose result is 10128. The remaining codes start QR scanning, phone info
     * or speech recognition with `GlobalState.pendingCallback`.
     */
    @Override
    public void onGranted(int reqCode) {
        if (reqCode == 10121) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 10124);
        } else if (reqCode == 10122) {
            try {
                ContactHelper helper = new ContactHelper(this);
                String json = gson.toJson(helper.readAll());
                postJsCallback(GlobalState.contactReadCallback, json);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(MainActivity.this, "读取联系人失败");
            }
        } else if (reqCode == 10125) {
            if (TextUtils.isEmpty(GlobalState.contactAddJson)) {
                return;
            }


            AddContact model = new AddContact();
            try {
                model = gson.fromJson(GlobalState.contactAddJson, AddContact.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                AppUtils.showToast(MainActivity.this, "联系人信息有误");
                return;
            }
            ContactHelper helper = new ContactHelper(this);
            boolean result = helper.saveContact(model);
            if (TextUtils.isEmpty(GlobalState.contactAddCallback)) {
                return;
            }
            if (result) {
                postJsCallback(GlobalState.contactAddCallback, "1");
            } else {
                postJsCallback(GlobalState.contactAddCallback, "0");
            }
        } else if (reqCode == 10127) {
            if (AppUtils.usePickIntent()) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(Intent.createChooser(intent, ""), 10128);
            } else {
                Intent intent = new Intent();
                // Before KITKAT, `ACTION_GET_CONTENT` is used; from KITKAT on,
                // `ACTION_OPEN_DOCUMENT` with openable content. Both results arrive as 10128.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                }
                startActivityForResult(Intent.createChooser(intent, ""), 10128);
            }
        } else if (reqCode == 10133) {
            QRCodeComponent.open(this, config.qrCodeUrl);
        } else if (reqCode == 10131) {
            postJsCallback(GlobalState.pendingCallback, gson.toJson(AppUtils.getPhoneInfo(this)));
        } else if (reqCode == 10132) {
            new com.telvolio.webapp.component.ai.SpeechRecogComponent().startSpeechRecog(this, GlobalState.pendingCallback);
        }
    }

    /**
     * When full-screen video ends, the navigation bar is restored if navigation is enabled;
     * `onShowFull` hides it.
     */
    @Override
    public void onHideFull() {
        if (config.navigationEnable) {
            mNavigateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is reported to the page as `onTask()`, the same call a recent-apps press
        // makes, then handled normally.
        if (keyCode == KeyEvent.KEYCODE_MENU && config.jsEventEnabled) {
            getWebFragment().postJS("javascript:onTask();");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An empty `netChangeCallback` means no page has asked for network changes, so nothing is
     * sent. The network type string is passed as the argument.
     */
    @Override
    public void onNetType(String netType) {
        //监听网络变化
        if (!GlobalState.netChangeCallback.equals("")) {
            String callback = JavaScriptUtils.geneciCallbackFunction(GlobalState.netChangeCallback, netType);
            if (AppUtils.useLocalBrowser(this)) {
                JavaScriptUtils.postJsInWebView(this, getWebFragment().getLocalBrowser(), callback);
            } else {
                JavaScriptUtils.postJsInWebView(this, getWebFragment().getX5Browser(), callback);
            }

        }
    }

    /**
     * The intent that reopens this activity is checked both for a Weibo response and for
     * install-channel info, as `onCreate` does for the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WeiboComponent.handleWeiboResponse(MainActivity.this, intent);
        //获取渠道信息
        if (config.shareInstallEnabled) {
            com.sh.sdk.shareinstall.ShareInstall.getInstance()
                    .getInfo(intent, shareInstallListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.log("momo", "MainActivity onPause()");
    }

    /**
     * The hook gets the first chance and can consume the result. `PermissionRequester` then
     * handles the codes it issued. The switch covers requests made with raw codes: 0 answers the
     * page's pending permission request, 110 opens the QR camera, 120 retries the page load, 131
     * grants geolocation, and 140 sends the device ID.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Function run on the Hook
        if (activityHook.onActivityResutlForPermission(requestCode, permissions, grantResults)) {
            return;
        }

        new PermissionRequester().handleResult(requestCode, permissions, grantResults, this);
        switch (requestCode) {
            case 0:
                // the page's microphone request (LocalBrowserChromeClient.onPermissionRequest), granted or denied
                if (AppUtils.useLocalBrowser(this) && getWebFragment() != null) {
                    getWebFragment().getLocalBrowser().getLocalBrowserChromeClient().grantPermissionRequest();
                }
                break;
            case 110:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //扫码权限
                    if (AppUtils.useLocalBrowser(this)) {
                        getWebFragment().getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                JsActionUtils.openCamera(MainActivity.this, config.qrCodeUrl);
                            }
                        });
                    } else {
                        getWebFragment().getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                JsActionUtils.openCamera(MainActivity.this, config.qrCodeUrl);
                            }
                        });
                    }
                }
                break;
            case 120:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pageLoader.retry();
                }
                break;
            case 131:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (AppUtils.useLocalBrowser(this)) {
                        getWebFragment().getLocalBrowser().getLocalBrowserChromeClient().setGeoPermissionsCallback();
                    } else {
                        getWebFragment().getX5Browser().getX5BrowserChromeClient().setGeoPermissionsCallback();
                    }
                }
                break;

            // The script runs through the browser's own queue so it is built after the grant,
            // using the callback name from config.
            case 140:
                //获取手机信息 权限打开（请求被打断时结果为空）
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final String callback = config.getDeviceIdCallback();
                    if (AppUtils.useLocalBrowser(this)) {
                        getWebFragment().getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                String script
                                        = "javascript:" + callback + "('" + AppUtils.getDeviceId(MainActivity.this) + "')";
                                getWebFragment().getLocalBrowser().loadUrl(script);
                            }
                        });

                    } else {
                        getWebFragment().getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                String script
                                        = "javascript:" + callback + "('" + AppUtils.getDeviceId(MainActivity.this) + "')";
                                getWebFragment().getX5Browser().loadUrl(script);
                            }
                        });

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any login dialog still open is dismissed on return, including after coming back from a
     * third-party login screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    /**
     * Only the colour is used; the string must be a colour `Color.parseColor` accepts, or it
     * throws.
     */
    @Override
    public void onSetStateBarColor(String color, String keep, boolean isCommonSet) {
        int baseColor = Color.parseColor(color);
        barHeight.setBackgroundColor(baseColor);
    }

    @Override
    public void onShowFull() {
        if (config.navigationEnable) {
            mNavigateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Parses the index back out of the "tabN" tag: "tab3" gives 3. When that item has a URL or
     * fallback URL, its content fragment is told it was selected with the `false` flag.
     */
    @Override
    public void onTabChanged(String tabId) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof ContainerFragment) {
            Fragment contentFragment = ((ContainerFragment) currentFragment).getContentFragment();
            String tabIndex = tabId.replace("tab", "");
            if (!TextUtils.isEmpty(config.layoutConfig.getTabConfig().getItems().get(Integer.parseInt(tabIndex)).getUrl())
                    || !TextUtils.isEmpty(config.layoutConfig.getTabConfig().getItems().get(Integer.parseInt(tabIndex)).getElseUrl())) {
                ((JsActionCallback) contentFragment).onTabReselect(config.layoutConfig.getTabConfig().getItems().get(Integer.parseInt(tabIndex)), Integer.parseInt(tabIndex), false);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Stores the bar's measured height on every focus change, so a later show restores the
        // last measured size.
        tabHostHeight = mTabHost.getHeight();
    }

    /**
     * Counts app opens per day and sends the count to the page as `todayOpenAppNumber(n)`.
     * `appNumberLimit` 0 means no limit. With limit 3, a stored count of 2 from today becomes 3
     * and is reported; a count of 3 returns silently. A record from another day resets to 1 with
     * today's date, as does having no record.
     */
    public void openAppNumber() {
        int openNumber = 1;
        GlobalState.appNumberReported = true;
        RecordModel numberModel = (RecordModel) PrefsUtils.getPrefObject(this, "openAppNumber");
        if (numberModel != null) {
            int number = numberModel.getNumber();
            Date todayDate = new Date();
            int day = AppUtils.daysBetween(todayDate, numberModel.getDate());
            if (day == 0) { //同一天累加次数
                if (number >= config.appNumberLimit && config.appNumberLimit != 0) {
                    return;
                }
                openNumber = number + 1;
                numberModel.setNumber(openNumber);
            } else {
                numberModel.setNumber(1);
                numberModel.setDate(todayDate);
            }
        } else {
            numberModel = new RecordModel();
            numberModel.setDate(new Date());
            numberModel.setNumber(1);
        }
        if (openNumber <= config.appNumberLimit || config.appNumberLimit == 0) {
            PrefsUtils.setPrefObject(this, "openAppNumber", numberModel);
            String script = "javascript:todayOpenAppNumber(" + openNumber + ");";
            getWebFragment().postJS(script);
        }
    }

    /**
     * Asks the current `WebFragment` to open its page in another browser.
     */
    public void openBrowser() {
        getWebFragment().onAwakeOtherBrowser("");
    }

    /**
     * Opens the left drawer after the current event when the drawer is enabled. It ignores the
     * lock mode, so locked-closed drawers still open this way.
     */
    public void openLeftMenu() {
        if (config.drawerEnabled) {
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }
    }

    /**
     * Reads this package's requested permissions into a list. It returns early when there are none
     * and only logs a missing package.
     */
    public void permission() {
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = null;
            if (pi != null) {
                permissions = pi.requestedPermissions;
            }
            if (permissions == null || permissions.length <= 0) {
                return;
            }
            List<String> requestedPermissions = Arrays.asList(permissions);
            List<String> permissionsApp = new ArrayList<>();
            permissionsApp.addAll(requestedPermissions);
            String allPermission = "" + permissionsApp;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Quit mode "0" asks first with a dialog that is created once and reused. Any other mode exits
     * at once.
     */
    public void quit() {
        if ("0".equals(config.quitMode)) {
            if (quitDialog == null) {
                quitDialog = new CustomDialog(activityContext,
                        getResources().getString(R.string.quit_hint1),
                        getResources().getString(R.string.quit_cancel),
                        getResources().getString(R.string.quit_sure),
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitApp();
                            }
                        });
            }
            quitDialog.show();
        } else {
            exitApp();
        }
    }

    /**
     * A new dialog is made only when none is showing, so repeated requests don't stack dialogs.
     */
    public void showLoginDialog() {
        if (loginDialog == null || !loginDialog.isShowing()) {
            loginDialog = new LoginDialog(this);
            loginDialog.show();
        }
    }

    public void error(String url, Object state) {
    }

    /**
     * Builds the callback script and posts it to whichever browser is in use, local or X5.
     */
    private void postJsCallback(String callback, String callResult) {
        String script = JavaScriptUtils.geneciCallbackFunction(callback, callResult);
        if (AppUtils.useLocalBrowser(this)) {
            JavaScriptUtils.postJsInWebView(this, getWebFragment().getLocalBrowser(), script);
        } else {
            JavaScriptUtils.postJsInWebView(this, getWebFragment().getX5Browser(), script);
        }
    }

    /**
     * Clears the stored page orientation, finishes every activity tracked by `ActivityCollector`,
     * then ends the process with `System.exit(0)`.
     */
    private void exitApp() {
        PrefsUtils.remove(this, "js_orientation");
        ActivityCollector.getInstance().finishAll();
        System.exit(0);
    }

    // 转义后放入JS单引号字符串
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, `it's` becomes `it\'s`, and a newline becomes the two
        // characters `\n`.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onHideState(String state) {
    }

    @Override
    public void onJsTitleName(String titleText, String titleColor) {
    }

    /**
     * Both menu kinds dismiss their popup first, then run the item's action code with its value.
     */
    @Override
    public void menuItemClick(LayoutItem item) {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        runMenuAction(item.getAction(), item.getUrl());
    }

    @Override
    public void menuItemClick(FloatMenuItem item) {
        if (floatMenuPopup != null) {
            floatMenuPopup.dismiss();
        }
        runMenuAction(item.getBtnFunction(), item.getBtnJs());
    }

    /**
     * Only all-digit codes are run. Code "11" runs the value as a script. `tel:`, `sms` and
     * `mailto:` values are sent through `window.location.href`. `BSL.` and `javascript:` values
     * are wrapped in an immediately run function; inside it, `javascript:` parses as a statement
     * label, so `javascript:foo()` still calls `foo()`. Any other value is posted as is. Other
     * codes go to `getFunction`.
     */
    private void runMenuAction(String actionId, String actionValue) {
        if (!TextUtils.isEmpty(actionId) && Pattern.matches("\\d+", actionId)) {
            if (actionId.equals("11")) {
                String value = actionValue;
                if (!TextUtils.isEmpty(value)) {
                    if (value.startsWith("tel:") || value.startsWith("sms") || value.startsWith("mailto:")) {
                        getWebFragment().postJS("window.location.href = '" + value + "'");
                    } else if (value.startsWith("BSL.")) {
                        getWebFragment().postJS("javascript:(!function(){" + value + "}())");
                    } else if (value.startsWith("javascript:")) {
                        getWebFragment().postJS("javascript:(!function(){" + value + "}())");
                    } else {
                        getWebFragment().postJS(value);
                    }
                }
            } else {
                getWebFragment().getFunction(actionId);
            }
        }
    }

    /**
     * Posts the result to `jsCallbackMethod` as one single-quoted argument on the active browser's
     * queue, then clears the method name so a later broadcast can't call it again. Nothing happens
     * when no callback is pending.
     */
    private void invokeJsCallback(final String callParams) {
        if (TextUtils.isEmpty(jsCallbackMethod)) {
            return;
        } else {
            if (AppUtils.useLocalBrowser(this)) {
                getWebFragment().getLocalBrowser().post(new Runnable() {
                    @Override
                    public void run() {
                        String script = "javascript:" + jsCallbackMethod + "('" + callParams + "')";
                        getWebFragment().getLocalBrowser().postJs(script);
                        jsCallbackMethod = null;
                    }
                });
            } else {
                getWebFragment().getX5Browser().post(new Runnable() {
                    @Override
                    public void run() {
                        String script = "javascript:" + jsCallbackMethod + "('" + callParams + "')";
                        getWebFragment().getX5Browser().postJs(script);
                        jsCallbackMethod = null;
                    }
                });
            }
        }
    }

    /**
     * Exits on a second press within 2000ms, unless the page can still go back. For example, a
     * press at t=10000 with `lastBackTime` 0 arms the exit, and one at t=11500 (1500ms later)
     * calls `quit()`. The "press again" toast is shown only in quit mode "1".
     */
    private void handleBackPress() {
        if (getWebFragment().canGoback()) {
            getWebFragment().goBack();
        } else if (System.currentTimeMillis() - lastBackTime > 2000) {
            lastBackTime = System.currentTimeMillis();
            if ("1".equals(config.quitMode)) {
                if (!TextUtils.isEmpty(getResources().getString(R.string.quit_hint2))) {
                    AppUtils.showToast(MainActivity.this, getResources().getString(R.string.quit_hint2));
                } else {
                    AppUtils.showToast(MainActivity.this, "再按一次退出应用");
                }
            }
        } else {
            quit();
        }
    }

    /**
     * Results starting with "http" load in the current page; anything else is shown as text in a
     * dialog.
     */
    private void openResultUrl(String data) {
        if (data.startsWith("http")) {
            if (AppUtils.useLocalBrowser(this)) {
                getWebFragment().getLocalBrowser().loadUrl(data);
            } else {
                getWebFragment().getX5Browser().loadUrl(data);
            }
        } else {
            showResultText(this, data);
        }
    }

    /** 扫码结果不是链接时弹框显示（WebActivity、WebFragment 也用） */
    public static void showResultText(Context context, String data) {
        new CustomDialog(context, data, context.getString(R.string.qrcode_cancel), context.getString(R.string.qrcode_sure), null, null).show();
    }

    /**
     * Opens the tab's child items in a popup just below the tab view.
     */
    private void showTabMenu(View view, LayoutItem item) {
        tabMenuPopup = new SharePopupWindow(this, item.getChildren(), tabCount);
        if (tabMenuPopup != null) {
            tabMenuPopup.showAsDropDown(view, 0, 5);
        }
    }

    /**
     * Receives the local pay and quick-login broadcasts and answers the pending page callback. Any
     * login dialog is dismissed first, whatever the action.
     */
    class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loginDialog != null) {
                loginDialog.dismiss();
            }
            //JS 是否是Pay
            if (PAY_ACTION.equals(intent.getAction())) {
                String callParams;
                String code = intent.getStringExtra("code");
                if (AppUtils.useLocalBrowser(context)) {
                    callParams = "" + code;
                    invokeJsCallback(callParams);
                } else {
                    callParams = "" + code;
                    invokeJsCallback(callParams);
                }
            }
            else if (MY_ACTION.equals(intent.getAction())) {
                String result = intent.getStringExtra("result");
                // For quick login, a non-empty access token is exchanged for a phone number. If no
                // phone comes back, no callback is sent and the page keeps waiting. Without a
                // token, the phone is "". The page receives `{"phone":...,"code":...}`.
                MYResult myResult = gson.fromJson(result, MYResult.class);
                String accessToken = myResult.getAccess_token();
                String loginPhone = "";
                Map<String, Object> callResult = new HashMap<>();

                if (!TextUtils.isEmpty(accessToken)) {
                    loginPhone = QuickLoginComponent.getLoginPhone(accessToken);
                    if (TextUtils.isEmpty(loginPhone)) {
                        return;
                    }
                }
                callResult.put("phone", loginPhone);//手机号码
                callResult.put("code", myResult.getCode());

                String callParams = gson.toJson(callResult);
                if (AppUtils.useLocalBrowser(context)) {
                    invokeJsCallback(callParams);
                } else {
                    invokeJsCallback(callParams);
                }
            }
        }
    }

    /**
     * Converts home and recent-apps presses into `onHome()` and `onTask()` page calls, only once
     * the page has loaded. Other reasons, or a missing reason, are ignored.
     */
    class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && WebFragment.webLoadOk) {
                    if (reason.equals("homekey")) {
                        getWebFragment().postJS("javascript:onHome();");//allow call js in onHome
                    } else if (reason.equals("recentapps")) {
                        getWebFragment().postJS("javascript:onTask();");//allow call js in onTask
                    }
                }
            }
        }
    }

    // 点击事件监听器
    private class TabTouchListener implements View.OnTouchListener {

        private int tabIndex;
        private LayoutItem tabItem;

        private TabTouchListener(int tabIndex, LayoutItem tabItem) {

            this.tabIndex = tabIndex;
            this.tabItem = tabItem;
        }

        /**
         * Acts on touch-down. Returning true for a numeric action consumes the touch, so the tab
         * is not selected and only the action runs; "11" runs the item's URL as a script. Items
         * without an action return false, so the tab host selects them normally. Tabs whose URL
         * starts with "http" also get a reselect call first, which covers "https". Unknown numeric
         * codes fall through to false as well.
         */
        @Override
        public boolean onTouch( View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!TextUtils.isEmpty(tabItem.getAction()) && Pattern.matches("\\d+", tabItem.getAction())) {
                    if (tabItem.getAction().equals("11")) {
                        //执行js
                        runMenuAction(tabItem.getAction(), tabItem.getUrl());
                        return true;
                    } else {
                        switch (tabItem.getAction()) {
                            case "0":
                                //分享
                                org.greenrobot.eventbus.EventBus.getDefault().post("share");
                                return true;
                            case "1":
                                //扫一扫
                                org.greenrobot.eventbus.EventBus.getDefault().post("qrzxing");
                                return true;
                            case "2":
                                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                                startActivity(intent);
                                return true;
                            case "3":
                                //清除缓存
                                org.greenrobot.eventbus.EventBus.getDefault().post("clearCache");
                                return true;
                            case "4":
                                //浏览器打开
                                openBrowser();
                                return true;
                            case "5":
                                //前进
                                org.greenrobot.eventbus.EventBus.getDefault().post("goForward");
                                return true;
                            case "6":
                                //后退
                                org.greenrobot.eventbus.EventBus.getDefault().post("goBack");
                                return true;
                            case "7":
                                //刷新
                                org.greenrobot.eventbus.EventBus.getDefault().post("reload");
                                return true;
                            case "8":
                                //退出
                                quit();
                                return true;
                            case "9":
                                //打开侧滑
                                openLeftMenu();
                                return true;
                            case "10":
                                //打开子菜单
                                if (tabItem.getChildren() != null && tabItem.getChildren().size() > 0) {
                                    showTabMenu(v, tabItem);
                                }
                                return true;
                            default:
                                //未知指令
                                break;
                        }
                    }
                } else {
                    //重新加载页面需要重新选择
                    if (!TextUtils.isEmpty(tabItem.getUrl()) && (tabItem.getUrl().startsWith("http") || tabItem.getUrl().startsWith("https"))) {
                        getWebFragment().onTabReselect(tabItem, tabIndex, false);
                    }
                }
            }
            return false;
        }
    }

}
