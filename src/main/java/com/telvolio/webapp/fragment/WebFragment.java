/*
 * Hosts one web page inside the app's main activity, drives either the platform WebView or the X5
 * browser, and translates page events and JavaScript bridge calls into changes to the activity's
 * shared navigation bar, status bar, tab bar and drawer. Page loads flow from the browser
 * listeners: start arms a one-second timeout thread, progress callbacks re-apply per-URL part
 * configuration and inject scripts once per page, and ready or error callbacks settle the refresh,
 * loading and error views. Values a page sets with flag "1" are kept in the kept* fields and
 * re-applied by control and controlNav whenever configuration is re-run, for example after a
 * back-stack change. The fragment must be attached to MainActivity, because onAttach casts the
 * context and most methods write into that activity's views and public fields.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.jsyh.fingerpirnt.FingerprintHelper;
import com.jsyh.fingerpirnt.base.BaseFingerprint;
import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.WebViewUtils;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qrcode.QRCodeComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.dialog.UploadDialog;
import com.telvolio.webapp.eventbus.HookLifecycle;
import com.telvolio.webapp.eventbus.WebFragmentHook;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.PartItem;
import com.telvolio.webapp.utils.FileDownloadUtils;
import com.telvolio.webapp.utils.ImageUtils;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.CacheDirUtils;
import com.telvolio.webapp.utils.LogUtils;
import com.telvolio.webapp.utils.JsActionUtils;
import com.telvolio.webapp.utils.MainHandler;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.PrefsUtils;
import com.telvolio.webapp.utils.ScreenshotUtils;
import com.telvolio.webapp.utils.ViewAnimUtils;
import com.telvolio.webapp.views.SharePopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.utils.ImageCaptureManager;
import droidninja.filepicker.utils.Orientation;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.yokeyword.swipebackfragment.SwipeBackLayout;

/**
 * Fragment for one web page, either a bottom-tab root or a pushed page. It is both the listener
 * for browser events and the target of the page's JavaScript calls; the two browser paths
 * (localBrowser or x5Browser, chosen by isLocalWebview) run in parallel, and only the chosen one
 * is non-null after initWebview.
 */
public class WebFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        JsActionCallback, View.OnLongClickListener, WebJsToNativeCallback, OnRefreshListener, WebTouchLisetner,
        UploadDialog.WebActionListener, DialogInterface.OnCancelListener, ContainerFragment.TabFragmentListener {

    /**
     * Static, so one flag is shared by every WebFragment: each pageStarted clears it and the first
     * progress callback past the injection threshold sets it, which makes script injection run
     * once per page load.
     */
    public static boolean webLoadOk = false;

    private ViewStub mErrorStub;
    private SharePopupWindow popuWindow;
    private LocalBrowser localBrowser;
    public X5Browser x5Browser;
    private ProgressBar webProgress;
    /**
     * Title shown in the navigation bar when the tab configuration gives none; onCreate replaces
     * it with the "titleText" argument, which is null when that key is missing, and every reader
     * goes through TextUtils.isEmpty or setText.
     */
    private String titleText = "";
    /**
     * Position of this fragment's entry in the tab configuration list; initWebview, setTitleText
     * and onTabReselect index the tab items with it, so it must be within that list's size.
     */
    public int index;
    /**
     * True for a bottom-tab root: such a fragment returns its root view unwrapped and detaches it
     * from its parent in onDestroyView so the cached view can be re-added later.
     */
    public boolean isTab;
    private FingerprintHelper mFingerprintIdentify;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Seconds counted by LoadTimerThread and read there against loadingTime_70 and
     * loadingTime_100; volatile because start on the UI thread resets it while the timer thread
     * increments it.
     */
    private volatile int timer = 0;//加载超时计时器
    private int loadProgress = 0;//页面加载进度
    /**
     * Seconds used for both thresholds when the configuration leaves loadTimeout70 or
     * loadTimeout100 empty.
     */
    private int defautl_time = 20;//默认加载超时时长
    /**
     * With loadingTime_70 = 10 and loadingTime_100 = 30, a page stuck below 70% fails after 10
     * seconds, while one that passed 70% may keep loading until 30 seconds before the dialog
     * appears.
     */
    private int loadingTime_70, loadingTime_100;//加载超时时长，以进度70为间隔
    /**
     * Set from the arguments; while true, initWebview loads the passed url rather than the tab's
     * configured url, and onBackStackChanged skips restoring configuration once before clearing
     * it.
     */
    private boolean newFragment;
    /**
     * The timer thread currently in charge; replacing or nulling this field is what ends an older
     * thread's loop, since each thread runs only while the field still points at itself.
     */
    private volatile LoadTimerThread thread;

    /**
     * Last progress value shown in the progress bar; once it holds 100, the next progress callback
     * schedules the bar to hide and resets it to 0.
     */
    private int webProgressPer = 0;
    /**
     * True until the first page finishes or fails; while true, pageStarted does not show the
     * loading view.
     */
    private boolean isFirstLoad = true;
    /**
     * Set for loads the user started by pull-to-refresh or tab reselect so pageStarted skips the
     * loading view; pageReady clears it.
     */
    private boolean isPullRefreshAction;
    /**
     * True while the current URL matched an entry of mAppConfig.partConfig; control returns early
     * in that case so the defaults do not overwrite what setConfig applied for that part.
     */
    private boolean isPart = false;
    private MainActivity mMainActivity;
    /**
     * Kept page settings: a JavaScript call with flag "1" stores its value here, and
     * control/controlNav re-apply it instead of the configured default; an empty string means
     * nothing is kept.
     */
    private String keptRefresh = "", keptBottom = "", keptNavigate = "", keptNavAlpha = "";
    private String keptTabAlpha = "", keptLeftButtonFunction = "", keptLeftButtonImg = "";
    private String keptRightButtonFunction = "", keptRightButtonImg = "", keptNavbarColor = "", keptTabbarColor = "";
    private SmartRefreshLayout mRefreshLayout;
    private ImageCaptureManager imageCaptureManager;
    private WebFragmentHook hook;
    /**
     * URL for which setConfig last ran, so progress callbacks re-apply part configuration only
     * once per distinct URL.
     */
    private String rememberUrl = "";
    private int rootLayoutId;

    /**
     * Set by the error listeners; the platform browser's pageReady reads it to decide whether to
     * hide the error layout and show the page again, then clears it.
     */
    boolean webError = false;
    private LinearLayout errorLayout;

    private CustomDialog customDialog = null;
    /**
     * Created on the thread that constructs the fragment, so messages sent from LoadTimerThread
     * are handled there rather than on the timer thread.
     */
    private LoadMessageHandler mLoadhandler = new LoadMessageHandler();
    private ClassicsHeader header;
    private String leftBtnFunction, rightBtnFunction, url;
    /**
     * Uris returned to the page's file chooser; set to null when compressing a picked image fails,
     * which turns the whole selection into an error toast.
     */
    private Uri[] results;
    private List<ResolveInfo> browserList;

    /**
     * 定时线程（1s）
     */
    public class LoadTimerThread extends Thread {
        /**
         * Polls once per second: checks the current progress against the two thresholds, then
         * increments timer and sleeps, so timer counts elapsed seconds since start.
         */
        @Override
        public void run() {
            // Captured once so the loop can compare it with the shared thread field on every pass.
            Thread currentThread = Thread.currentThread();
            super.run();
            // The loop ends when TimingStop nulls the field or start installs a newer thread; an
            // interrupt only ends one sleep early and the loop continues.
            while (thread == currentThread) {
                // A fully loaded page stops the timer without showing anything.
                if (loadProgress == 100) {
                    TimingStop();
                } else if (loadProgress < 70 && timer >= loadingTime_70) {
                    TimingStop();
                    // Message 1 asks LoadMessageHandler to show the load-failure dialog; the same
                    // message is used for both thresholds.
                    mLoadhandler.sendEmptyMessage(1);
                } else if (loadProgress < 100 && timer >= loadingTime_100) {
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                }
                try {
                    // Incremented after the checks, so on the first pass timer is 0 and a
                    // threshold of 0 would fail the load immediately unless progress is already
                    // 100.
                    timer++;
                    Thread.sleep(1000);//间隔时间
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from each pageStarted when load timeouts are enabled; the new thread replaces any
     * running one, whose loop then exits on its next check.
     */
    private void start() {
        // a new page: the last page's progress (100) would stop the timer at its first check
        loadProgress = 0;
        timer = 0;
        // Assigned before start so the new thread sees itself as the owner on its first
        // comparison.
        thread = new LoadTimerThread();
        thread.start();
    }

    /**
     * Shows the load-failure dialog for message 1 from LoadTimerThread, but only after the splash
     * is dismissed and while the fragment is still added, since the dialog needs the context and
     * resources.
     */
    class LoadMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (GlobalState.splashDismissed) {
                    if (isAdded()) {
                        // The confirm button dismisses the dialog and reloads the current page
                        // through reload.
                        customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                                reload();
                            }
                        });
                        customDialog.showMessage(getResources().getString(R.string.load_fail_hint),
                                getResources().getString(R.string.load_fail_cancel), getResources().getString(R.string.load_fail_sure));
                    }
                }
                // A timed-out first load counts as finished, so later page starts may show the
                // loading view.
                if (isFirstLoad)
                    isFirstLoad = false;
            }
        }
    }

    /**
     * 停止计时加载该资源
     */
    private void TimingStop() {
        // Only the thread that owns the timer may clear it; see the following check for the case
        // of an older thread.
        if (thread != Thread.currentThread()) {
            return; // an earlier page's thread: the new page's timer is not its own
        }
        // Nulling thread makes the calling thread's loop condition false, so it exits after its
        // current sleep.
        timer = 0;
        thread = null;
    }

    /**
     * Main-thread handler for UI changes requested from other methods: what 0/1 show or hide the
     * activity's left menu button, 2/3 hide or show its share (right) button, and 6 carries the
     * result of requestFocusNodeHref; messages with obj set are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {

            } else {
                switch (msg.what) {
                    case 0:
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (((MainActivity) getActivity()).share != null) {
                            ((MainActivity) getActivity()).share.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (((MainActivity) getActivity()).share != null) {
                            ((MainActivity) getActivity()).share.setVisibility(View.VISIBLE);
                        }
                        break;
                    // WebView.requestFocusNodeHref fills the message data with the link under the
                    // finger as "url" and the image as "src", which onLongClick relies on for a
                    // linked image.
                    case 6:
                        //链接加图片
                        String url = (String) msg.getData().get("url");
                        String src = (String) msg.getData().get("src");
                        showWindow(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, src, url);
                        break;
                }
            }
        }
    };

    /**
     * Routes a decoded QR code: empty text shows a failure toast, web and payment links load in
     * the active browser, and anything else is shown as plain text by MainActivity.showResultText.
     */
    private void codeResult(String result) {
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(context, "二维码识别失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only "http" is tested as a prefix; the other three patterns match anywhere in the text.
        if (result.startsWith("http") || result.contains("alipay://") || result.contains("https://wx.tenpay.com/") || result.contains("weixin://")) {
            if (isLocalWebview()) {
                localBrowser.loadUrl(result);
            } else {
                x5Browser.loadUrl(result);
            }
        } else {
            //不是一个链接
            MainActivity.showResultText(getContext(), result);
        }
    }

    public static WebFragment newInstance() {
        return new WebFragment();
    }

    /**
     * Dismisses the splash once page progress reaches the configured fraction:
     * splashDismissProgress "0.6" gives 60, so progress 60 or more marks the page loaded and posts
     * a "dismiss" event.
     */
    private void comparisonProgress(int progress) {
        // An empty setting skips the check entirely; a non-numeric one makes parseFloat throw.
        if (!TextUtils.isEmpty(mAppConfig.splashDismissProgress) && Float.parseFloat(mAppConfig.splashDismissProgress) * 100 <= progress) {
            GlobalState.pageLoaded = true;
            // The event is posted on every qualifying progress callback until
            // GlobalState.splashDismissed becomes true.
            if (!GlobalState.splashDismissed) {
                EventBusMessage message = new EventBusMessage();
                message.event = "dismiss";
                EventBus.getDefault().post(message);
            }
        }
    }

    /**
     * Re-applies navigation and tab bar settings on the main thread; for each setting a kept value
     * from the page wins over the app configuration default, which is what lets a page's own
     * choices survive re-configuration.
     */
    private void controlNav() {
        //沉浸式状态栏和设置页面属性值
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                if (mAppConfig.navigationEnable) {
                    // The configured background color is an int, formatted as an eight-digit hex
                    // string because onSetStateBarColor parses a color string; 0xFF3366CC becomes
                    // "#FF3366CC".
                    if (TextUtils.isEmpty(keptNavbarColor)) {
                        onSetStateBarColor(String.format("#%08X", mAppConfig.navBackgroundColor), "0", false);
                    } else {
                        onSetStateBarColor(keptNavbarColor, "1", true);
                    }
                    mMainActivity.title.setTextColor(Color.parseColor(mAppConfig.navTitleColor));//标题文字颜色
                    //动态加载菜单
                    if (ResourceUtils.getDrawableId(getContext(), mAppConfig.navLeftIcon) > 0) {
                        // The left button is touched only when the activity has one and the
                        // configured icon resolves to a drawable.
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            if (TextUtils.isEmpty(keptLeftButtonFunction)) {
                                // A configured function of "-1" or an empty one hides the button.
                                if (!TextUtils.isEmpty(mAppConfig.navLeftFunction) && !mAppConfig.navLeftFunction.equals("-1")) {
                                    mMainActivity.mLeftMenu.setVisibility(View.VISIBLE);
                                    Glide.with(getActivity()).load(ResourceUtils.getDrawableId(getContext(), mAppConfig.navLeftIcon)).into(mMainActivity.mLeftMenu);
                                } else {
                                    mMainActivity.mLeftMenu.setVisibility(View.GONE);
                                }
                                // Also written to the activity so onResume can restore
                                // leftBtnFunction from it after switching tabs.
                                leftBtnFunction = mAppConfig.navLeftFunction;
                                //记录动态设置 用于切换TAB事件
                                mMainActivity.dynamicLeftNavigation = leftBtnFunction;
                            } else {
                                controlNavLeftMenu(keptLeftButtonFunction, keptLeftButtonImg, "1");
                            }
                        }
                    }
                    // Same rules as the left button, applied to the activity's share view used as
                    // the right button.
                    if (ResourceUtils.getDrawableId(getActivity(), mAppConfig.navRightIcon) > 0) {
                        if (((MainActivity) getActivity()).share != null) {
                            if (TextUtils.isEmpty(keptRightButtonFunction)) {
                                if (!TextUtils.isEmpty(mAppConfig.navRightFunction) && !mAppConfig.navRightFunction.equals("-1")) {
                                    mMainActivity.share.setVisibility(View.VISIBLE);
                                    Glide.with(getActivity()).load(ResourceUtils.getDrawableId(getActivity(), mAppConfig.navRightIcon)).into(mMainActivity.share);
                                } else {
                                    mMainActivity.share.setVisibility(View.GONE);
                                }
                                rightBtnFunction = mAppConfig.navRightFunction;
                                mMainActivity.dynamicRightNavigation = rightBtnFunction;
                            } else {
                                controlNavRightMenu(keptRightButtonFunction, keptRightButtonImg, "1");
                            }
                        }
                    }
                    //导航栏透明度
                    if (Float.parseFloat(mAppConfig.navBarAlpha) < 1.0f) {
                        // Runs only when the configured navigation alpha is below 1; a kept alpha
                        // from the page replaces the converted configuration value.
                        if (!TextUtils.isEmpty(keptNavAlpha)) {
                            onJsNavBarAlpha(keptNavAlpha, "1");
                        } else {
                            onJsNavBarAlpha(AppUtils.toAlphaValue(mAppConfig.navBarAlpha), "0");
                        }
                    }


                    //子页面导航栏默认显示隐藏
                    if (TextUtils.isEmpty(keptNavigate)) {
                        // Flag "0" here means the call does not overwrite keptNavigate.
                        controlNavigatorLayout(mAppConfig.navigationVisible, "0");
                    } else {
                        controlNavigatorLayout(keptNavigate, "1");
                    }
                }
                // Tab bar settings follow the same kept-versus-default rule as the navigation bar.
                if (mAppConfig.tabBarEnable) {
                    //底部工具栏颜色
                    if (TextUtils.isEmpty(keptTabbarColor)) {
                        onTabBarColor(mAppConfig.layoutConfig.getTabConfig().getBackgroundColor(), "0", false);
                    } else {
                        onTabBarColor(keptTabbarColor, "1", false);
                    }

                    //设置底部工具条透明度
                    if (Float.parseFloat(mAppConfig.tabBarAlpha) < 1.0f) {
                        if (!TextUtils.isEmpty(keptTabAlpha)) {
                            onJsTabbarAlpha(keptTabAlpha, "1", false);
                        } else {
                            onJsTabbarAlpha(AppUtils.toAlphaValue(mAppConfig.tabBarAlpha), "0", false);
                        }
                    }
                    //初始化底部工具栏
                    if (TextUtils.isEmpty(keptBottom)) {
                        // The kept string from a page's controlBottomTabLayout call, when present,
                        // replaces the configured visibility.
                        mMainActivity.controlBottomTabLayout(false, mAppConfig.tabBarVisible, false);//外部配置
                    } else {
                        mMainActivity.controlBottomTabLayout(false, keptBottom, false);//内部特殊配置
                    }
                }
            }
        });
    }

    /**
     * Applies default page styling: returns at once for a matched part, otherwise sets the divider
     * color and the refresh switch, then calls controlNav; setConfig calls it after every URL
     * check.
     */
    private void control() {
        // setConfig sets isPart before calling here, so a matched part's styling is left in place.
        if (isPart) return;
        //设置导航栏分割线颜色
        if (mMainActivity.navLine.getVisibility() == View.VISIBLE) {
            mMainActivity.navLine.setBackgroundColor(Color.parseColor(mAppConfig.navLineColor));
        }
        //页面刷新开关，可以在H5中通过js绑定开启
        if (TextUtils.isEmpty(keptRefresh)) {
            // A kept value from the page replaces the configured refresh switch.
            mRefreshLayout.setEnableRefresh(mAppConfig.refreshEnable);
        } else {
            onJsRefreshEnable(keptRefresh, "1");
        }

        //设置页面属性值
        controlNav();
    }

    /**
     * Wires the X5 browser: touch moves go to onTouchMoveWithCancel, page lifecycle events to the
     * listener below, progress and titles to the chrome listener, and long presses to onLongClick.
     */
    private void x5BrowserListener() {
        //设置html5事件监听
        x5Browser.setWebTouchLisetner(this);

        x5Browser.setBrowserLisetner(new X5BrowserClientListener() {
            @Override
            public void pageErrorListener(X5Browser webView, String url, final int errorCode) {
                // An error ends the load, so the first-load state, loading view and
                // pull-to-refresh spinner are all settled here.
                if (isFirstLoad)
                    isFirstLoad = false;
                if (loadingView != null)
                    loadingView.dismiss();
                mRefreshLayout.finishRefresh(true);
                x5Browser.setVisibility(View.GONE);

                webError = true;
                // A ViewStub can be inflated only once, so the inflated layout is kept in
                // errorLayout and only shown again on later errors.
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    // The reload button's click reaches onClick, which calls reloadWeb.
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView errorHint = (TextView) errorLayout.findViewById(R.id.error);
                TextView errorCodeText = (TextView) errorLayout.findViewById(R.id.errorCode);
                errorCodeText.setText(getResources().getString(R.string.error_code_text) + errorCode);
                // Network type 0 is treated as offline; that message replaces the link or timeout
                // text and the method returns.
                if (AppUtils.getNetworkType(getContext()) == 0) {
                    errorHint.setText(getResources().getString(R.string.error_network_text));
                    return;
                }
                if (errorCode == -7) {
                    //网络超时
                    errorHint.setText(getResources().getString(R.string.error_timed_out_text));
                } else {
                    errorHint.setText(getResources().getString(R.string.error_link_text));
                }
            }

            @Override
            public void pageReadyListener(X5Browser view, String url) {
                // Starts a fresh image list for the page; the script below reports each matching
                // image into it.
                mAppConfig.imageUrls = new ArrayList<>();
                // For every img whose class contains "bslImgClick", passes its src to readImageUrl
                // on the page's local_telvolio_obj bridge object, building the list onImageClick
                // searches.
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, " javascript:(function () {" +
                        "            var objs = document.getElementsByTagName('img');" +
                        "            for (var i = 0; i < objs.length; i++) {" +
                        "                var className = objs[i].getAttribute('class');" +
                        "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                        "                }" +
                        "            }" +
                        "        })()");
                // Adds a click handler to the same images that calls openImage on the bridge
                // object with the clicked src.
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, "javascript:(function () {" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for (var i = 0; i < objs.length; i++) {" +
                        "var className = objs[i].getAttribute('class');" +
                        "if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "objs[i].onclick=function(){ " +
                        "window.local_telvolio_obj.openImage(this.src);" +
                        "}" +
                        "} " +
                        "}" +
                        "}" +
                        ")()");
                //注入css代码
                if (isCssOpen())
                    JavaScriptUtils.injectCSSFile(getContext(), x5Browser, (String) PrefsUtils.get(context, "downloadcsspath", ""));
                // The first successful load ends the first-load state, so later page starts may
                // show the loading view.
                if (isFirstLoad) isFirstLoad = false;
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                // The loading view is dismissed only while the fragment is resumed; onResume
                // dismisses it anyway.
                if (loadingView != null && isResumed())
                    loadingView.dismiss();
            }

            @Override
            public void pageStartedListener(final X5Browser webView, String url, Bitmap favicon) {
                // Clearing the static flag re-arms the one-time script injection in the progress
                // listener for this new page.
                webLoadOk = false;
                // Offline: the refresh spinner is stopped and no timeout thread is started.
                if (AppUtils.getNetworkType(context) == 0) {
                    AppUtils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    // The loading view is used only for loading style "1", and never for
                    // pull-to-refresh, tab-reselect loads or the first load.
                    if (loadingView != null && !isPullRefreshAction && !TextUtils.isEmpty(mAppConfig.loadingStyle) &&
                            mAppConfig.loadingStyle.equals("1") && !isFirstLoad) {
                        loadingView.show();
                    }

                    if (mAppConfig.loadTimeoutEnable) {
                        start();
                    }
                }

                //重新加载
                if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                    // The X5 path hides the error layout when a new load starts; the platform path
                    // does it in pageReady instead.
                    errorLayout.setVisibility(View.GONE);
                    x5Browser.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void pageBeforeStartListeners(X5Browser view, String url) {

            }
        });
        x5Browser.setBrowserChromeClientListener(new X5ChromeClientListener() {
            @Override
            public void pageProgressListener(final X5Browser view, final int progress) {
                // Progress callbacks are where a URL change is noticed, so part configuration is
                // re-applied here once per new URL.
                if (!TextUtils.isEmpty(view.getUrl()) && !rememberUrl.equals(view.getUrl())) {
                    setConfig(view.getUrl());
                    rememberUrl = view.getUrl();
                }
                comparisonProgress(progress);
                // Runs once per page after progress reaches 90, because webLoadOk stays true until
                // the next pageStarted.
                if (view.getProgress() >= 90 && webLoadOk == false) {
                    webLoadOk = true;

                    // Injection is delayed by one second and skipped if the fragment has lost its
                    // context by then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() != null) {
                                //启动一码直接
                                if (mAppConfig.appNumberEnable && GlobalState.splashDismissed && !GlobalState.appNumberReported)
                                    mMainActivity.openAppNumber();
                                //注入JS
                                JavaScriptUtils.injectJSFile(getContext(), x5Browser, "plz.js");
                                // The downloaded script, when enabled, is injected after plz.js;
                                // the injectOk call is posted last so the page is told only after
                                // both injections.
                                if (isJssOpen())
                                    JavaScriptUtils.injectJSFile2(getContext(), x5Browser, (String) PrefsUtils.get(context,
                                            "downloadjspath", ""));

                                //注入结束!!
                                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, "javascript:(!function(){window.local_telvolio_obj.injectOk();}())");
                            }
                        }
                    }, 1000);
                    //视频播放设置
                    if (mAppConfig.videoJsEnable && !mAppConfig.x5VideoWindow)
                        JavaScriptUtils.postJsInWebView(context, x5Browser, JavaScriptUtils.videoJS);
                }
                // Stored for LoadTimerThread, which compares it with the two timeout thresholds
                // each second.
                loadProgress = progress;

                // Hiding uses the previous callback's value: after callbacks 40 then 100 the bar
                // shows 100, and the next callback schedules the hide 800 ms later and resets
                // webProgressPer to 0.
                if (webProgressPer == 100 && !TextUtils.isEmpty(mAppConfig.loadingStyle) && mAppConfig.loadingStyle.equals("0") &&
                        mAppConfig.progressBarEnable) {
                    view.postDelayed(new Runnable() {
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    // The bar is shown only for loading style "0" with the progress bar enabled.
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(mAppConfig.loadingStyle) && mAppConfig.loadingStyle.equals("0") &&
                            mAppConfig.progressBarEnable) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }

            @Override
            public void receivedTitleListener(X5Browser view, String title) {
                setNavTitle(title);
            }
        });
        // Long presses on the page are handled by onLongClick.
        x5Browser.setOnLongClickListener(this);
    }

    /**
     * Wires the platform browser the same way as x5BrowserListener, with three differences: the
     * error layout is cleared in pageReady, injection starts at progress 80 without a delay, and
     * the downloaded script is injected before plz.js.
     */
    private void localBrowserListener() {
        localBrowser.setWebTouchLisetner(this);
        localBrowser.setBrowserLisetner(new LocalBrowserClientListener() {
            @Override
            public void pageErrorListener(LocalBrowser view, String url, int errorCode) {
                if (isFirstLoad) isFirstLoad = false;
                if (loadingView != null) loadingView.dismiss();

                mRefreshLayout.finishRefresh(true);
                localBrowser.setVisibility(View.GONE);
                // Read by pageReady of the next load, which leaves the error layout visible if the
                // load that failed still reports ready.
                webError = true;

                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView errorHint = (TextView) errorLayout.findViewById(R.id.error);
                TextView errorCodeText = (TextView) errorLayout.findViewById(R.id.errorCode);
                errorCodeText.setText(getResources().getString(R.string.error_code_text) + errorCode);
                if (AppUtils.getNetworkType(getContext()) == 0) {
                    errorHint.setText(getResources().getString(R.string.error_network_text));
                    return;
                }
                if (errorCode == -7) {
                    //网络超时
                    errorHint.setText(getResources().getString(R.string.error_timed_out_text));
                } else {
                    errorHint.setText(getResources().getString(R.string.error_link_text));
                }
            }

            @Override
            public void pageReadyListener(LocalBrowser view, String url) {
                //清空数据
                mAppConfig.imageUrls = new ArrayList<>();
                // Same image collection and click scripts as the X5 path, so onImageClick sees the
                // same list for either browser.
                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, " javascript:(function () {" +
                        "            var objs = document.getElementsByTagName('img');" +
                        "            for (var i = 0; i < objs.length; i++) {" +
                        "                var className = objs[i].getAttribute('class');" +
                        "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                        "                }" +
                        "            }" +
                        "        })()");
                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, "javascript:(function () {" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for (var i = 0; i < objs.length; i++) {" +
                        "var className = objs[i].getAttribute('class');" +
                        "if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "objs[i].onclick=function(){ " +
                        "window.local_telvolio_obj.openImage(this.src);" +
                        "}" +
                        "} " +
                        "}" +
                        "}" +
                        ")()");
                // The stored CSS path comes from preferences under "downloadcsspath", defaulting
                // to an empty string.
                if (isCssOpen()) {
                    JavaScriptUtils.injectCSSFile(getContext(), localBrowser, (String)
                            PrefsUtils.get(context, "downloadcsspath", ""));
                }
                if (isFirstLoad) isFirstLoad = false;
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                if (loadingView != null && isResumed())
                    loadingView.dismiss();

                // A clean load hides the error layout and shows the browser again; after an error,
                // webError is cleared here so the following load can recover.
                if (!webError) {
                    if (errorLayout != null) errorLayout.setVisibility(View.GONE);
                    localBrowser.setVisibility(View.VISIBLE);
                }
                webError = false;
            }

            @Override
            public void pageStartedListener(LocalBrowser view, String url, Bitmap favicon) {
                // Same start handling as the X5 path except that the error layout is not touched
                // here.
                webLoadOk = false;
                if (AppUtils.getNetworkType(context) == 0) {
                    AppUtils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    if (loadingView != null && !isPullRefreshAction && !TextUtils.isEmpty(mAppConfig.loadingStyle) &&
                            mAppConfig.loadingStyle.equals("1") && !isFirstLoad) {
                        loadingView.show();
                    }
                    if (mAppConfig.loadTimeoutEnable) {
                        start();
                    }
                }
            }

            @Override
            public void pageBeforeStartListeners(LocalBrowser view, String url) {
            }
        });
        localBrowser.setBrowserChromeClientListener(new LocalChromeClientListener() {
            @Override
            public void pageProgressListener(final LocalBrowser view, final int progress) {
                if (!TextUtils.isEmpty(view.getUrl()) && !rememberUrl.equals(view.getUrl())) {
                    setConfig(view.getUrl());
                    rememberUrl = view.getUrl();
                }
                comparisonProgress(progress);
                // Threshold 80 for this browser, against 90 for X5; injection happens at once
                // rather than after a delay.
                if (view.getProgress() >= 80 && webLoadOk == false) {
                    webLoadOk = true;
                    if (getContext() != null) {
                        //启动一码直接
                        if (mAppConfig.appNumberEnable && GlobalState.splashDismissed && !GlobalState.appNumberReported)
                            mMainActivity.openAppNumber();
                        //注入JS
                        if (isJssOpen())
                            JavaScriptUtils.injectJSFile2(getContext(), localBrowser, (String) PrefsUtils
                                    .get(context, "downloadjspath",
                                            ""));
                        // plz.js follows the downloaded script on this path, the reverse of the X5
                        // order.
                        JavaScriptUtils.injectJSFile(getContext(), localBrowser, "plz.js");


                        // The page is told injection finished only after both scripts were posted.
                        JavaScriptUtils.postJsInWebView(getContext(), localBrowser, "javascript:(!function(){window.local_telvolio_obj.injectOk();}())");
                    }
                    //视频播放设置
                    if (mAppConfig.videoJsEnable)
                        JavaScriptUtils.postJsInWebView(context, localBrowser, JavaScriptUtils.videoJS);
                }
                loadProgress = progress;

                // Unlike the X5 path, the hide check here does not require progressBarEnable;
                // showing still does.
                if (webProgressPer == 100 && !TextUtils.isEmpty(mAppConfig.loadingStyle) && mAppConfig.loadingStyle.equals("0")) {
                    view.postDelayed(new Runnable() {
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(mAppConfig.loadingStyle) && mAppConfig.loadingStyle.equals("0") &&
                            mAppConfig.progressBarEnable) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }

            @Override
            public void receivedTitleListener(LocalBrowser view, String title) {
                setNavTitle(title);
            }
        });
        localBrowser.setOnLongClickListener(this);
    }

    /**
     * Receives page titles; a matched part keeps the title it set unless that title is empty, and
     * setTitleText may replace the page title with the tab's configured one.
     */
    private void setNavTitle(String title) {
        //设置导航栏标题
        if (mAppConfig.navigationEnable) {
            // 初次加载判断了 底部TAB配置的标题！
            String url = getUrl();
            // Outside a part every page title is taken; inside one only an empty titleText is
            // replaced.
            if (!isPart || TextUtils.isEmpty(titleText)) {
                titleText = title;
                setTitleText(url);//外部配置
            }
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // Hides the activity's title view when the configuration turns titles off.
        if (!mAppConfig.titleVisible)
            ((MainActivity) getActivity()).title.setVisibility(View.GONE);
    }

    /**
     * Finds the browser view of the inflated layout, connects bridge, JS callbacks and full-screen
     * video container, registers listeners, then loads the first URL; listeners are registered
     * before loadUrl so the first page's events are not missed.
     */
    private void initWebview(View view) {
        // Only one browser is initialised; the other field stays null, which the null checks in
        // the public helpers rely on.
        if (isLocalWebview()) {
            localBrowser = (LocalBrowser) view.findViewById(R.id.localBrowser);
            localBrowser.setBridge(getActivity(), this);
            localBrowser.setJsToNavite(getActivity(), this);
            // Returning false leaves the touch to the browser's own handling.
            localBrowser.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            localBrowser.setVerticalScrollBarEnabled(false);
            localBrowser.setVideoFullView((FrameLayout) getActivity().findViewById(R.id.frameLayout));
            // The activity receives callbacks when video enters or leaves full screen; only the
            // platform browser path sets this.
            localBrowser.setVideoFullViewCallback(mMainActivity);
            localBrowserListener();
            // Loads the tab's configured url when it is set, differs from the passed url, has no
            // elseUrl, and the fragment is not a new one; for tab url "a.html", argument "b.html"
            // and no elseUrl, "a.html" loads.
            if (!TextUtils.isEmpty(
                    mAppConfig.layoutConfig.getTabConfig().getItems().get(
                            index).getUrl()) && !mAppConfig.layoutConfig.getTabConfig().getItems().get(index).getUrl().equals
                    (url) && TextUtils.isEmpty(mAppConfig.layoutConfig.getTabConfig().getItems().get(index).getElseUrl()) && !newFragment) {
                //判断是否是OutLink 判断是否配置了elseUrl
                localBrowser.loadUrl(mAppConfig.layoutConfig.getTabConfig().getItems().get(index).getUrl());
            } else {
                localBrowser.loadUrl(url);
            }
        } else {
            x5Browser = (X5Browser) view.findViewById(R.id.browser);
            x5Browser.setVisibility(View.VISIBLE);
            x5Browser.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    LogUtils.debug("x5sssssssssssssssssssss");
                    return false;
                }
            });
            // Bridge and JS callback receivers are this fragment, so page calls arrive at the
            // JsActionCallback and WebJsToNativeCallback methods below.
            x5Browser.setBridge(getActivity(), this);
            x5Browser.setJsToNavite(getActivity(), this);
            x5Browser.getView().setVerticalScrollBarEnabled(false);

            x5Browser.setVideoFullView((FrameLayout) getActivity().findViewById(R.id.frameLayout));
            x5BrowserListener();
            // Same url choice as the platform browser branch.
            if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getTabConfig().getItems().get(index).getUrl()) && !mAppConfig.layoutConfig.getTabConfig().getItems().get(index).getUrl().equals
                    (url) && TextUtils.isEmpty(mAppConfig.layoutConfig.getTabConfig().getItems().get(index).getElseUrl()) && !newFragment) {
                //判断是否是OutLink 判断是否配置了elseUrl
                x5Browser.loadUrl(mAppConfig.layoutConfig.getTabConfig().getItems().get(index).getUrl());
            } else {
                x5Browser.loadUrl(url);
            }
            //视频播放设置
            if (mAppConfig.x5VideoWindow) {
                // Video parameters go to the X5 extension only when x5VideoWindow is on and a
                // chrome client exists; any failure is printed and ignored.
                Bundle data = new Bundle();
                data.putBoolean("standardFullScreen", false);
                data.putBoolean("supportLiteWnd", false);
                data.putInt("DefaultVideoScreen", 2);
                try {
                    if (x5Browser.getX5BrowserChromeClient() != null) {
                        x5Browser.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initView(View view) {
        // Empty timeout settings fall back to defautl_time; non-numeric ones make parseInt throw
        // here during view creation.
        if (TextUtils.isEmpty(mAppConfig.loadTimeout70)) {
            loadingTime_70 = defautl_time;
        } else {
            loadingTime_70 = Integer.parseInt(mAppConfig.loadTimeout70);
        }
        if (TextUtils.isEmpty(mAppConfig.loadTimeout100)) {
            loadingTime_100 = defautl_time;
        } else {
            loadingTime_100 = Integer.parseInt(mAppConfig.loadTimeout100);
        }

        // The error stub is inflated only when the first load error arrives.
        mErrorStub = (ViewStub) view.findViewById(R.id.vsErrorLayout);
        webProgress = (ProgressBar) view.findViewById(R.id.webProgress);
        webProgress.setMax(100);
        // The bar is hidden from the start when disabled; the progress listeners still check the
        // flag before showing it.
        if (!mAppConfig.progressBarEnable)
            webProgress.setVisibility(View.GONE);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);

        //给刷新布局顶部留出状态栏的高度
        if (AppUtils.isValidString(mAppConfig.immersiveStatusBar) && !AppUtils.isValidString(mAppConfig.fullScreenLayout)) {
            // The refresh layout gets top padding equal to the status bar when the status bar is
            // immersive and the layout is not full screen.
            int statusBarHeight = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(getContext());//状态栏高度
            int top = 0;
            //占用高度值
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below Lollipop the padding is doubled: a 24 px status bar gives 48 px.
                top = statusBarHeight * 2;
            } else {
                top = statusBarHeight;
            }
            // Only the top padding changes; the other three are kept from the layout.
            mRefreshLayout.setPadding(mRefreshLayout.getPaddingLeft(), top, mRefreshLayout
                    .getPaddingRight(), mRefreshLayout.getPaddingBottom());
            mRefreshLayout.requestLayout();
        }
        header = (ClassicsHeader) view.findViewById(R.id.header);
        // White accent color for the pull-to-refresh header.
        header.setAccentColor(Color.WHITE);
        mRefreshLayout.setEnableRefresh(mAppConfig.refreshEnable);
        mRefreshLayout.setOnRefreshListener(this); //刷新回调
        // The refresh listener is set before the browser starts loading, so a pull during the
        // first load reaches onRefresh.
        initWebview(view);
        // Location starts when enabled and the location mode is anything other than 1.
        if (mAppConfig.locationEnabled) {
            //APP开启了定位并且定位模式不是1时才开启定位
            if (mAppConfig.locationMode != 1) {
                hook.initLocation();
            }
        }
    }

    /**
     * Resumes the active browser, restores the left button's function from the activity's shared
     * value, registers the screenshot observer once, and gives back audio focus taken in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (loadingView != null)
            loadingView.dismiss();
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.onResume();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.onResume();
            }
        }
        // The activity's dynamicLeftNavigation is shared by all fragments, so the last one that
        // set it decides this fragment's left button after a tab switch.
        if (!TextUtils.isEmpty(((MainActivity) getActivity()).dynamicLeftNavigation)) {
            leftBtnFunction = ((MainActivity) getActivity()).dynamicLeftNavigation;
        }
        // The observer is registered only when screenshots are enabled and none exists yet, so
        // resuming several fragments does not stack observers.
        if (mMainActivity.startScreenshort && mMainActivity.contentObserver == null)
            mMainActivity.contentObserver = ScreenshotUtils.register(getActivity());
        // Releases the transient focus requested in onPause, letting page audio play again.
        if (audioManager != null && !mAppConfig.allowBackgroundAudio)
            audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Pauses the browser and stops any fingerprint scan, then, unless background audio is allowed,
     * requests transient audio focus before the fragment leaves the screen.
     */
    @Override
    public void onPause() {
        if (loadingView != null)
            loadingView.dismiss();
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.onPause();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.onPause();
            }
        }

        if (mFingerprintIdentify != null)
            mFingerprintIdentify.cancel();
        //申请音频焦点
        if (audioManager != null && !mAppConfig.allowBackgroundAudio) {
            // Up to 10 requests are made back to back, stopping at the first grant; a denied
            // request after all 10 attempts is left as is.
            int attempt = 0;
            while (attempt < 10) {
                int result = audioManager.requestAudioFocus(audioFocusListener,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,

                        // Request transient focus.
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                    break;
                attempt++;
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops location, cancels fingerprinting and destroys the active browser; super.onDestroy runs
     * first here, unlike onPause where it runs last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hook != null)
            hook.stopLocation();

        if (mFingerprintIdentify != null)
            mFingerprintIdentify.cancel();

        if (isLocalWebview()) {
            if (localBrowser != null)
                localBrowser.destroy();
        } else {
            if (x5Browser != null) {
                x5Browser.destroy();
            }
        }
    }

    /**
     * Undoes onCreateView: dismisses the loading view, tells the hook, and unregisters the
     * receiver registered there.
     */
    @Override
    public void onDestroyView() {
        if (loadingView != null)
            loadingView.dismiss();
        if (hook != null)
            hook.onDestory();
        // Every onCreateView registers a new receiver, so this unregister keeps one registration
        // per view lifetime.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
        // A tab fragment's root view is cached and reused; detaching it here lets onCreateView add
        // it to a new parent.
        if (isTab) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
    }

    /**
     * Handles the navigation bar buttons and the error layout's reload button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share:
                // The right and left buttons run whatever function code was last stored for them
                // by controlNav, setConfig or the control* methods.
                getFunction(rightBtnFunction);
                break;
            case R.id.reload://重新加载
                reloadWeb();
                break;
            case R.id.ivOpenLeft://左侧按钮
                getFunction(leftBtnFunction);
                break;

        }
    }

    /**
     * Reloads after a pull or the error button with cacheControl(false) called first; the platform
     * browser reloads by loading its current URL again and does nothing when that URL is empty.
     */
    private void reloadWeb() {
        if (isLocalWebview()) {
            localBrowser.cacheControl(false);
            if (!TextUtils.isEmpty(localBrowser.getUrl())) {
                localBrowser.loadUrl(localBrowser.getUrl());
            }
        } else {
            x5Browser.cacheControl(false);
            x5Browser.reload();
        }
    }

    /**
     * Opens the long-press sheet for images, links and linked images; returning true consumes the
     * press, returning false lets the browser handle other hit types.
     */
    @Override
    public boolean onLongClick(View v) {
        // Disabling long clicks consumes the event so no default handling follows.
        if (mAppConfig.longClickDisable)
            return true;
        if (isLocalWebview()) {
            WebView.HitTestResult result;
            result = localBrowser.getHitTestResult();//获取链接所在的位置等相关信息
            int type = result.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE) {
                showWindow(type, result.getExtra(), null);
                return true;
            } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                //链接加图片
                Message msg = handler.obtainMessage();
                // For a linked image the link is not in the hit result; requestFocusNodeHref
                // fetches it and delivers message 6 to handler, which calls showWindow.
                msg.what = 6;
                localBrowser.requestFocusNodeHref(msg);
                return true;
            } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                //链接
                showWindow(type, null, result.getExtra());
                return true;
            }
        } else {
            com.tencent.smtt.sdk.WebView.HitTestResult result
                    = x5Browser.getHitTestResult();//获取链接所在的位置等相关信息
            int type = result.getType();
            if (type == com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE) {
                showWindow(type, result.getExtra(), null);
                return true;
            } else if (type == com.tencent.smtt.sdk.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                //链接加图片
                Message msg = handler.obtainMessage();
                msg.what = 6;
                x5Browser.requestFocusNodeHref(msg);
                return true;
            } else if (type == com.tencent.smtt.sdk.WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                //链接
                showWindow(type, null, result.getExtra());
                return true;
            }
        }
        // Text and other hit types are not consumed.
        return false;
    }

    /**
     * 长按事件
     */
    private BottomSheetDialog bottomSheetDialog;

    /**
     * Builds a new bottom sheet for each long press; type selects which option groups show, and
     * every option also follows its own configuration switch.
     */
    private void showWindow(int type, final String src, final String url) {
        bottomSheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.longclick_dialog, null);
        bottomSheetDialog.setContentView(view);
        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            // An image with saving, image-URL copying and QR scanning all disabled returns before
            // the sheet is shown.
            if (!mAppConfig.saveImageEnable && !mAppConfig.copyImageUrlEnable && !mAppConfig.qrCodeEnable)
                return;
            if (!mAppConfig.qrCodeEnable) {
                view.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }
        }
        if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // A linked image needs at least one of five options enabled, otherwise nothing is
            // shown.
            if (!mAppConfig.saveImageEnable && !mAppConfig.copyImageUrlEnable && !mAppConfig.copyUrlEnable && !mAppConfig.openBrowserEnable && !mAppConfig.qrCodeEnable) {
                return;
            }
            view.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
            if (!mAppConfig.qrCodeEnable) {
                view.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }
        }
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            if (!mAppConfig.copyUrlEnable && !mAppConfig.openBrowserEnable)
                return;
            view.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
            // A plain link shows only the link group; type1 holds the image options.
            view.findViewById(R.id.type1).setVisibility(View.GONE);
        }

        // These four switches apply to every type, after the type-specific choices above.
        if (!mAppConfig.copyImageUrlEnable) {
            view.findViewById(R.id.copyImageUrl).setVisibility(View.GONE);
        }
        if (!mAppConfig.copyUrlEnable) {
            view.findViewById(R.id.copyUrl).setVisibility(View.GONE);
        }
        if (!mAppConfig.openBrowserEnable) {
            view.findViewById(R.id.openBrowser).setVisibility(View.GONE);
        }
        if (!mAppConfig.saveImageEnable) {
            view.findViewById(R.id.saveImage).setVisibility(View.GONE);
        }
        // One listener serves all six buttons and carries this press's link and image URLs.
        BottomSheetClickListener bottomSheetListener = new BottomSheetClickListener(url, src);

        view.findViewById(R.id.cancel).setOnClickListener(bottomSheetListener);
        view.findViewById(R.id.copyImageUrl).setOnClickListener(bottomSheetListener);
        view.findViewById(R.id.copyUrl).setOnClickListener(bottomSheetListener);
        view.findViewById(R.id.openBrowser).setOnClickListener(bottomSheetListener);
        view.findViewById(R.id.saveImage).setOnClickListener(bottomSheetListener);
        view.findViewById(R.id.qrCode).setOnClickListener(bottomSheetListener);

        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout sheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(sheet);
                // Opens the sheet fully expanded instead of at its peek height.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);//设置默认全屏
            }
        });
        // The dialog was created at the start of this method, so this shows it.
        if (bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
        else bottomSheetDialog.show();

    }

    /**
     * Handles the long-press sheet buttons; each action re-checks its configuration switch, and
     * every path that does not return early dismisses the sheet at the end.
     */
    class BottomSheetClickListener implements View.OnClickListener {
        String linkUrl, imageUrl;

        public BottomSheetClickListener(String url, String src) {
            linkUrl = url;
            imageUrl = src;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.copyImageUrl:
                    //复制图片链接
                    if (!mAppConfig.copyImageUrlEnable) {
                        // A disabled option shows a toast and returns without dismissing the
                        // sheet.
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AppUtils.copyToClipboard(context, imageUrl);
                    break;
                case R.id.copyUrl:
                    //复制链接
                    if (!mAppConfig.copyUrlEnable) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AppUtils.copyToClipboard(context, linkUrl);
                    break;
                case R.id.openBrowser:
                    //打开浏览器
                    if (!mAppConfig.openBrowserEnable) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Opens the link with ACTION_VIEW, letting the system choose the app.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(linkUrl));
                    startActivity(intent);
                    break;
                case R.id.saveImage:
                    //保存图片到本地
                    if (!mAppConfig.saveImageEnable) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The hook receives this listener and view before the permission check,
                    // together with the request codes passed to the check.
                    hook.setPendingClick(this, view);
                    if (PermissionUtils.checkStoragePermission(getActivity(), true, 121, 1210)) {
                        // A data URI is decoded and written to a file here; any other URL is
                        // downloaded.
                        if (imageUrl.contains("data:image/")) {
                            //保存base64图片
                            File appDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + context.getPackageName());
                            if (!appDir.exists()) {
                                appDir.mkdir();
                            }
                            try {
                                // The file path comes from CacheDirUtils.createImageFile; any
                                // failure in creating, decoding or notifying is printed and no
                                // toast appears.
                                String path = CacheDirUtils.createImageFile(imageUrl).getAbsolutePath();
                                AppUtils.saveBase64Image(imageUrl, path);
                                //通知系统相册刷新
                                ImageUtils.notifyGallery(context, path);
                                Toast.makeText(context, "已保存到手机相册!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Leaves the switch so the download below is not attempted for a data
                            // URI.
                            break;
                        }
                        // The download callback only acts on a non-empty path; onDownPath is
                        // ignored.
                        FileDownloadUtils.downloadFile(context, imageUrl, new FileDownloadUtils.DownloadCallback() {
                            @Override
                            public void onDownPath(final List<String> downPaths) {

                            }

                            @Override
                            public void onDownloaded(String downPath) {
                                if (!TextUtils.isEmpty(downPath)) {
                                    //通知系统相册刷新
                                    ImageUtils.notifyGallery(context, downPath);
                                    Toast.makeText(context, "已保存到手机相册!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    break;
                case R.id.qrCode:
                    //识别图中二维码
                    hook.setPendingClick(this, view);
                    if (PermissionUtils.checkStoragePermission(getActivity(), true,
                            122, 1220)) {
                        QRCodeComponent.image(getActivity(), imageUrl, null);
                    }
                    break;
            }
            // Cancel and every completed action end here.
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Pull-to-refresh: offline stops the spinner at once; otherwise the reload is marked as a pull
     * so pageStarted does not show the loading view, and pageReady or pageError stops the spinner.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (AppUtils.getNetworkType(context) == 0) {
            AppUtils.showToast(context, "暂无网络");
            mRefreshLayout.finishRefresh(true);
        } else {
            isPullRefreshAction = true;
            reloadWeb();
        }
    }

    /**
     * The hook gets the first chance at every result; the photo picker and camera results go back
     * to the page's file chooser, and other codes go to the active browser's activityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hook != null && hook.onActivityResult(requestCode, resultCode, data))
            return;
        switch (requestCode) {
            // Picked files arrive as paths under "SELECTED_PHOTOS" and are converted to Uris in
            // the same order.
            case FilePickerBuilder.REQUEST_CODE_PHOTO://选择照片
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    this.results = new Uri[photoPaths.size()];
                    for (int i = 0; i < photoPaths.size(); i++) {
                        // Videos are never compressed; images are compressed when configured, at
                        // compressQuality.
                        if (AppUtils.isVideo(photoPaths.get(i))) {
                            this.results[i] = AppUtils.getUri(getContext(), photoPaths.get(i), false);
                        } else {
                            if (mAppConfig.compressImage) {
                                try {
                                    File compressedFile = ImageUtils.compressImage(getContext(), mAppConfig.compressQuality, photoPaths.get(i));
                                    this.results[i] = AppUtils.getUri(getContext(), compressedFile.getAbsolutePath(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // One failed compression drops the whole selection and stops
                                    // the loop.
                                    this.results = null;
                                    break;
                                }
                            } else {
                                this.results[i] = AppUtils.getUri(getContext(), photoPaths.get(i), true);
                            }
                        }
                    }
                    // A null array means compression failed, which shows a toast instead of
                    // uploading.
                    if (this.results == null) {
                        AppUtils.showToast(getContext(), "上传的图片有误");
                    } else {
                        uploadImageOk(this.results);
                    }
                } else {
                    //用户取消选择了
                    uploadCance();
                }
                break;
            // 257 is the request code onUploadClick uses for the camera intent.
            case 257://拍照
                if (resultCode == Activity.RESULT_OK) {
                    // imageCaptureManager, created in onActivityCreated, remembers where the
                    // camera wrote the photo.
                    String capturePath = imageCaptureManager.getCurrentPhotoPath();
                    Uri imageUri;
                    if (mAppConfig.compressImage) {
                        File compressedFile = ImageUtils.compressImage(getContext(), mAppConfig.compressQuality, capturePath);
                        imageUri = AppUtils.getUri(getContext(), compressedFile.getAbsolutePath(), true);
                    } else {
                        imageUri = AppUtils.getUri(getContext(), capturePath, true);
                    }
                    this.results = new Uri[]{imageUri};

                    if (this.results == null) {
                        AppUtils.showToast(getContext(), "上传的图片有误");
                    } else {
                        uploadImageOk(this.results);
                    }
                } else {
                    uploadCance();
                }
                break;
            // Results not handled above go to the browser's pending activityResult, when it has
            // one.
            default:
                if (isLocalWebview()) {
                    ActivityResult activityResult = localBrowser.activityResult;
                    if (activityResult != null) {
                        activityResult.run(requestCode, resultCode, data);
                    }
                } else {
                    ActivityResult activityResult = x5Browser.activityResult;
                    if (activityResult != null) {
                        activityResult.run(requestCode, resultCode, data);
                    }
                }
                break;
        }
    }

    /**
     * 设置页面标题名
     */
    @Override
    public void onJsTitleName(String title, String textColor) {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(title)) {
                    mMainActivity.title.setText(title);
                }
                if (AppUtils.isValidColor(textColor)) {
                    int color = Color.parseColor(textColor);
                    ((MainActivity) getActivity()).title.setTextColor(color);
                }
            }
        });
    }

    /**
     * 开启或者关闭页面刷新
     */
    @Override
    public void onJsRefreshEnable(String enable, String flag) {
        // Flag "1" keeps the value so control re-applies it; flag "0", used by setConfig, only
        // applies it now.
        if ("1".equals(flag)) {
            keptRefresh = enable;
        }
        // Values other than "1" and "0", including null, leave the refresh switch unchanged.
        if ("1".equals(enable)) {
            mRefreshLayout.setEnableRefresh(true);
        } else if ("0".equals(enable)) {
            mRefreshLayout.setEnableRefresh(false);
        }
    }

    /**
     * 重新加载当前页面
     */
    @Override
    public void onHistoryBack() {
        // Despite the name, this reloads the page rather than going back.
        reload();
    }

    /**
     * 设置状态栏颜色
     */
    @Override
    public void onSetStateBarColor(final String colorStr, final String flag, final boolean isCommonSetting) {
        // Colors the status bar and navigation bar; an unparsable color throws inside the try, so
        // nothing is posted.
        final int colorInt;
        try {
            colorInt = Color.parseColor(colorStr);
            int red = Color.red(colorInt);
            int green = Color.green(colorInt);
            int blue = Color.blue(colorInt);
            // Posted with no delay, so the change runs after the current main-thread work
            // finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || ((MainActivity) getActivity()).barHeight == null)
                        return;
                    // Part pages leave the status bar alone; otherwise isCommonSetting picks the
                    // passed color instead of the configured statusBarColor.
                    if (!isPart) {
                        if (!isCommonSetting) {
                            ((MainActivity) getActivity()).barHeight.setBackgroundColor(mAppConfig.statusBarColor);
                        } else {
                            ((MainActivity) getActivity()).barHeight.setBackgroundColor(colorInt);
                        }
                    }
                    // Alpha is dropped and applied separately: "#80FF0000" gives red 255, green 0,
                    // blue 0 and the opaque Color.rgb value, with transparency coming from
                    // onJsNavBarAlpha.
                    mAppConfig.navBarColorValue = Color.rgb(red, green, blue);
                    if (mAppConfig.navigationEnable) {
                        // Only a call with flag "1" keeps the color; any other call clears
                        // keptNavbarColor.
                        if ("1".equals(flag)) {
                            keptNavbarColor = colorStr;
                        } else {
                            keptNavbarColor = "";
                        }

                        // The configured background image is used only for a non-JS, non-common
                        // call when navBackgroundType is not 0; otherwise the plain color is
                        // applied.
                        if (mAppConfig.navBackgroundType != 0 && !"1".equals(flag) && !isCommonSetting) {
                            mMainActivity.mNavigateLayout.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), mAppConfig.navBackgroundImage));
                        } else {
                            mMainActivity.mNavigateLayout.setBackgroundColor(mAppConfig.navBarColorValue);
                        }

                        // The configured navigation alpha is re-applied after the background
                        // changes.
                        if (AppUtils.isValidString(AppUtils.toAlphaValue(mAppConfig.navBarAlpha))) {
                            onJsNavBarAlpha(AppUtils.toAlphaValue(mAppConfig.navBarAlpha), flag);
                        }
                    }
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建分享对话框
     */
    @Override
    public void onWebShareInfo(final String title, final String text, final String image) {
        // Shares the page through JsActionUtils.share with the active browser's URL; if title,
        // text or image is empty, the hook's getShare runs instead.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text) || TextUtils.isEmpty(image)) {
                    hook.getShare();
                    return;
                }
                String webUrl = "";
                if (isLocalWebview()) {
                    webUrl = localBrowser.getUrl();
                } else {
                    webUrl = x5Browser.getUrl();
                }
                // The fifth ShareItem argument is passed as an empty string.
                ShareItem item = new ShareItem(title, text, image, webUrl, "");
                JsActionUtils.share(context, item, 0);
            }
        });
    }

    /**
     * Colors each tab view, or uses the configured background image, then applies the configured
     * tab alpha; an unparsable color or a TabHost without children returns first.
     */
    @Override
    public void onTabBarColor(String colorStr, final String flag, final boolean isCommonSet) {
        final int colorInt;//采用的色值
        try {
            colorInt = Color.parseColor(colorStr);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //如果没有底部导航栏
        if (mMainActivity.mTabHost.getChildCount() < 1)
            return;
        // Posted with no delay, so it runs after the current main-thread work.
        handler.postDelayed(new Runnable() {//延时赋值
            @Override
            public void run() {
                // Only flag "1" keeps the color for controlNav.
                if ("1".equals(flag)) {
                    keptTabbarColor = colorStr;
                }
                // The color is applied when set by the page, when the configured background type
                // is 0, or for a common setting; otherwise the image background is used.
                if ("1".equals(flag) || mAppConfig.tabBarBackgroundType == 0 || isCommonSet) {
                    for (int i = 0; i < mMainActivity.mTabHost.getTabWidget().getChildCount(); i++) {
                        mMainActivity.mTabHost.getTabWidget().getChildTabViewAt(i).setBackgroundColor(colorInt);
                    }
                    //要设置TabHost的背景为0 否则透明度不生效
                    mMainActivity.mTabHost.setBackgroundResource(0);
                } else {
                    //采用的是图片背景
                    onJsTabbarAlpha("0", "0", true);//默认设置透明度为0;
                    mMainActivity.mTabHost.setBackgroundResource(ResourceUtils.getDrawableId(mMainActivity, mAppConfig.tabBarBackgroundImage));
                }
            }
        }, 0);
        // Applied whenever the converted configuration alpha is valid, with the same flag and
        // common setting as this call.
        if (AppUtils.isValidString(AppUtils.toAlphaValue(mAppConfig.tabBarAlpha))) {
            onJsTabbarAlpha(AppUtils.toAlphaValue(mAppConfig.tabBarAlpha), flag, isCommonSet);
        }
    }

    /**
     * 用其他浏览器打开页面
     */
    @Override
    public void onAwakeOtherBrowser(String url) {
        // Opens a URL outside the app: with no configured browser a chooser dialog lists browsers,
        // otherwise "0" to "3" pick a fixed package, and an installed check decides between
        // launching and a toast.
        String awakeBrowser = mAppConfig.awakeBrowser;
        if (TextUtils.isEmpty(awakeBrowser)) {
            final BrowserListDialog browserListDialog = new BrowserListDialog();
            if (isLocalWebview()) {
                // The dialog's URL is set in a runnable posted to the browser view, falling back
                // to the current page URL when url is empty.
                localBrowser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            browserListDialog.setUrl(localBrowser.getUrl());
                        } else {
                            browserListDialog.setUrl(url);
                        }
                    }
                });
            } else {
                x5Browser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            browserListDialog.setUrl(x5Browser.getUrl());
                        } else {
                            browserListDialog.setUrl(url);
                        }
                    }
                });
            }
            browserListDialog.show(getFragmentManager(), "browserListDialog");
        } else {
            // Any value besides "0" to "3" leaves -1, which matches no case, so nothing happens.
            int browserChoice = -1;
            switch (awakeBrowser) {
                case "0":
                    browserChoice = 0;
                    break;
                case "1":
                    browserChoice = 1;
                    break;
                case "2":
                    browserChoice = 2;
                    break;
                case "3":
                    browserChoice = 3;
                    break;
            }
            switch (browserChoice) {
                case 0:
                    //默认最合适的浏览器
                    browserList = AppUtils.getBrowserList(context);

                    // Choice 0 uses the first entry of AppUtils.getBrowserList and requires it to
                    // be installed.
                    if (browserList.size() > 0 && AppUtils.isAppInstalled(context, browserList.get(0).activityInfo
                            .packageName)) {
                        openUrl(browserList.get(0).activityInfo.packageName, url);
                    } else {
                        AppUtils.showToast(context, "您的手机没有安装浏览器");
                    }

                    break;
                case 1:
                    if (AppUtils.isAppInstalled(context, "com.UCMobile")) {
                        openUrl("com.UCMobile", url);
                    } else {
                        AppUtils.showToast(context, "您没有安装UC浏览器");
                    }
                    break;
                case 2:
                    if (AppUtils.isAppInstalled(context, "com.tencent.mtt")) {
                        openUrl("com.tencent.mtt", url);
                    } else {
                        AppUtils.showToast(context, "您没有安装QQ浏览器");
                    }
                    break;
                case 3:
                    if (AppUtils.isAppInstalled(context, "com.android.chrome")) {
                        openUrl("com.android.chrome", url);
                    } else {
                        AppUtils.showToast(context, "您没有安装谷歌浏览器");
                    }
                    break;
            }
        }
    }

    /**
     * Launches the given package directly: its launcher activity's class name is taken from
     * getLaunchIntentForPackage and an ACTION_VIEW intent is pointed at that class.
     */
    private void openUrl(final String packageName, final String url) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = getActivity().getPackageManager();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String webUrl = "";
                // An empty url falls back to the active browser's current URL.
                if (!TextUtils.isEmpty(url)) {
                    webUrl = url;
                } else {
                    if (isLocalWebview()) {
                        webUrl = localBrowser.getUrl();
                    } else {
                        webUrl = x5Browser.getUrl();
                    }
                }
                intent.setData(Uri.parse(webUrl));
                intent.setClassName(packageName, pm.getLaunchIntentForPackage(packageName).resolveActivity(pm).getClassName());
                startActivity(intent);
            }
        }, 0);
    }

    /**
     * 控制页面左侧菜单按钮（设置按钮图标、按钮功能）
     */
    @Override
    public void controlNavLeftMenu(String function, final String imgUrl, String flag) {
        // Only a string of digits counts as a function code; "", "-1" or "abc" hide the button
        // through handler message 1.
        if (TextUtils.isEmpty(function) || !(Pattern.matches("^\\d+$", function))) {
            handler.sendEmptyMessage(1);
            return;
        }
        handler.sendEmptyMessage(0);
        // Flag "1" keeps both function and image so controlNav re-applies them; setConfig passes
        // "0".
        if (!TextUtils.isEmpty(flag) && flag.equals("1")) {
            keptLeftButtonFunction = function;
            keptLeftButtonImg = imgUrl;
        }
        ((MainActivity) getActivity()).dynamicLeftNavigation = function;
        // onClick passes this code to getFunction when the left button is pressed.
        this.leftBtnFunction = function;
        // A function with a built-in icon uses it as the placeholder while imgUrl loads; otherwise
        // the placeholder id is 0.
        final int placeholderId = mAppConfig.functionIcons.containsKey(function) ? mAppConfig.functionIcons.get(function) : 0;
        ((MainActivity) getActivity()).mLeftMenu.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the button view so Glide loads after the visibility change from
                // handler message 0.
                RequestBuilder<Drawable> dBuilder = Glide.with(getActivity()).load(imgUrl);
                dBuilder.apply(new RequestOptions().placeholder(placeholderId));
                dBuilder.into(((MainActivity) getActivity()).mLeftMenu);
            }
        });
    }

    /**
     * 控制页面右侧侧菜单按钮（设置按钮图标、按钮功能）
     */
    @Override
    public void controlNavRightMenu(String function, final String imgUrl, String flag) {
        // Same rules as controlNavLeftMenu, using handler messages 2 (hide) and 3 (show) for the
        // share view.
        if (TextUtils.isEmpty(function) || !(Pattern.matches("^\\d+$", function))) {
            handler.sendEmptyMessage(2);
            return;
        }
        handler.sendEmptyMessage(3);
        if (!TextUtils.isEmpty(flag) && flag.equals("1")) {
            keptRightButtonFunction = function;
            keptRightButtonImg = imgUrl;
        }
        ((MainActivity) getActivity()).dynamicRightNavigation = function;
        // onClick passes this code to getFunction when the right button is pressed.
        this.rightBtnFunction = function;
        final int placeholderId = mAppConfig.functionIcons.containsKey(function) ? mAppConfig.functionIcons.get(function) : 0;
        ((MainActivity) getActivity()).share.post(new Runnable() {
            @Override
            public void run() {
                RequestBuilder<Drawable> dBuilder = Glide.with(getActivity()).load(imgUrl);
                dBuilder.apply(new RequestOptions().placeholder(placeholderId));
                dBuilder.into(((MainActivity) getActivity()).share);
            }
        });
    }

    /**
     * 设置子页面导航栏是否隐藏
     */
    @Override
    public void controlNavigatorLayout(final String value, String flag) {
        // Value "0" hides the navigation bar, any other non-empty value shows it, and an empty
        // value toggles it; nothing happens when navigation is disabled or the activity has no
        // navigation layout.
        if (mAppConfig.navigationEnable && mMainActivity.mNavigateLayout != null) {
            // Only flag "1" keeps the value for controlNav; flag is dereferenced, so it must not
            // be null.
            if (flag.equals("1")) {
                keptNavigate = value;
            }
            ((MainActivity) getActivity()).mNavigateLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(value)) {
                        if (value.equals("0")) {
                            //隐藏
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() > 0) {
                                // Animates only when the bar still has height, so hiding an
                                // already collapsed bar does nothing; the 45 dp height is shared
                                // with onTouchMoveWithCancel.
                                ViewAnimUtils.hide(((MainActivity) getActivity()).mNavigateLayout, mRootView,
                                        AppUtils.dp2px(getContext(), 45));
                            }
                            // jsNavCallGone makes onTouchMoveWithCancel return early, so scrolling
                            // cannot bring back a bar the page hid.
                            mMainActivity.jsNavCallGone = true;
                        } else {
                            //显示导航栏
                            // a GONE view keeps its last laid-out height
                            if (((MainActivity) getActivity()).mNavigateLayout.getVisibility() == View.GONE
                                    || ((MainActivity) getActivity()).mNavigateLayout.getHeight() <= 0) {
                                ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.VISIBLE);
                                ViewAnimUtils.show(((MainActivity) getActivity()).mNavigateLayout,
                                        AppUtils.dp2px(getContext(), 45));
                                mMainActivity.jsNavCallGone = false;
                            }
                        }
                    } else {
                        // Toggle case: a GONE bar is shown with animation, a visible one is hidden
                        // at once.
                        if (((MainActivity) getActivity()).mNavigateLayout.getVisibility() == View.GONE) {
                            ViewAnimUtils.show(((MainActivity) getActivity()).mNavigateLayout,
                                    AppUtils.dp2px(getContext(), 45));
                            mMainActivity.jsNavCallGone = false;
                        } else {
                            ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.GONE);
                            mMainActivity.jsNavCallGone = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * 控制左侧菜单打开或关闭
     */
    @Override
    public void controlLeftMenuLayout(String flag) {
        // Opens for "1" and closes for "0" only when the drawer is enabled; other flags do
        // nothing.
        if (mAppConfig.drawerEnabled) {
            if ("1".equals(flag)) {
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(flag)) {
                mMainActivity.closeLeftMenu();
            }
        }
    }

    /**
     * 控制底部导航按钮样式和按钮点击事件
     */
    @Override
    public void controlBottomTabLayout(boolean flag, final String value, String allTabFlag) {
        // allTabFlag "1" keeps the value for controlNav; setConfig passes "0".
        if ("1".equals(allTabFlag)) {
            keptBottom = value;
        }
        if (mAppConfig.tabBarEnable) {
            // Clearing touchHide tells the scroll handler the bars are shown again.
            mMainActivity.touchHide = false;
            mMainActivity.controlBottomTabLayout(true, value, true);
        }
    }

    /**
     * 控制H5页面当前屏幕的方向
     */
    @Override
    public void onCreenOrientation(String flag) {
        // "2" and "3" set the two landscape directions, "1" portrait and "0" sensor rotation.
        if ("2".equals(flag)) {
            //横屏正
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("3".equals(flag)) {
            //横屏反
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        if ("1".equals(flag)) {
            //竖屏正
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if ("0".equals(flag)) {
            //随传感器旋转
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // The flag is saved even when it matched none of the four values.
        PrefsUtils.put(context, "js_orientation", flag);
    }

    /**
     * 显示或隐藏页面状态栏
     */
    @Override
    public void onHideState(final String flag) {
        // "1" gives the status bar room and shows it, "0" collapses the spacer to one status bar
        // height and makes the window full screen; the layout depends on navBarAlpha and
        // tabBarAlpha, and other flags do nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(flag)) {
                    // On KitKat and below, a hidden spacer is restored by SystemBarHelper and
                    // marked visible.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !((MainActivity) getActivity()).isBarHeightVisiable) {
                        ((MainActivity) getActivity()).isBarHeightVisiable = true;
                        View barHeight = ((MainActivity) getActivity()).barHeight;
                        com.flyco.systembar.SystemBarHelper.setHeightAndPadding(getContext(), barHeight);
                    } else {
                        try {
                            // A parse failure in this branch is caught and printed; the "0" branch
                            // below parses the same values without a catch.
                            if (Float.parseFloat(mAppConfig.navBarAlpha) < 1.0f) {
                                View barHeight = ((MainActivity) getActivity()).barHeight;
                                ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                                int statusBarHeight = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(getContext());//状态栏高度
                                // The spacer gets twice the status bar height: a 24 px status bar
                                // makes it 48 px.
                                params.height = statusBarHeight * 2;//透明的同样占用状态栏的高度值
                                barHeight.setLayoutParams(params);
                                ((MainActivity) getActivity()).barHeight.setVisibility(View.VISIBLE);
                            } else if (Float.parseFloat(mAppConfig.navBarAlpha) == 1) {
                                View barHeight = ((MainActivity) getActivity()).barHeight;
                                ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                                int statusBarHeight = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(getContext());//状态栏高度
                                params.height = statusBarHeight * 2;//占用状态栏的高度值
                                barHeight.setLayoutParams(params);
                            }
                            // With both bars translucent, barHeight2 is given the same doubled
                            // height.
                            if (Float.parseFloat(mAppConfig.navBarAlpha) < 1.0f && Float.parseFloat(mAppConfig.tabBarAlpha) < 1.0f) {
                                View view = mMainActivity.findViewById(R.id.barHeight2);
                                ViewGroup.LayoutParams params = view.getLayoutParams();
                                int statusBarHeight = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(getContext());//状态栏高度
                                params.height = statusBarHeight * 2;//占用状态栏的高度值
                                view.setLayoutParams(params);
                            }
                            //导航栏不透明时
                            if (Float.parseFloat(mAppConfig.navBarAlpha) == 1) {
                                // 显示状态栏，布局延伸到状态栏下
                                mMainActivity.getWindow().getDecorView().setSystemUiVisibility(View
                                        .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                            } else {
                                mMainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Hiding resets the spacer to one status bar height and clears
                // isBarHeightVisiable.
                if ("0".equals(flag)) {
                    ((MainActivity) getActivity()).isBarHeightVisiable = false;
                    View barHeight = ((MainActivity) getActivity()).barHeight;
                    ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                    int statusBarHeight = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(getContext());//状态栏高度
                    params.height = statusBarHeight;
                    barHeight.setLayoutParams(params);

                    //导航栏不透明时
                    if (Float.parseFloat(mAppConfig.navBarAlpha) == 1) {
                        //隐藏状态栏
                        mMainActivity.getWindow().getDecorView().setSystemUiVisibility(View
                                .SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    } else {
                        mMainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    // When both alphas are below 1, barHeight2 receives the same LayoutParams
                    // object as barHeight, so both views share one height.
                    if (Float.parseFloat(mAppConfig.navBarAlpha) < 1.0f && Float.parseFloat(mAppConfig.tabBarAlpha) < 1.0f) {
                        mMainActivity.findViewById(R.id.barHeight2).setLayoutParams(params);
                    } else if (Float.parseFloat(mAppConfig.navBarAlpha) < 1.0f) {
                        ((MainActivity) getActivity()).barHeight.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 页面顶部导航按钮透明度设置
     */
    @Override
    public void onJsNavBarAlpha(final String alpha, final String flag) {
        // Flag "1" keeps the value before the post, so a later controlNav re-applies it.
        if (flag.equals("1")) {
            keptNavAlpha = alpha;
        }
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // alpha must be an integer string, because Drawable.setAlpha takes 0 to 255 and
                // parseInt throws on anything else.
                mMainActivity.mNavigateLayout.getBackground().setAlpha(Integer.parseInt(alpha));
                mMainActivity.barHeight.getBackground().setAlpha(Integer.parseInt(alpha));
                try {
                    // The divider follows the configured navBarAlpha, not the alpha passed in.
                    if (Float.parseFloat(mAppConfig.navBarAlpha) < 1.0f) {
                        mMainActivity.findViewById(R.id.navLine).setVisibility(View.GONE);
                    } else {
                        mMainActivity.findViewById(R.id.navLine).setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 侧滑菜单是否可以滑动打开
     */
    @Override
    public void onSetDrawerLayout(final String mode) {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // Only "2" unlocks swiping; every other mode locks the drawer closed.
                if (mode.equals("2")) {
                    //设置可以滑动打开
                    mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    //设置不能滑动打开
                    mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        });
    }

    /**
     * 页面底部导航按钮透明度设置
     */
    @Override
    public void onJsTabbarAlpha(final String alpha, final String flag, final boolean isCommonSet) {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // Unlike onJsNavBarAlpha, the value is kept inside the posted runnable.
                if (flag.equals("1")) {
                    keptTabAlpha = alpha;
                }
                // Per-tab backgrounds get the alpha when the background type is 0, for a kept page
                // value, or for a common setting; otherwise the TabHost's own image background
                // does.
                if (mAppConfig.tabBarBackgroundType == 0 || flag.equals("1") || isCommonSet) {
                    // Loops over the configured item count, so the tab widget must have at least
                    // that many children.
                    for (int i = 0; i < mAppConfig.layoutConfig
                            .getTabConfig().getItems().size(); i++) {
                        ((MainActivity) getActivity()).mTabHost.getTabWidget().getChildTabViewAt(i).getBackground().
                                setAlpha(Integer.parseInt(alpha));
                    }
                } else {
                    mMainActivity.mTabHost.getBackground().setAlpha(Integer.parseInt(alpha));
                }
            }
        });
    }

    /**
     * 页面上传图片
     */
    @Override
    public void onUploadClick(int type) {
        // Type 0 picks images, type 1 picks videos, and any other type opens the camera; results
        // come back in onActivityResult.
        if (type == 0) {
            boolean isMultiple;
            if (isLocalWebview()) {
                isMultiple = localBrowser.getLocalBrowserChromeClient().isMultipleUpload();
            } else {
                isMultiple = x5Browser.getX5BrowserChromeClient().isMultipleUpload();
            }
            FilePickerBuilder builder = FilePickerBuilder.getInstance();
            // A multiple-upload input allows any number of files, otherwise one.
            builder.setMaxCount(isMultiple ? Integer.MAX_VALUE : 1);
            builder.setSelectedFiles(AppConfig.getInstance(getContext()).selectedFiles);
            builder.setActivityTheme(R.style.FilePickerTheme);
            builder.enableVideoPicker(false);
            builder.enableCameraSupport(true);
            builder.showGifs(false);
            builder.showFolderView(true);
            builder.enableImagePicker(true);
            builder.setCameraPlaceholder(R.drawable.custom_camera);
            builder.withOrientation(Orientation.UNSPECIFIED);
            builder.pickPhoto(this);
        } else if (type == 1) {
            boolean isMultiple;
            if (isLocalWebview()) {
                isMultiple = localBrowser.getLocalBrowserChromeClient().isMultipleUpload();
            } else {
                isMultiple = x5Browser.getX5BrowserChromeClient().isMultipleUpload();
            }
            FilePickerBuilder builder = FilePickerBuilder.getInstance();
            builder.setMaxCount(isMultiple ? Integer.MAX_VALUE : 1);
            builder.setSelectedFiles(AppConfig.getInstance(getContext()).selectedFiles);
            builder.setActivityTheme(R.style.FilePickerTheme);
            // Type 1 turns the video picker on and the image picker off, the reverse of type 0.
            builder.enableVideoPicker(true);
            builder.enableCameraSupport(true);
            builder.showGifs(false);
            builder.showFolderView(true);
            builder.enableImagePicker(false);
            builder.setCameraPlaceholder(R.drawable.custom_camera);
            builder.withOrientation(Orientation.UNSPECIFIED);
            builder.pickPhoto(this);
        } else {
            try {
                // The provider authority is the package name plus
                // ".droidninja.filepicker.provider".
                droidninja.filepicker.PickerManager.getInstance().setProviderAuthorities(context.getApplicationContext()
                        .getPackageName() + ".droidninja.filepicker.provider");
                // No intent or an IOException cancels the upload so the page's file input is
                // released.
                Intent intent = imageCaptureManager.dispatchTakePictureIntent(getContext());
                if (intent != null) {
                    startActivityForResult(intent, 257);
                } else {
                    uploadCance();
                }
            } catch (IOException e) {
                e.printStackTrace();
                uploadCance();
            }
        }
    }

    /**
     * 点击图片时，增加打开详情
     */
    @Override
    public void onImageClick(String imageUrl) {
        // Finds the tapped image in the list collected by pageReady; an image not found opens at
        // position 0.
        int position = 0;
        if (mAppConfig.getImageUrls().indexOf(imageUrl) > -1) {
            position = mAppConfig.getImageUrls().indexOf(imageUrl);
        }
        // For images "a", "b" and "c", tapping "b" opens the viewer at position 1.
        hook.showWebImage(mAppConfig.getImageUrls(), null, position, 1);
    }

    /**
     * 弹出菜单点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 100 and 200 are the menu item ids handled below; other ids only dismiss the popup.
        int itemId = mNavMenuConfig.getNavigtionMenu().get(position).getId();
        switch (itemId) {
            case 100://分享
                hook.getShare();
                break;
            case 200://关于
                JsActionUtils.openUrl(getContext(), mAppConfig.aboutUrl);
                break;
        }
        popuWindow.dismiss();
    }

    /**
     * 页面底部导航按钮点击
     */
    @Override
    public void onTabReselect(LayoutItem layoutItem, int index, boolean isCommonStyle) {
        // Handles a press on the tab this fragment shows; nothing happens until the browser exists
        // or when another tab's index is passed.
        if (isLocalWebview()) {
            if (localBrowser == null)
                return;
        } else {
            if (x5Browser == null)
                return;
        }

        if (index != this.index)
            return;
        //如果按钮有跳转地址，并且跳转地址与原来地址不一致
        String webUrl;
        if (isLocalWebview()) {
            webUrl = localBrowser.getUrl();
        } else {
            webUrl = x5Browser.getUrl();
        }
        // The common style loads the item's url directly, without the click-action rules below.
        if (isCommonStyle) {
            loadUrl(layoutItem.getUrl());
        } else {
            // Re-applies part configuration and the title before the click action runs.
            setConfig(webUrl);
            //设置导航栏标题
            setTitleText(webUrl);
            // Click action "1" reloads; "2" navigates; other values only re-apply configuration.
            switch (layoutItem.getClickAction()) {
                case "1":
                    //TAB点击刷新当前页
                    reload();
                    break;
                case "2":
                    //TAB点击，如果URL不同，跳到指定界面
                    //如果配置了remoteUrl
                    String url;
                    // Target order is the item's url, then its elseUrl, then the current URL; with
                    // url empty, elseUrl "x.html" and current "y.html", "x.html" loads.
                    if (!TextUtils.isEmpty(layoutItem.getUrl())) {
                        url = layoutItem.getUrl();
                    } else if (!TextUtils.isEmpty(layoutItem.getElseUrl())) {
                        url = layoutItem.getElseUrl();
                    } else {
                        url = webUrl;
                    }
                    // Nothing loads when the current URL is empty or already equals the target.
                    if (!TextUtils.isEmpty(webUrl) && !url.equals(webUrl)) {
                        // Marked as a pull so pageStarted does not show the loading view.
                        isPullRefreshAction = true;
                        if (isLocalWebview()) {
                            localBrowser.loadUrl(url);
                        } else {
                            x5Browser.loadUrl(url);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 授权回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the hook; nothing else is done here.
        if (hook.onActivityResutlForPermission(requestCode, permissions, grantResults)) {
            return;
        }
    }

    /**
     * Finds the first part whose urlPattern matches the URL and applies its navigation, tab,
     * status bar, refresh and orientation settings with flag "0", so nothing is kept; control runs
     * afterwards in every case.
     */
    private void setConfig(final String url) {
        // With no part configuration or an empty URL, isPart keeps its previous value before
        // control runs.
        if (mAppConfig.partConfig != null && !TextUtils.isEmpty(url)) {
            for (PartItem item : mAppConfig.partConfig.items) {
                if (!TextUtils.isEmpty(item.getUrlPattern())) {
                    // Each non-matching pattern clears isPart; items with an empty pattern are
                    // skipped without touching it.
                    if (!AppUtils.matchUrl(item.getUrlPattern().trim(), url)) {
                        isPart = false;
                        continue;
                    } else {
                        //样式生效
                        if (mAppConfig.navigationEnable) {//头部导航栏完全控制
                            if (mMainActivity.navLine.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(item
                                    .getNavLineColor())) {
                                mMainActivity.navLine.setBackgroundColor(Color.parseColor(item.getNavLineColor()));
                            }
                            //遮罩层
                            if (!TextUtils.isEmpty(item.getNavBarColor()) && item.getNavBarColor().startsWith("#")) {
                                // Only colors starting with "#" are applied.
                                onSetStateBarColor(item.getNavBarColor(), "0", false);
                            }
                            //导航栏显示隐藏
                            if (!TextUtils.isEmpty(item.getNavigationVisible())) {
                                controlNavigatorLayout(item.getNavigationVisible(), "0");
                            }
                            //标题
                            if (!TextUtils.isEmpty(item.getTitle()) || !TextUtils.isEmpty(item.getTitleColor())) {
                                onJsTitleName(item.getTitle(), item.getTitleColor());
                            }
                            if (!TextUtils.isEmpty(item.getTitle())) {
                                titleText = item.getTitle();
                            }
                            //左导航
                            if (!TextUtils.isEmpty(item.getLeftFunction())) {
                                // "-2" restores the configured left button instead of setting a
                                // new one.
                                if (!item.getLeftFunction().equals("-2")) {
                                    controlNavLeftMenu(item.getLeftFunction(), item.getLeftImage(), "0");
                                } else {
                                    //恢复导航栏默认配置
                                    if (!TextUtils.isEmpty(mAppConfig.navLeftFunction) && !mAppConfig.navLeftFunction.equals("-1")) {
                                        mMainActivity.mLeftMenu.setVisibility(View.VISIBLE);
                                        Glide.with(getActivity()).load(ResourceUtils.getDrawableId(getContext(), mAppConfig.navLeftIcon)).into(mMainActivity.mLeftMenu);
                                    } else {
                                        mMainActivity.mLeftMenu.setVisibility(View.GONE);
                                    }
                                    leftBtnFunction = mAppConfig.navLeftFunction;
                                    //记录动态设置 用于切换TAB事件
                                    mMainActivity.dynamicLeftNavigation = leftBtnFunction;
                                }
                            }
                            //右导航
                            if (!TextUtils.isEmpty(item.getRightFunction())) {
                                // "-2" restores the configured right button in the same way.
                                if (!item.getRightFunction().equals("-2")) {
                                    controlNavRightMenu(item.getRightFunction(), item.getRightImage(), "0");
                                } else {
                                    //恢复导航栏默认配置
                                    if (!TextUtils.isEmpty(mAppConfig.navRightFunction) && !mAppConfig.navRightFunction.equals("-1")) {
                                        mMainActivity.share.setVisibility(View.VISIBLE);
                                        Glide.with(getActivity()).load(ResourceUtils.getDrawableId(getActivity(), mAppConfig.navRightIcon)).into(mMainActivity.share);
                                    } else {
                                        mMainActivity.share.setVisibility(View.GONE);
                                    }
                                    rightBtnFunction = mAppConfig.navRightFunction;
                                    //记录动态设置 用于切换TAB事件
                                    mMainActivity.dynamicRightNavigation = rightBtnFunction;
                                }
                            }
                        }
                        if (mAppConfig.tabBarEnable) {//底部Tab导航完全控制
                            //遮罩颜色
                            if (!TextUtils.isEmpty(item.getTabBarColor()) && item.getTabBarColor().startsWith("#")) {
                                onTabBarColor(item.getTabBarColor(), "0", false);
                            }
                            //底部导航栏状态
                            if (!TextUtils.isEmpty(item.getTabBarVisible())) {
                                // Flag "0" changes this page's tab bar without keeping the value.
                                controlBottomTabLayout(true, item.getTabBarVisible(), "0");//不影响其他标签控制某一Tab状态
                            }
                        }
                        //状态栏颜色
                        if (!TextUtils.isEmpty(item.getStatusBarColor()) && item.getStatusBarColor().startsWith("#")) {
                            mMainActivity.barHeight.setBackgroundColor(Color.parseColor(item.getStatusBarColor()));
                        }
                        //刷新
                        onJsRefreshEnable(item.getRefreshEnable(), "0");
                        //屏幕方向
                        if (!AppUtils.getOrientation(context).equals(item.getOrientation()) && !TextUtils.isEmpty(item.getOrientation())) {
                            // The orientation changes only when it is set and differs from the
                            // current one.
                            onCreenOrientation(item.getOrientation());
                        }
                        // Marks the match so the control call below leaves this part's styling in
                        // place; break stops at the first matching item.
                        isPart = true;
                        break;
                    }
                }
            }
        }
        // Applies defaults and kept values when no part matched.
        control();
    }


    /**
     * 设置导航栏标题
     *
     * @param url
     */
    private void setTitleText(String url) {
        // When the URL is this tab's configured url and that entry has a title, the tab title is
        // shown and stored in titleText; otherwise titleText is shown.
        if (!TextUtils.isEmpty(
                mAppConfig.layoutConfig.getTabConfig().getItems().get(
                        index).getUrl()) && mAppConfig.layoutConfig.getTabConfig().getItems().get(index).getUrl().equals(url) && !TextUtils.isEmpty
                (mAppConfig.layoutConfig.getTabConfig().getItems().get(index).getTitle())) {

            ((MainActivity) getActivity()).title.setText(mAppConfig.layoutConfig.getTabConfig().getItems().get(
                    index).getTitle());
            titleText = mAppConfig.layoutConfig.getTabConfig().getItems().get(
                    index).getTitle();
        } else {
            ((MainActivity) getActivity()).title.setText(titleText);
        }
    }

    /**
     * Reports the active browser's history; false when no browser exists yet.
     */
    public boolean canGoback() {
        if (isLocalWebview()) {
            if (localBrowser != null)
                return localBrowser.canGoBack();
        } else {
            if (x5Browser != null)
                return x5Browser.canGoBack();
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every later access to mMainActivity relies on this cast, so only MainActivity can host
        // this fragment.
        mMainActivity = (MainActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Used by the camera path of onUploadClick and by the 257 result in onActivityResult.
        imageCaptureManager = new ImageCaptureManager(getContext());
    }

    /**
     * 返回栈变化时恢复当前页面的配置
     */
    public void onBackStackChanged() {
        // Registers the hook again if it is not registered.
        if (hook != null && !hook.isRegist()) {
            hook.onCreateFragment(this);
        }
        // A newly created fragment skips this restore once; later calls re-apply configuration and
        // title for the URL now shown.
        if (!newFragment) {
            setConfig(getUrl());
            setTitleText(getUrl());
            WebViewUtils.FragmentPopEvent fpe = WebViewUtils.fpe;
            // A pop marked JS_NAV reloads only when the parent ContainerFragment asked for it.
            if (fpe != null && fpe == WebViewUtils.FragmentPopEvent.JS_NAV) {
                if (((ContainerFragment) getParentFragment()).needReload) {
                    reload();
                }
            } else {
                WebViewUtils.FragmentPopEvent popEvent = WebViewUtils.fpe;
                // No recorded event or a back gesture reloads when reloadOnBack is 1.
                if ((popEvent == null || popEvent == WebViewUtils.FragmentPopEvent.BACK_GESTURE) && mAppConfig.reloadOnBack == 1) {
                    reload();
                }
            }
        }
        // The pop event and the parent's reload request are used once and cleared here; the parent
        // must be a ContainerFragment.
        WebViewUtils.fpe = null;
        ((ContainerFragment) getParentFragment()).needReload = false;
        // From now on this fragment counts as existing, so later back-stack changes restore
        // configuration.
        newFragment = false;
    }

    /**
     * 调用H5方法
     */
    public void postJS(String function) {
        // Prefers the X5 browser when both references are set.
        if (x5Browser != null)
            x5Browser.postJs(function);
        else if (localBrowser != null)
            localBrowser.postJs(function);
    }

    /**
     * 调用H5方法
     */
    public void localBrowserPost(final String function) {
        // Runs a "javascript:" string on the browser's own thread through post, so it can be
        // called from callbacks off the main thread, such as the fingerprint listeners.
        if (localBrowser != null) {
            localBrowser.post(new Runnable() {
                @Override
                public void run() {
                    localBrowser.loadUrl(function);
                }
            });
        }
    }

    /**
     * 调用H5方法
     */
    public void x5BrowserPost(final String function) {
        if (x5Browser != null) {
            x5Browser.post(new Runnable() {
                @Override
                public void run() {
                    x5Browser.loadUrl(function);
                }
            });
        }
    }

    /**
     * 重新加载
     */
    public void reload() {
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.reload();
            }
        } else {
            if (x5Browser != null)
                x5Browser.reload();
        }
    }

    /**
     * 后退
     */
    public void goBack() {
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.goBack();
            }
        } else {
            if (x5Browser != null)
                x5Browser.goBack();
        }
    }

    /**
     * 判断是否可以前进
     */
    public boolean canGoForward() {
        if (isLocalWebview()) {
            if (localBrowser != null)
                return localBrowser.canGoForward();
        } else {
            if (x5Browser != null)
                return x5Browser.canGoForward();
        }
        return false;
    }

    /**
     * 前进
     */
    public void goForward() {
        // Moves forward only when the active browser has forward history.
        if (canGoForward()) {
            if (isLocalWebview()) {
                if (localBrowser != null) {
                    localBrowser.goForward();
                }
            } else {
                if (x5Browser != null)
                    x5Browser.goForward();
            }
        }
    }

    /**
     * 加载网页
     */
    public void loadUrl(String url) {
        // Does not check for null, so it must run after initWebview.
        if (isLocalWebview()) {
            localBrowser.loadUrl(url);
        } else {
            x5Browser.loadUrl(url);
        }
    }

    /**
     * 获取当前WEBVIEW的 URL
     */
    public String getUrl() {
        if (isLocalWebview()) {
            if (localBrowser != null)
                return localBrowser.getUrl();
        } else {
            if (x5Browser != null)
                return x5Browser.getUrl();
        }
        // Returns null when the active browser is not created yet; setConfig and setTitleText
        // handle an empty or null URL.
        return null;
    }

    /**
     * 清空所有页面历史记录
     */
    public void clearHistoryAll() {
        if (isLocalWebview()) {
            // Sets the clearHistory flag on the active browser's client.
            localBrowser.localBrowserClient.clearHistory = true;
        } else {
            x5Browser.x5BrowserClient.clearHistory = true;
        }
    }

    /**
     * 老用户指纹登录，新用户配置指纹
     */
    @Override
    public void onFingerprint(String function) {
        initFingerprint(function);
    }

    /**
     * 指纹识别，结果以"1"或"0"回调给H5
     */
    private void initFingerprint(final String function) {
        // Cancels any earlier helper so only one scan is running.
        if (mFingerprintIdentify != null)
            mFingerprintIdentify.cancel();
        // Every result becomes a call to the page function: with function "onFp", success posts
        // javascript:onFp("1") and failure or an exception posts javascript:onFp("0").
        mFingerprintIdentify = new FingerprintHelper(getActivity(), new BaseFingerprint.ExceptionListener() {
            @Override
            public void onException(Throwable exception) {
                String js = "javascript:" + function + "(\"0\")";
                if (isLocalWebview()) {
                    localBrowserPost(js);
                } else {
                    x5BrowserPost(js);
                }
            }
        });
        // If fingerprinting is not available, the page gets "0" at once and no scan starts.
        if (!mFingerprintIdentify.isEnable()) {
            String js = "javascript:" + function + "(\"0\")";
            if (isLocalWebview()) {
                localBrowserPost(js);
            } else {
                x5BrowserPost(js);
            }
            return;
        }
        Toast.makeText(context, "请按下指纹按钮识别", Toast.LENGTH_SHORT).show();
        mFingerprintIdentify.startIdentify(3, new BaseFingerprint.IdentifyListener() {
            @Override
            public void onSuccess() {
                String js = "javascript:" + function + "(\"1\")";
                if (isLocalWebview()) {
                    localBrowserPost(js);
                } else {
                    x5BrowserPost(js);
                }
            }

            @Override
            public void onFailed() {
                String js = "javascript:" + function + "(\"0\")";
                if (isLocalWebview()) {
                    localBrowserPost(js);
                } else {
                    x5BrowserPost(js);
                }
            }

            @Override
            public void onNotMatch(int availableTimes) {
                // A non-matching finger only shows the remaining tries; the page is not called.
                Toast.makeText(context, "还可以尝试" + availableTimes + "次", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取当前步数并回调给H5
     */
    @Override
    public void onStepNum(String callback) {
        // Reports the current step count to the callback when the step component is open; a count
        // of -1 or below is not sent and errors are printed.
        if (SportStepCommponent.getStepInstance().isOpenStport()) {
            try {
                int currentTimeSportStep = SportStepCommponent.getStepInstance().getCurrentTimeSportStep();
                if (currentTimeSportStep > -1) {
                    String function = JavaScriptUtils.geneciCallbackFunction(callback, "" + currentTimeSportStep);
                    JavaScriptUtils.postJsInWebView(context, getBrowser(), function);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 页面滑动时收起或展开导航栏和底部工具栏
     */
    @Override
    public void onTouchMoveWithCancel(float touchMove, boolean isHideState) {
        // Moves past -150 hide the bars and past 150 show them; touchHide in the activity makes
        // each direction act once until the other direction is seen.
        if (!isHideState) {
            //上滑收起
            if (touchMove < -150) {
                // touchHide is set before the checks, so even an early return counts as hidden.
                if (!mMainActivity.touchHide) {
                    mMainActivity.touchHide = true;
                    if (mAppConfig.navigationEnable && mAppConfig.hideNavOnScroll) {
                        if (mMainActivity.jsNavCallGone)
                            return;//不执行聚焦隐藏和显示
                        // 45 dp is the navigation bar height also used by controlNavigatorLayout.
                        int height = AppUtils.dp2px(getContext(), 45);
                        ViewAnimUtils.hide(mMainActivity.mNavigateLayout, mRootView, height);
                    }
                    if (mAppConfig.tabBarEnable && mAppConfig.hideTabOnScroll) {
                        if (mMainActivity.jsTabCallGone)
                            return;//不执行聚焦隐藏和显示
                        // A bar hidden by the page returns before this step, which also skips the
                        // tab bar and requestLayout.
                        ViewAnimUtils.hide(mMainActivity.mTabHost, mRootView, mMainActivity.tabHostHeight);
                    }
                    // Relayout after hiding lets the root view take the freed space.
                    mRootView.requestLayout();
                }
            }

            //下滑展开
            if (touchMove > 150) {
                // Show path: same early returns as hiding when the page hid a bar.
                if (mMainActivity.touchHide) {
                    mMainActivity.touchHide = false;
                    if (mAppConfig.navigationEnable && mAppConfig.hideNavOnScroll) {
                        //不执行聚焦隐藏和显示
                        if (mMainActivity.jsNavCallGone)
                            return;
                        int height = AppUtils.dp2px(getContext(), 45);
                        ViewAnimUtils.show(mMainActivity.mNavigateLayout, height);
                    }
                    if (mAppConfig.tabBarEnable && mAppConfig.hideTabOnScroll) {
                        //不执行聚焦隐藏和显示
                        if (mMainActivity.jsTabCallGone)
                            return;
                        ViewAnimUtils.show(mMainActivity.mTabHost, mMainActivity.tabHostHeight);
                    }
                }
            }
        }
    }

    /**
     * 设置硬件加速
     */
    public void setBrowserLayerType(int type) {
        // Selects the browser with AppUtils.useLocalBrowser rather than isLocalWebview.
        if (AppUtils.useLocalBrowser(getContext())) {
            localBrowser.setLayerType(type, null);
        } else {
            x5Browser.setLayerType(type, null);
        }
    }

    /**
     * 获取浏览器对象
     */
    public ViewGroup getBrowser() {
        // Returns the active browser view, or null before initWebview has set it.
        if (isLocalWebview()) {
            return getLocalBrowser();
        } else {
            return getX5Browser();
        }
    }

    public LocalBrowser getLocalBrowser() {
        return localBrowser;
    }

    public X5Browser getX5Browser() {
        return x5Browser;
    }

    public View getRootView() {
        return mRootView;
    }

    public HookLifecycle getEventBus() {
        if (hook != null)
            return hook;
        return null;
    }

    /**
     * 原生代码拉取功能！
     *
     * @param flag
     */
    public void getFunction(String flag) {
        // Runs a function code from a navigation button with the active browser.
        WebViewUtils.getFunction(mMainActivity, this, getBrowser(), flag);
    }

    /**
     * 广播接受者
     */
    private ActionBroadcastReceiver broadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hook survives view recreation; it is built once per fragment and told about this
        // fragment on every call.
        if (hook == null)
            hook = new WebFragmentHook();
        hook.onCreateFragment(this);
        //注册广播
        broadcastReceiver = new ActionBroadcastReceiver();
        // Receives push, instruction and login or share results as local broadcasts for
        // ActionBroadcastReceiver; onDestroyView unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        //极光推送
        intentFilter.addAction("com.com.jsyh.pushlibrary.jpush.setTag");
        //小米推送
        intentFilter.addAction("com.telvolio.webapp.activity.MainActivity.Mi");
        //微博部分回调广播
        intentFilter.addAction("weibo_share_callback");
        intentFilter.addAction("weibo_login_callback");
        intentFilter.addAction("weibo_login_callback_cancel");
        //华为推送
        intentFilter.addAction("hw_push_callback");
        //注册广播
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
        //防止重复Add
        if (mRootView != null) {
            // A cached root view still has its old parent, and a view with a parent cannot be
            // added again, so it is detached first.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            // browserType "1" picks the X5 layouts; fullScreenLayout with navigation enabled picks
            // the full-screen variants.
            if (AppUtils.isValidString(mAppConfig.fullScreenLayout) && mAppConfig.navigationEnable) {
                if ("1".equals(mAppConfig.browserType))
                    rootLayoutId = R.layout.fragment_x5_web_full;
                else
                    rootLayoutId = R.layout.fragment_local_web_full;
            } else {
                if ("1".equals(mAppConfig.browserType))
                    rootLayoutId = R.layout.fragment_x5_web;
                else
                    rootLayoutId = R.layout.fragment_local_web;
            }
            // Inflated and initialised only once; later calls reuse mRootView and keep the loaded
            // page.
            mRootView = inflater.inflate(rootLayoutId, container, false);
            initView(mRootView);
        }

        // Tab roots are returned unwrapped; other pages get a swipe-back wrapper once, and an
        // already wrapped root is returned as is.
        if (isTab) {
            return mRootView;
        } else if (mRootView instanceof SwipeBackLayout) {
            return mRootView;
        } else {
            // The wrapper replaces mRootView, so later views reuse it and onDestroyView detaches
            // the wrapper.
            mRootView = attachToSwipeBack(mRootView);
            return mRootView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments; without them the fields keep their defaults, including index 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFirstLoad = bundle.getBoolean("isFirstLoad");
            titleText = bundle.getString("titleText");
            url = bundle.getString("url");
            index = bundle.getInt("tab_index");
            isTab = bundle.getBoolean("is_tab");
            newFragment = bundle.getBoolean("newFragment");
        }
        LogUtils.log("tag", "onCreate:" + url + " , index=" + index);
        //声音焦点
        audioManager = (AudioManager) mMainActivity.getSystemService(Context.AUDIO_SERVICE);
        // The listener ignores focus changes; it only identifies this fragment's requests to
        // onPause and onResume.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
    }

    /**
     * 响应用户动作
     */
    class ActionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // Each known action is turned into a JavaScript call into the active browser or an
            // activity call.
            String action = intent.getAction();
            if ("com.com.jsyh.pushlibrary.jpush.setTag".equals(action)) {
                String callback = intent.getStringExtra("callback");
                String result = intent.getStringExtra("result");
                PushComponent.setJPushTagResult(mContext, getBrowser(), callback, result);
            }
            //指令回调
            if ("com.telvolio.webapp.activity.MainActivity.Mi".equals(action)) {
                String code = intent.getStringExtra("code");
                // The callback is built from GlobalState.pushCallback and the received code.
                String function = JavaScriptUtils.geneciCallbackFunction(GlobalState.pushCallback, code);
                JavaScriptUtils.postJsInWebView(mContext, getBrowser(), function);
            }
            //微博分享回调
            if ("weibo_share_callback".equals(action)) {
                // Codes 0 and 1 are swapped before the page sees them; the default -1 and other
                // codes pass through, so 0 becomes "1".
                int code = intent.getIntExtra("code", -1);
                switch (code) {
                    case 0:
                        code = 1;
                        break;
                    case 1:
                        code = 0;
                        break;
                }
                String shareCallback = JsActionUtils.shareCallback;
                // Without a stored share callback the result is dropped.
                if (TextUtils.isEmpty(shareCallback)) {
                    return;
                }
                String function = JavaScriptUtils.geneciCallbackFunction(shareCallback, code + "");
                JavaScriptUtils.postJsInWebView(mContext, getBrowser(), function);
            }
            //微博前端登录回调
            if ("weibo_login_callback".equals(action)) {
                Bundle bundle = intent.getExtras();
                String accessToken = bundle.getString("token");
                String uid = bundle.getString("uid");
                String refreshToken = bundle.getString("refreshToken");
                // Token, uid and refresh token come from the broadcast's extras.
                WeiboComponent.handleLoginResult(mMainActivity, uid, accessToken, refreshToken);
            }
            //拒绝授权，登录取消
            if ("weibo_login_callback_cancel".equals(action)) {
                mMainActivity.loginError("取消登录");
            }
            //华为推送
            if ("hw_push_callback".equals(action)) {
                String token = intent.getStringExtra("token");
                // The token is passed to the same push callback used by the instruction action.
                String function = JavaScriptUtils.geneciCallbackFunction(GlobalState.pushCallback, token);
                JavaScriptUtils.postJsInWebView(mContext, getBrowser(), function);
            }
        }

    }

    /**
     * A cancelled chooser dialog cancels the page's pending upload.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        //处理选择框消息
        uploadCance();
    }

    /**
     * Tells the active browser's chrome client that no file was chosen, so the page's file input
     * is released.
     */
    private void uploadCance() {
        if (isLocalWebview()) {
            localBrowser.getLocalBrowserChromeClient().cancelUpload();
        } else {
            x5Browser.getX5BrowserChromeClient().cancelUpload();
        }
    }

    /**
     * Hands the picked or captured Uris to the active browser's chrome client for the page's file
     * input.
     */
    private void uploadImageOk(Uri[] uris) {
        if (isLocalWebview()) {
            localBrowser.getLocalBrowserChromeClient().uploadImage(uris);
        } else {
            x5Browser.getX5BrowserChromeClient().uploadImage(uris);
        }
    }
}
