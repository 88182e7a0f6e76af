/*
 * Gives pages loaded in the app's browser view access to device and app features: each public
 * @JavascriptInterface method can be called by page script. A typical method first checks a
 * feature switch on the AppConfig singleton (showing a toast when it is off), then checks its
 * string arguments. It then does the work, hands it to a helper, posts UI work to the main thread
 * through MainHandler or webview.post, or posts an EventBusMessage for a subscriber to carry out.
 * Results go back as a "javascript:" call to a page-supplied function name, posted into the view
 * by JavaScriptUtils.postJsInWebView, or by LocalBrowser/X5Browser.postJs depending on
 * AppUtils.useLocalBrowser. Asynchronous flows (scans, permission prompts, contacts, payment,
 * login) store their callback names in GlobalState, AppConfig or MainActivity static fields before
 * starting, and the hosting activity must implement the listener interfaces this class casts it
 * to.
 */
package com.telvolio.webapp.browser;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jsyh.fingerpirnt.FingerprintHelper;
import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.NetChangeListeners;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.component.ai.BaiduAIComponent;
import com.telvolio.webapp.component.ai.SpeechRecogComponent;
import com.telvolio.webapp.component.alibc.AliBCComponent;
import com.telvolio.webapp.component.qrcode.QRCodeComponent;
import com.telvolio.webapp.component.quicklogin.QuickLoginComponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.dialog.PrivacyDialog;
import com.telvolio.webapp.manager.ActivityCollector;
import com.telvolio.webapp.helper.ShareHelper;
import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.modes.CheckMapResult;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.PhoneInfoModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.utils.NetBroadcastReceiver;
import com.telvolio.webapp.utils.MainHandler;
import com.telvolio.webapp.utils.FileDownloadUtils;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.LogUtils;
import com.telvolio.webapp.utils.OaidHelper;
import com.telvolio.webapp.utils.PermissionRequester;
import com.telvolio.webapp.utils.NetworkUtils;
import com.telvolio.webapp.utils.NotificationUtils;
import com.telvolio.webapp.utils.JsActionUtils;
import com.telvolio.webapp.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 前端交互接口类
 */

public class Bridge {

    /**
     * Receiver created by openNetListen and removed by closeNetListen; null means no network
     * listener is registered. Both methods change it only inside runnables posted to the main
     * handler, so registrations and removals happen one at a time, in call order.
     */
    private NetBroadcastReceiver receiver;
    /**
     * Hosting activity: the Context for toasts, intents, preferences and permission checks.
     * Methods cast it to MainActivity, PermissionListener or NetChangeListeners, and each such
     * cast fails with ClassCastException if the activity does not implement that type.
     */
    public Activity context;
    /**
     * The page's browser view. It is cast to LocalBrowser when AppUtils.useLocalBrowser is true
     * and to X5Browser otherwise, so its real class must match that setting. It is also the target
     * of every result script and of the webview.post runnables.
     */
    public ViewGroup webview;
    /**
     * Receives requests that change the activity's own layout (orientation, refresh, bars, menus,
     * fingerprint, step count, image clicks); the methods that check it for null drop the request
     * when it is absent.
     */
    private WebViewJavaScripteCallback jsCallback;

    /**
     * Set from the activity in the constructor, so building a Bridge with an activity that does
     * not implement ChangeBottomMenuListener throws there, before any page call arrives.
     */
    private ChangeBottomMenuListener bottomMenuListener;

    /**
     * Stores the three collaborators; the listener cast happens here, once, instead of on every
     * setBottomMenu call.
     */
    public Bridge(Activity context, ViewGroup webView, WebViewJavaScripteCallback callback) {
        this.context = context;
        this.webview = webView;
        this.jsCallback = callback;
        bottomMenuListener = (ChangeBottomMenuListener) context;
    }

    /**
     * One Gson instance shared by every method, both to parse page JSON into model objects and to
     * serialise results such as CheckMapResult and maps.
     */
    private Gson gson = new Gson();

    /**
     * 空方法，用以测试
     */
    @JavascriptInterface
    public void test() {
        return;
    }

    /**
     * 自定义底部导航栏 如果要修改整个底部菜单状态，扩展js方法自定义参数传入此方法
     * @param itemModel
     */
    @JavascriptInterface
    public void setBottomMenu(String itemModel) {
        // The feature switch is checked before the argument, so a disabled tab bar shows the toast
        // even for an empty string; empty input with the switch on returns silently.
        if (!AppConfig.getInstance(context).tabBarEnable) {
            AppUtils.showToast(context, "请开启菜单栏功能");
            return;
        }
        if (TextUtils.isEmpty(itemModel)) {
            return;
        }
        // Gson maps the page JSON onto BottomMenuItemModel; the item id read from the parsed model
        // decides whether the change goes ahead.
        BottomMenuItemModel itemMenu = gson.fromJson(itemModel, BottomMenuItemModel.class);

        // A negative id, e.g. -1, returns without touching the menu; zero and above are handed to
        // the activity.
        if(itemMenu.getItemId()<0){
            return;
        }
        // The activity owns the bottom menu views, so the whole model is forwarded to it
        // unchanged.
        bottomMenuListener.changeBottomMenu(itemMenu);
        return;
    }

    /**
     * 控制屏幕方向
     *
     * @param flag 屏幕方向
     */
    @JavascriptInterface
    public void setScreenOrientation(String flag) {
        // Only a non-empty flag is forwarded; the callback decides what the flag string means,
        // since this method does not check its value.
        if (AppConfig.getInstance(context).orientationEnabled) {
            if (TextUtils.isEmpty(flag)) {
                return;
            }
            if (jsCallback != null) {
                jsCallback.onCreenOrientation(flag);
            }
        } else {
            AppUtils.showToast(context, "您没有开通此功能哦");
        }
    }

    /**
     * JS 屏幕亮度控制接口
     *
     * @param brightness 屏幕亮度
     * @param flag       调节方案： 1 调节系统屏幕亮度；其他 调节当前页面
     */
    @JavascriptInterface
    public void setBrightness(final String brightness, String flag) {
        // Every brightness method shares the brightnessEnabled switch and the same toast when it
        // is off.
        if (!AppConfig.getInstance(context).brightnessEnabled) {
            AppUtils.showToast(context, "请开启亮度调节配置");
            return;
        }
        // Both arguments must be non-empty; the brightness string is passed on unparsed, so the
        // AppUtils helpers decide its format.
        if (TextUtils.isEmpty(brightness) || TextUtils.isEmpty(flag)) {
            return;
        }
        // Flag "1" changes the system-wide setting through setSystemBrightness; any other
        // non-empty flag, e.g. "0", changes only this window's brightness.
        if (flag.equals("1")) {
            setSystemBrightness(brightness);
        } else {
            // JavascriptInterface methods are called on a background thread, while window
            // attributes must be changed on the main thread, hence the post.
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.setWindowBrightness(context, brightness);
                }
            });
        }
    }

    /**
     * JS 获取屏幕亮度
     *
     * @param function
     */
    @JavascriptInterface
    public void getBrightness(String function) {
        if (!AppConfig.getInstance(context).brightnessEnabled) {
            AppUtils.showToast(context, "请开启亮度调节配置");
            return;
        }
        // The value from AppUtils.getBrightness is turned into a string by concatenating it with
        // "", then wrapped as the argument of the page's function by geneciCallbackFunction.
        String jsString = JavaScriptUtils.geneciCallbackFunction(function, "" + AppUtils.getBrightness(context));
        JavaScriptUtils.postJsInWebView(context, webview, jsString);
    }

    /**
     * JS 保持屏幕常亮
     *
     * @param flag 1 开启；0 关闭
     */
    @JavascriptInterface
    public void keepBright(final String flag) {
        // Same switch as the other brightness calls, although this one only toggles the
        // keep-screen-on flag.
        if (!AppConfig.getInstance(context).brightnessEnabled) {
            AppUtils.showToast(context, "请开启亮度调节配置");
            return;
        }
        // Window flags are UI state, so the change runs on the main thread; only "1" (add) and "0"
        // (clear) act, and any other value leaves the flag as it was.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                if (flag.equals("1")) {
                    context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else if (flag.equals("0")) {
                    context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @JavascriptInterface
    public void setJsPermission(final String permission) {
        // Maps the page's short permission names to manifest permissions, e.g. "LOCATION" to
        // ACCESS_FINE_LOCATION and "PHONE" to READ_PHONE_STATE; unknown names fall to default and
        // do nothing. The page gets no answer from this method either way.
        switch (permission) {
            case "RECORD_AUDIO":
                //麦克风权限
                setPermission(Manifest.permission.RECORD_AUDIO);
                break;
            case "CAMERA":
                //照相权限
                setPermission(Manifest.permission.CAMERA);
                break;
            case "LOCATION":
                //定位权限
                setPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case "WRITE_EXTERNAL_STORAGE":
                //SD卡写权限
                setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case "READ_EXTERNAL_STORAGE":
                //SD卡读权限
                setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case "READ_CONTACTS":
                //读联系人权限
                setPermission(Manifest.permission.READ_CONTACTS);
                break;
            case "WRITE_CONTACTS":
                //写联系人权限
                setPermission(Manifest.permission.WRITE_CONTACTS);
                break;
            case "PHONE":
                //手机状态权限
                setPermission(Manifest.permission.READ_PHONE_STATE);
                break;
            default:
                break;
        }

    }

    /**
     * 设置单个权限 用于请求权限
     *
     * @param permission
     */
    private void setPermission(String permission) {
        // Asks only when the permission is not yet granted, so repeated calls for a granted
        // permission do nothing. The request uses code 1, and its outcome arrives in
        // MainActivity's permission callback, not here.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((MainActivity) context, new String[]{permission}, 1);
        }
    }

    /**
     * 设置系统屏幕亮度 android 6.0 亮度调节需要动态权限申请
     *
     * @param brightness
     */
    private void setSystemBrightness(final String brightness) {
        // Runs on the main thread because it may start an activity. From API 23 (M), writing
        // system settings needs the separate write-settings grant, which the user gives on a
        // system screen rather than in a runtime dialog.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without that grant the settings screen is opened instead, and the requested
                    // brightness is dropped: the page has to call again after the user allows it.
                    if (Settings.System.canWrite(context)) {
                        AppUtils.setSystemBrightness(context, brightness);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI points the settings screen at this app's own entry
                        // instead of the general list.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivityForResult(intent, 0);
                    }
                } else {
                    // Below API 23 no runtime grant exists for this, so the value is written at
                    // once.
                    AppUtils.setSystemBrightness(context, brightness);
                }
            }
        });

    }

    /**
     * JS 返回剪切板中的数据
     *
     * @param function
     */
    @JavascriptInterface
    public void getClipboardText(final String function) {
        // Returns every clip item as a separate argument of one call, e.g. items "a\nb" and "c"
        // become javascript:fn("ab","c"). With no clipboard service or no current clip it returns
        // without calling the page at all.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        StringBuilder data = new StringBuilder();
        if (clipboard == null) {
            return;
        }
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData == null) {
            return;
        }
        // Items are joined with commas; the check against getItemCount() - 1 keeps a trailing
        // comma off the last one.
        for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            // coerceToText turns URI or intent items into text, and all line breaks are removed
            // before encoding.
            String text = item.coerceToText(context).toString().replaceAll("(\\r\\n|\\n|\\n\\r)", "");
            // gson.toJson on a String yields a quoted, escaped string literal, so quotes or
            // backslashes inside clipboard text stay inside the argument instead of ending it.
            data.append(gson.toJson(text));
            if (i < clipData.getItemCount() - 1) {
                data.append(",");
            }
        }
        // The call is built by hand instead of with geneciCallbackFunction because it may carry
        // several arguments, one per clip item.
        String jsString = "javascript:" + function + "(" + data.toString().replaceAll("(\\r\\n|\\n|\\n\\r)", "") + ");";
        JavaScriptUtils.postJsInWebView(context, webview, jsString);
    }

    /**
     * JS 设置页面描述
     *
     * @param json
     */
    @JavascriptInterface
    public void getDescription(String json) {
        // Stores the page-given string in AppConfig as it is, with no parsing or check, and sends
        // nothing back to the page.
        AppConfig.getInstance(context).setDescription(json);
    }

    /**
     * 返回版本名称
     *
     * @param function
     */
    @JavascriptInterface
    public void getVersionName(String function) {

        // The version name read from the package is passed back as the argument of the page's
        // function.
        String versionName = AppUtils.getVersionName(context);
        String jsString = JavaScriptUtils.geneciCallbackFunction(function, versionName);
        JavaScriptUtils.postJsInWebView(context, webview, jsString);
    }

    /**
     * 返回版本号
     *
     * @param function
     */
    @JavascriptInterface
    public void getVersionCode(String function) {
        // The numeric version code becomes a string by concatenating it with "" before being
        // wrapped in the callback.
        String jsString = JavaScriptUtils.geneciCallbackFunction(function, "" + AppUtils.getVersionCode(context));
        JavaScriptUtils.postJsInWebView(context, webview, jsString);
    }

    /**
     * 返回内部版本号
     *
     * @return
     */
    @JavascriptInterface
    public String getBuild() {
        // Unlike most methods here, the value is the return value of the JS call itself, read from
        // a string resource, rather than sent through a callback.
        return context.getResources().getString(R.string.inside_version_code);
    }

    /**
     * 检测是否安装微信
     */
    @JavascriptInterface
    public void checkWX(final String javascript) {
        // An empty function name returns at once, since there would be nothing to call.
        if (TextUtils.isEmpty(javascript)) {
            return;
        }
        // The result is a bare number, 1 when the package named here is installed and 0 when not,
        // placed directly in the call.
        String jsString = "javascript:" + javascript + "(" + (AppUtils.isAppInstalled(context, "com.tencent.mm") ? 1 : 0) + ");";
        // The view class chosen here must match the class the view was created as, or the cast
        // fails.
        if (AppUtils.useLocalBrowser(context)) {
            ((LocalBrowser) webview).postJs(jsString);
        } else {
            ((X5Browser) webview).postJs(jsString);
        }
    }

    /**
     * 检测是否安装支付宝
     */
    @JavascriptInterface
    public void checkZFB(final String javascript) {
        // Same pattern as checkWX, for a different package name.
        if (TextUtils.isEmpty(javascript)) {
            return;
        }
        String jsString = "javascript:" + javascript + "(" + (AppUtils.isAppInstalled(context, "com.eg.android.AlipayGphone") ? 1 : 0) + ");";
        if (AppUtils.useLocalBrowser(context)) {
            ((LocalBrowser) webview).postJs(jsString);
        } else {
            ((X5Browser) webview).postJs(jsString);
        }
    }

    /**
     * JS打开高德导航
     *
     * @param startPoiName   开始位置名称
     * @param endPoiName     终点位置名称
     * @param startLat       开始纬度
     * @param startLon       开始经度
     * @param endLat         终点纬度
     * @param endLon         终点经度
     * @param callbackMethod 回调方法
     */
    @JavascriptInterface
    public void navGDMap(String startPoiName, String endPoiName, String startLat, String startLon, String endLat, String endLon, String callbackMethod) {
        // The switch passes when either map navigation or location is enabled; only when both are
        // off is the toast shown.
        if (!AppConfig.getInstance(context).mapNavEnabled && !AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "您还没有开启此功能!");
            return;
        }
        // Place names may be empty, but all four coordinates are required; if one is missing the
        // method returns without calling the page back.
        if (TextUtils.isEmpty(startLat) || TextUtils.isEmpty(startLon) || TextUtils.isEmpty(endLat) || TextUtils.isEmpty(endLon)) {
            return;
        }
        boolean isInstallMap = false;
        // Launches the app only if its package is installed, using an explicit intent whose route
        // URI has the names and coordinates inserted as given.
        if (AppUtils.isAppInstalled(context, "com.autonavi.minimap")) {
            isInstallMap = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.autonavi.minimap");
            intent.setData(Uri.parse("amapuri://route/plan/?sid=BGVIS1&slat=" + startLat + "&slon=" + startLon + "&sname=" + startPoiName + "&did=BGVIS2&dlat=" + endLat + "&dlon=" + endLon + "&dname=" + endPoiName + "&dev=0&t=0"));
            context.startActivity(intent);
        }
        // After the checks above, the page is always called back with a Gson-serialised
        // CheckMapResult: "1" if the app was started, "0" if it is absent, plus the map key
        // "GDMap".
        String result = gson.toJson(new CheckMapResult(isInstallMap ? "1" : "0", "GDMap"));
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, result));
    }

    /**
     * JS获取高德地图情况
     *
     * @param callbackMethod
     */
    @JavascriptInterface
    public void checkGDMap(String callbackMethod) {
        // A pure query: an empty callback name returns before the package check, so nothing is
        // sent.
        if (TextUtils.isEmpty(callbackMethod)) {
            return;
        }
        String isInstallGDMap = AppUtils.isAppInstalled(context, "com.autonavi.minimap") ? "1" : "0";
        String result = gson.toJson(new CheckMapResult(isInstallGDMap, "GDMap"));
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, result));
    }

    /**
     * js 调起高德地图
     *
     * @param callbackMethod
     */
    @JavascriptInterface
    public void openGDMap(String callbackMethod) {

        // Opening the map needs only locationEnabled, unlike the nav methods, which also accept
        // mapNavEnabled.
        if (!AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "请开启GPS功能!");
            return;
        }
        boolean isInstallMap = false;
        if (AppUtils.isAppInstalled(context, "com.autonavi.minimap")) {
            isInstallMap = true;
            // Every value in this URI is fixed; no argument from the page reaches it, and
            // callbackMethod is used only for the reply.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://showTraffic?" + "sourceApplication=softname&" + "amp;" + "poiid=BGVIS1&" + "amp;" + "lat=36.2&" +
                    "amp;" + "lon=116.1&" + "amp;" + "level=10&amp;" + "dev=0"));
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
        }
        // The reply has the same shape as navGDMap's, so the page can handle open and nav results
        // with one function.
        String result = gson.toJson(new CheckMapResult(isInstallMap ? "1" : "0", "GDMap"));
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, result));

    }

    /**
     * JS 调起百度导航
     *
     * @param startPoiName   开始位置名称
     * @param endPoiName     终点位置名称
     * @param startLat       开始的维度
     * @param startLon       开始的经度
     * @param endLat         结束的维度
     * @param endLon         结束的经度
     * @param callbackMethod 回调
     */
    @JavascriptInterface
    public void navBDMap(String startPoiName, String endPoiName, String startLat, String startLon, String endLat, String endLon, String callbackMethod) {
        // Same switch and coordinate rules as navGDMap.
        if (!AppConfig.getInstance(context).mapNavEnabled && !AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "您还没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(startLat) || TextUtils.isEmpty(startLon) || TextUtils.isEmpty(endLat) || TextUtils.isEmpty(endLon)) {
            return;
        }
        boolean isInstallMap = false;
        if (AppUtils.isAppInstalled(context, "com.baidu.BaiduMap")) {
            isInstallMap = true;
            // The origin and destination are given as "latlng:lat,lon|name:..." pairs, e.g.
            // origin=latlng:39.9,116.4|name:A, in driving mode with the coordinate type written
            // into the string.
            String url = "baidumap://map/direction?origin=latlng:" + startLat + "," + startLon + "|name:" + startPoiName + "&destination=latlng:" + endLat + "," + endLon + "|name:" + endPoiName +
                    "&mode=driving&coord_type=gcj02";
            // The app is launched by setting location.href in the page instead of by an Intent, so
            // the view's own URL handling opens the scheme. The "1" reported below therefore means
            // only that the package was found.
            String js = "javascript:location.href='" + url + "'";
            if (AppUtils.useLocalBrowser(context)) {
                ((LocalBrowser) webview).postJs(js);
            } else {
                ((X5Browser) webview).postJs(js);
            }
        }
        // The reply is posted after the location script, carrying the key "BDMap".
        String result = gson.toJson(new CheckMapResult(isInstallMap ? "1" : "0", "BDMap"));
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, result));

    }

    /**
     * JS 检测百度地图
     *
     * @param callbackMethod
     */
    @JavascriptInterface
    public void checkBDMap(String callbackMethod) {
        // Query only: empty callback returns without checking.
        if (TextUtils.isEmpty(callbackMethod)) {
            return;
        }
        String isInstallBDMap = AppUtils.isAppInstalled(context, "com.baidu.BaiduMap") ? "1" : "0";
        String result = gson.toJson(new CheckMapResult(isInstallBDMap, "BDMap"));
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, result));
    }

    /**
     * 调起百度地图
     *
     * @param callbackMethod
     */
    @JavascriptInterface
    public void openBDMap(String callbackMethod) {
        // Needs locationEnabled, like the other open methods.
        if (!AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "请开启GPS功能!");
            return;
        }
        String isInstallBDMap = "0";
        // There is no install check here: the implicit intent is started directly, and success is
        // taken from the absence of an exception.
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/"));
            context.startActivity(intent);
            // Reached only if startActivity returned; when no activity handles the scheme, the
            // exception skips this line and the result stays "0".
            isInstallBDMap = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = gson.toJson(new CheckMapResult(isInstallBDMap, "BDMap"));
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, result));
    }

    /**
     * 统一地图调用接口
     *
     * @param startLat
     * @param startLon
     * @param endLat
     * @param endLon
     * @param startPoiName
     * @param endPoiName
     * @param callbackMethod
     * @param mapType        地图类型
     */
    @JavascriptInterface
    public void navMap(String startLat, String startLon, String endLat, String endLon, String startPoiName, String endPoiName, String callbackMethod,
                       String mapType) {
        // Turns the map key into an index, then dispatches. Note the parameter order: this method
        // takes coordinates first and names after, and reorders them for each per-map call.
        if (TextUtils.isEmpty(mapType)) {
            AppUtils.showToast(context, "请输入地图类型");
            return;
        }
        int index = -1;
        // An unknown key, e.g. "XXMap", leaves index at -1; no case below matches, so nothing is
        // launched and the page gets no reply.
        switch (mapType) {
            case "GDMap":
                index = 0;
                break;
            case "GGMap":
                index = 1;
                break;
            case "TXMap":
                index = 2;
                break;
            case "BDMap":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                navGDMap(startPoiName, endPoiName, startLat, startLon, endLat, endLon, callbackMethod);
                break;
            case 1:
                // The GGMap variant takes no place names, so the names are dropped on this path.
                navGGMap(startLat, startLon, endLat, endLon, callbackMethod);
                break;
            case 2:
                navTXMap(startPoiName, endPoiName, startLat, startLon, endLat, endLon, callbackMethod);
                break;
            case 3:
                navBDMap(startPoiName, endPoiName, startLat, startLon, endLat, endLon, callbackMethod);
                break;
        }
    }

    /**
     * 统一打开地图接口
     *
     * @param mapType
     */
    @JavascriptInterface
    public void openMap(String callbackMethod, String mapType) {
        // Same key-to-index mapping as navMap; an unknown key does nothing and sends no reply.
        if (TextUtils.isEmpty(mapType)) {
            AppUtils.showToast(context, "请输入地图类型");
            return;
        }
        int index = -1;
        switch (mapType) {
            case "GDMap":
                index = 0;
                break;
            case "GGMap":
                index = 1;
                break;
            case "TXMap":
                index = 2;
                break;
            case "BDMap":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                openGDMap(callbackMethod);
                break;
            case 1:
                openGGMap(callbackMethod);
                break;
            case 2:
                openTXMap(callbackMethod);
                break;
            case 3:
                openBDMap(callbackMethod);
                break;
        }

    }

    /**
     * 统一检测地图接口
     *
     * @param mapType
     */
    @JavascriptInterface
    public void checkMap(String callbackMethod, String mapType) {
        // Same dispatch again, for the query-only methods; each of those still returns early when
        // callbackMethod is empty.
        if (TextUtils.isEmpty(mapType)) {
            AppUtils.showToast(context, "请输入地图类型");
            return;
        }
        int index = -1;
        switch (mapType) {
            case "GDMap":
                index = 0;
                break;
            case "GGMap":
                index = 1;
                break;
            case "TXMap":
                index = 2;
                break;
            case "BDMap":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                checkGDMap(callbackMethod);
                break;
            case 1:
                checkGGMap(callbackMethod);
                break;
            case 2:
                checkTXMap(callbackMethod);
                break;
            case 3:
                checkBDMap(callbackMethod);
                break;
        }


    }

    /**
     * JS 调起google地图
     *
     * @param startLat
     * @param startLon
     * @param endLat
     * @param endLon
     * @param callbackMethod
     */
    @JavascriptInterface
    public void navGGMap(String startLat, String startLon, String endLat, String endLon, String callbackMethod) {
        // Same switch and coordinate checks as the other nav methods.
        if (!AppConfig.getInstance(context).mapNavEnabled && !AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "您还没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(startLat) || TextUtils.isEmpty(startLon) || TextUtils.isEmpty(endLat) || TextUtils.isEmpty(endLon)) {
            return;
        }
        boolean isInstallMap = false;
        if (AppUtils.isAppInstalled(context, "com.google.android.apps.maps")) {
            isInstallMap = true;
            // Builds an http maps link with saddr and daddr as "lat,lon" pairs, e.g.
            // saddr=39.9,116.4&daddr=31.2,121.5, in walking mode. The format string is the
            // already-joined URL.
            String url = String.format(Locale.ENGLISH,
                    "http://maps.google.com/maps?saddr=" + startLat + "," + startLon + "&daddr=" + endLat + "," + endLon + "&mode=walking&sensor=false");
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            // setPackage limits the intent to the installed maps app, so the link does not open in
            // a browser.
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
        }
        // Reply key is "GGMap", with "1" only when the app was started.
        String result = gson.toJson(new CheckMapResult(isInstallMap ? "1" : "0", "GGMap"));
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, result));
    }

    /**
     * JS 检测google地图
     *
     * @param callbackMethod
     */
    @JavascriptInterface
    public void checkGGMap(String callbackMethod) {
        // Query only: empty callback returns before the check.
        if (TextUtils.isEmpty(callbackMethod)) {
            return;
        }
        String isInstallMap = AppUtils.isAppInstalled(context, "com.google.android.apps.maps") ? "1" : "0";
        String result = gson.toJson(new CheckMapResult(isInstallMap, "GGMap"));
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, result));

    }

    /**
     * js 调起google地图
     *
     * @param callbackMethod
     */
    @JavascriptInterface
    public void openGGMap(String callbackMethod) {
        // Location switch only, as for the other open methods.
        if (!AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "请开启GPS功能!");
            return;
        }
        boolean isInstallMap = false;
        if (AppUtils.isAppInstalled(context, "com.google.android.apps.maps")) {
            isInstallMap = true;
            // The intent carries only an action and a package, with no data, so the app opens at
            // its default screen.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
        }
        String result = gson.toJson(new CheckMapResult(isInstallMap ? "1" : "0", "GGMap"));
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, result));
    }

    /**
     * JS 检测腾讯地图
     *
     * @param callbackMethod
     */
    @JavascriptInterface
    public void checkTXMap(String callbackMethod) {
        // Query only: empty callback returns before the check.
        if (TextUtils.isEmpty(callbackMethod)) {
            return;
        }
        String isInstallMap = AppUtils.isAppInstalled(context, "com.tencent.map") ? "1" : "0";
        String result = gson.toJson(new CheckMapResult(isInstallMap, "TXMap"));
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, result));
    }

    /**
     * JS调起腾讯地图
     *
     * @param callbackMethod
     */
    @JavascriptInterface
    public void openTXMap(String callbackMethod) {
        // Location switch only.
        if (!AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "请开启GPS功能!");
            return;
        }
        boolean isInstallMap = false;
        if (AppUtils.isAppInstalled(context, "com.tencent.map")) {
            isInstallMap = true;
            // The scheme intent has no explicit package; the install check above is what decides
            // the reported result.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("qqmap://map/"));
            context.startActivity(intent);
        }
        String result = gson.toJson(new CheckMapResult(isInstallMap ? "1" : "0", "TXMap"));
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, result));

    }

    /**
     * JS 调起腾讯地图导航
     *
     * @param startPoiName   开始位置名称
     * @param endPoiName     终点位置名称
     * @param startLat       开始的维度
     * @param startLon       开始的经度
     * @param endLat         结束的维度
     * @param endLon         结束的经度
     * @param callbackMethod 回调
     */
    @JavascriptInterface
    public void navTXMap(String startPoiName, String endPoiName, String startLat, String startLon, String endLat, String endLon, String callbackMethod) {
        // Same switch and coordinate checks as the other nav methods.
        if (!AppConfig.getInstance(context).mapNavEnabled && !AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "您还没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(startLat) || TextUtils.isEmpty(startLon) || TextUtils.isEmpty(endLat) || TextUtils.isEmpty(endLon)) {
            return;
        }
        boolean isInstallMap = false;

        if (AppUtils.isAppInstalled(context, "com.tencent.map")) {
            isInstallMap = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Drive-mode route URI with names and "lat,lon" coordinates inserted as given.
            intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=" + startPoiName + "&fromcoord=" + startLat + "," + startLon + "&to=" + endPoiName + "&tocoord=" + endLat + "," + endLon + "" +
                    "&policy=0&referer=myapp"));
            context.startActivity(intent);
        }
        String result = gson.toJson(new CheckMapResult(isInstallMap ? "1" : "0", "TXMap"));
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, result));
    }

    /**
     * 调起系统相机
     */
    @JavascriptInterface
    public void qrPhoto(String callback, String callbackMethod) {
        // Prepares an image-based scan: scan state and callback names are stored first, then
        // storage permissions are requested with code 10127. What runs once the permissions are
        // granted is decided by the PermissionListener the activity implements, which reads the
        // names stored here.
        if (!AppConfig.getInstance(context).qrCodeEnable) {
            AppUtils.showToast(context, "您没有开通扫一扫功能哦!");
            return;
        }

        // scanType is reset to 0 on every scan entry point, so a scan result is always handled in
        // this mode whichever method started it.
        GlobalState.scanType = 0;
        // An empty callback leaves the earlier GlobalState.scanCallback in place rather than
        // clearing it.
        if (!TextUtils.isEmpty(callback)) {
            GlobalState.scanCallback = callback;
        }
        // qrCallbackMethod is overwritten on every call, even with null or an empty string.
        AppConfig.getInstance(context).qrCallbackMethod = callbackMethod;
        PermissionRequester permissionRequester = new PermissionRequester();
        permissionRequester.request(context, new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                (PermissionListener) context, 10127);
    }

    /**
     * JS 调起扫一扫
     */
    @JavascriptInterface
    public void qrcoder(String callback, String callbackMethod) {
        // Same setup as qrPhoto, but the camera scan starts directly, with no permission request
        // made here.
        if (!AppConfig.getInstance(context).qrCodeEnable) {
            AppUtils.showToast(context, "您没有开通扫一扫功能哦!");
            return;
        }
        GlobalState.scanType = 0;
        if (!TextUtils.isEmpty(callback)) {
            GlobalState.scanCallback = callback;
        }
        AppConfig.getInstance(context).qrCallbackMethod = callbackMethod;
        JsActionUtils.startQrScan(context, callbackMethod);
    }

    /**
     * JS 调起扫一扫
     */
    @JavascriptInterface
    public void qrcoderWithCallback(String callback) {
        // Has no feature-switch check and no qrCallbackMethod; startQrScan gets null, so
        // GlobalState.scanCallback alone names the page function.
        GlobalState.scanType = 0;
        if (!TextUtils.isEmpty(callback)) {
            GlobalState.scanCallback = callback;
        }
        JsActionUtils.startQrScan(context, null);
    }

    /**
     * 二维码相册识别
     *
     * @param path
     * @param callback
     */
    @JavascriptInterface
    public void qrUrl(String path, String callback, String callbackMethod) {
        // Decodes a code from the image at path through QRCodeComponent.image, after storing the
        // same callback state as the other scan methods.
        if (!AppConfig.getInstance(context).qrCodeEnable) {
            AppUtils.showToast(context, "您没有开通扫一扫功能哦!");
            return;
        }
        GlobalState.scanType = 0;
        if (!TextUtils.isEmpty(callback)) {
            GlobalState.scanCallback = callback;
        }
        AppConfig.getInstance(context).qrCallbackMethod = callbackMethod;
        QRCodeComponent.image(context, path, callbackMethod);
    }


    /**
     * 获取设备唯一标识码
     *
     * @param functionName
     */
    @JavascriptInterface
    public void getDeviceIdentifier(final String functionName) {
        // The callback is stored in AppConfig before the permission check, so a reply sent after a
        // later grant can still find the page function.
        if (!AppConfig.getInstance(context).deviceIdEnabled) {
            AppUtils.showToast(context, "您没有开通唯一值功能哦");
            return;
        }
        AppConfig.getInstance(context).setDeviceIdCallback(functionName);
        // Without READ_PHONE_STATE there are two paths: a dialog that leads to settings, or a
        // system request. Neither sends anything to the page now.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The "permisson_phone_state" preference records that the request has already been
            // made at least once.
            String request_phone = (String) PrefsUtils.get(context, "permisson_phone_state", "");
            // Asked before, and the system will show no rationale (typically after "don't ask
            // again"): the system prompt would not appear, so a dialog offers the app's settings
            // page, opened with request code 1400.
            if (!TextUtils.isEmpty(request_phone) && !ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_PHONE_STATE)) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setMessage("需要您开启电话权限!");
                builder.setNegativeButton("取消",null);
                builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package",context.getPackageName(),null));
                        ((MainActivity)context).startActivityForResult(intent, 1400);
                    }
                });
                builder.create().show();
                return;
            } else {

                // First attempt: the marker is written, then the permission is requested with code
                // 140, whose answer goes to MainActivity.
                if (TextUtils.isEmpty(request_phone)) {
                    PrefsUtils.put(context, "permisson_phone_state", "1");
                }
                ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 140);
            }
            return;
        }
        // With the permission held, the identifier is read and sent back at once.
        String deviceIMEI = AppUtils.getDeviceId(context);
        String jsString = JavaScriptUtils.geneciCallbackFunction(functionName, deviceIMEI);
        JavaScriptUtils.postJsInWebView(context, webview, jsString);

    }

    @JavascriptInterface
    public void getOAID(String callback){
        if (!AppConfig.getInstance(context).deviceIdEnabled) {
            AppUtils.showToast(context, "您没有开通唯一值功能哦");
            return;
        }
        // A one-element array lets the anonymous callback store a value the enclosing method can
        // read, because captured locals must be effectively final.
        final String[] ids = {""};
        OaidHelper helper = new OaidHelper(new OaidHelper.OaidCallback() {
            @Override
            public void OnIdsAvalid(String oaid) {
                ids[0] = oaid;
            }
        });
        // The map is built as soon as getDeviceIds returns, so ids[0] holds the value only if the
        // callback ran inside that call; otherwise the page gets an empty "oaid" next to the
        // returned "code".
        int code = helper.getDeviceIds(context);
        Map<String,String> map = new HashMap<>();
        map.put("oaid",ids[0]);
        map.put("code",String.valueOf(code));
        // Serialised as a JSON object with the keys "oaid" and "code", e.g.
        // {"oaid":"","code":"0"}, with the code as a string.
        String jsonData = gson.toJson(map);
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callback, jsonData));
    }

    /**
     * JS 调起分享
     *
     * @param json
     */
    @JavascriptInterface
    public void share(String json) {
        // Allowed when either the in-app or the system share switch is on; only when both are off
        // is the toast shown.
        if (!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).systemShareEnabled) {
            Toast.makeText(context, "请先开启分享功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Gson returns null for null input, and the field access below then throws; that
            // exception, like malformed JSON, ends in the catch, which shows the format-error
            // toast.
            final ShareItem shareItem = gson.fromJson(json, ShareItem.class);
            if (TextUtils.isEmpty(shareItem.content)) {
                AppUtils.showToast(context, "分享内容不能为空！");
                return;
            }
            if (TextUtils.isEmpty(shareItem.title)) {
                AppUtils.showToast(context, "分享标题不能为空！");
                return;
            }
            // Platform matching and sharing run on the main thread, since both may open UI.
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    // A given platform is matched against SHARE_MEDIA names ignoring case, e.g.
                    // "qq" matches a constant whose toString is "QQ". With no match the user gets
                    // a toast and there is no fallback to the general share.
                    if (!TextUtils.isEmpty(shareItem.platform)) {
                        for (SHARE_MEDIA type : SHARE_MEDIA.values()) {
                            if (type.toString().equalsIgnoreCase(shareItem.platform)) {
                                ShareHelper.getInstance(context).share(type, shareItem.title, shareItem.content, shareItem.targetUrl, shareItem.imageurl, 0, shareItem.callbackMethod);
                                return;
                            }
                        }
                        AppUtils.showToast(context, "不支持的分享平台");
                        return;
                    }
                    // Without a platform, JsActionUtils.share with mode 0 handles the item,
                    // including any platform choice.
                    JsActionUtils.share(context, shareItem, 0);
                }
            });

        } catch (Exception e) {
            AppUtils.showToast(context, "分享数据格式错误！");
        }

    }

    /**
     * JS 调起微信支付
     *
     * @param callbackMethod 回调函数
     */
    @JavascriptInterface
    public void wxPay(String partnerId, String orderType, String orderNumber, String attach, String orderTerminal, String callbackMethod) {
        // Needs payEnabled plus a configured merchant id, API key and notify URL; any empty value
        // stops the call with a toast.
        if (!AppConfig.getInstance(context).payEnabled) {
            Toast.makeText(context, "您未开启支付功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(AppConfig.getInstance(context).wxMerchantId) || TextUtils.isEmpty(AppConfig.getInstance(context).wxApiKey) || TextUtils.isEmpty(AppConfig.getInstance(context).wxNotifyUrl)) {
            Toast.makeText(context, "您的微信支付配置不完整!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The app id and secret come from string resources; a new component is built on every
        // call.
        WechatComponent client = new WechatComponent(context, context.getResources().getString(R.string.WX_APP_ID), context.getResources().getString(R.string.WX_AppSecret));
        // The callback is kept in a static MainActivity field, where the payment result handler
        // looks for it; OXlogin, SmsStart and SmsCheck write the same field, so the latest call
        // wins.
        MainActivity.jsCallbackMethod = callbackMethod;
        // The arguments are passed with attach before orderNumber, the reverse of this method's
        // own parameter order.
        client.pay(AppConfig.getInstance(context).wxMerchantId, partnerId, orderType, attach, orderNumber, AppConfig.getInstance(context).wxApiKey, AppConfig.getInstance(context).wxNotifyUrl, orderTerminal);
    }

    /**
     * 返回是否第一次安装
     *
     * @param callback
     */
    @JavascriptInterface
    public void isFirstInstall(String callback) {
        String isFirstInstall = "0";
        // Reports "1" when the "FirstInstall" preference is missing, empty or "1", and "0" for any
        // other stored value; e.g. a value never written gives "1".
        if (TextUtils.isEmpty((String) PrefsUtils.get(context, "FirstInstall", "")) || "1".equals(PrefsUtils.get(context, "FirstInstall", ""))) {
            isFirstInstall = "1";
        }
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callback, isFirstInstall));
    }

    /**
     * JS 设置网页编码
     *
     * @param charset
     */
    @JavascriptInterface
    public void getCharset(String charset) {
        // Pulls the charset out of a content-type style string, e.g. "text/html; charset=gbk"
        // gives "gbk"; input without the marker is used whole, and empty input gives "utf-8".
        String result = "utf-8";
        if (!TextUtils.isEmpty(charset)) {
            if (charset.contains("charset=")) {
                // The + 8 skips the length of "charset=" itself.
                result = charset.substring(charset.indexOf("charset=") + 8);
            } else {
                result = charset;
            }
        }
        // The result is only stored in AppConfig; nothing is sent back to the page.
        AppConfig.getInstance(context).setCharset(result);
    }

    /**
     * 打开隐私声明
     */
    @JavascriptInterface
    public void openPrivacyStatement(){
        // Checked on the calling thread, so a disabled switch shows its toast without building the
        // dialog.
        if (!AppConfig.getInstance(context).privacyStatementEnabled){
            AppUtils.showToast(context,"您没有开启隐私声明功能");
            return;
        }
        // a dialog needs the main looper; this method runs on the JavaBridge thread
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                showPrivacyStatement();
            }
        });
    }

    /**
     * Builds the dialog from string resources with three listeners, in order: open the left clause
     * URL, open the right clause URL, and refuse. It must run on the main thread, which is why it
     * is called only from the runnable posted by openPrivacyStatement.
     */
    private void showPrivacyStatement() {
        PrivacyDialog dialog  = new PrivacyDialog(context,
                context.getResources().getString(R.string.privacy_statement_title),
                context.getResources().getString(R.string.privacy_statement_content),
                context.getResources().getString(R.string.privacy_statement_clause_left),
                context.getResources().getString(R.string.privacy_statement_clause_right),
                context.getResources().getString(R.string.privacy_statement_clause_url_left),
                context.getResources().getString(R.string.privacy_statement_clause_url_right),
                context.getResources().getString(R.string.privacy_statement_refuse),
                context.getResources().getString(R.string.privacy_statement_sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each clause link opens in a separate WebActivity, passing the URL as the
                        // "url" extra in a Bundle.
                        Intent intent = new Intent(context, WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url",context.getResources().getString(R.string.privacy_statement_clause_url_left));
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url",context.getResources().getString(R.string.privacy_statement_clause_url_right));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refusal is written before setJsClose because setJsClose ends the process and
                // nothing after it runs.
                PrefsUtils.put(context,"isAllow","0");
                setJsClose();
            }
        }, null
        );
        dialog.show();
    }

    /**
     * JS 打开视频播放
     *
     * @param videoUrl
     * @param videoName
     */
    @JavascriptInterface
    public void openVideo(final String videoUrl, final String videoName) {
        // Runs only when videoEnabled is on; with it off the call is ignored without a toast.
        if (AppConfig.getInstance(context).videoEnabled) {
            try {
                // GlobalState.videoUrl acts as a busy marker: it is set just before the player
                // starts, and while it is non-empty further calls start nothing.
                if(TextUtils.isEmpty(GlobalState.videoUrl)){
                    MainHandler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            // 打开视频播放界面
                            Intent intent = new Intent();
                            // The player is named by a class-name string, so this compiles without
                            // a dependency on it and needs only the activity to be present at run
                            // time.
                            intent.setClassName(context, "com.jsyh.video.VideoActivity");
                            Bundle bundle = new Bundle();
                            bundle.putString("url", videoUrl);
                            bundle.putString("title", videoName);
                            // An empty video name is replaced by the app title from AppConfig, so
                            // the player always gets a title.
                            if (TextUtils.isEmpty(videoName)) {
                                bundle.putString("title", AppConfig.getInstance(context).getTitle());
                            }
                            intent.putExtras(bundle);
                            GlobalState.videoUrl = videoUrl;
                            // Started with request code 2000, so the activity's result handler
                            // receives the player's result.
                            context.startActivityForResult(intent, 2000);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * JS 打开微信小程序
     */
    @JavascriptInterface
    public void openXCX(final String id, final String path, final String type, final String callback) {
        // Checked on the calling thread for the toast, and checked again inside the runnable
        // before launching.
        if (!AppConfig.getInstance(context).miniProgramEnabled) {
            Toast.makeText(context, "您没有开启小程序功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Id, type and callback are required, while path may be empty; any missing
                    // field returns silently.
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type) || TextUtils.isEmpty(callback)) {
                        return;
                    }
                    // The type must be all digits and then lie in 0..3, e.g. "2" is accepted while
                    // "5", "-1" or "a" are dropped without a message.
                    if(!Pattern.matches("^\\d+$",type)){
                        return;
                    }
                    int typeWXMiniProgram = Integer.parseInt(type);
                    if (typeWXMiniProgram < 0 || typeWXMiniProgram>3) {
                        return;
                    }
                    if (AppConfig.getInstance(context).miniProgramEnabled) {
                        String WX_APP_ID = context.getResources().getString(R.string.WX_APP_ID);
                        String WX_AppSecret = context.getResources().getString(R.string.WX_AppSecret);
                        // The launch goes through a new WechatComponent built from the
                        // string-resource credentials, which also gets the callback name.
                        new WechatComponent(context, WX_APP_ID, WX_AppSecret).openXCX(id, path, typeWXMiniProgram, callback);
                    } else {
                        Toast.makeText(context, "您未开启小程序功能", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭网络监听
     */
    @JavascriptInterface
    public void closeNetListen() {
        // With the switch off this returns silently, with no toast, matching openNetListen.
        if (!AppConfig.getInstance(context).netListenEnabled) {
            return;
        }
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // Clears the stored callback and unregisters; setting receiver to null lets a
                // later openNetListen register a fresh one without trying to unregister this one
                // again.
                if (receiver != null) {
                    GlobalState.netChangeCallback = "";
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        });
    }

    /**
     * 唤醒其他浏览器
     *
     * @param openUrl
     */
    @JavascriptInterface
    public void awakeOtherWebview(String openUrl) {
        // The URL is forwarded unchecked; the callback decides how another browser is woken.
        if (!AppConfig.getInstance(context).awakeBrowserEnabled) {
            AppUtils.showToast(context, "您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.onAwakeOtherBrowser(openUrl);
        }
    }

    /**
     * JS 调起支付
     *
     * @param data           订单信息
     * @param platform       支付平台
     * @param callbackMethod 支付后回调方法
     */
    @JavascriptInterface
    public void pay(String data, String platform, String callbackMethod) {
        // There is no feature-switch check here; only the arguments are validated before
        // JsActionUtils.pay.
        try {
            if (TextUtils.isEmpty(data)) {
                AppUtils.showToast(context, "订单数据不能为空!");
                return;
            }
            if (TextUtils.isEmpty(platform)) {
                AppUtils.showToast(context, "请输入支付类型!");
                return;
            }
            // The platform must be exactly "ALIPAY" or "WEIXIN" (case-sensitive); the empty branch
            // is the accepted path, and any other value shows the unknown-type toast.
            if("ALIPAY".equals(platform)||"WEIXIN".equals(platform)){

            }else{
                AppUtils.showToast(context, "未识别的支付类型!");
                return;
            }

            // PayModel bundles the platform, order data and callback for JsActionUtils.pay; any
            // exception from here on shows the format-error toast.
            PayModel pay = new PayModel(platform, data, callbackMethod);
            if (pay.getPaytype().equals("") || pay.getPaytype() == null) {
                AppUtils.showToast(context, "支付类型不能为空！");
                return;
            }
            if (pay.getCallbackMethod().equals("") || pay.getCallbackMethod() == null) {
                AppUtils.showToast(context, "支付完成之后回调方法不能为空！");
                return;
            }
            // The view is passed along so the payment flow can post its result script into it.
            JsActionUtils.pay(context, webview, pay);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(context, "支付数据格式错误！");
        }

    }

    /**
     * JS 第三方登录
     *
     * @param json 登录数据
     */
    @JavascriptInterface
    public void login(String json) {
        try {
            // Malformed JSON or null input ends in the catch below with the format-error toast.
            final LoginItem loginItem = gson.fromJson(json, LoginItem.class);
            if (TextUtils.isEmpty(loginItem.platform)) {
                AppUtils.showToast(context, "登录平台不能为空！");
                return;
            }
            // At least one of forwardurl and callbackMethod must be set, so a successful login has
            // either a page to open or a function to call.
            if (TextUtils.isEmpty(loginItem.forwardurl) && TextUtils.isEmpty(loginItem.callbackMethod)) {
                AppUtils.showToast(context, "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！");
                return;
            }
            // The login runs on the main thread, since it may open another app or a dialog.
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    JsActionUtils.login(context, webview, loginItem);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(context, "登录数据格式错误！");
        }
    }

    /**
     * JS 分享图片到指定平台
     *
     * @param platform       分享图片到某个平台，直接分享
     * @param callbackMethod 分享完成后回调的方法
     * @param path           需要分享的图片
     */
    @JavascriptInterface
    public void shareImageByPlatform(final String platform, final String path, final String callbackMethod) {
        // Either share switch is enough; all three arguments are required, and a missing one
        // returns silently.
        if (!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).systemShareEnabled) {
            Toast.makeText(context, "请先开启分享功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(path) || TextUtils.isEmpty(callbackMethod)) {
            return;
        }
        // The image is saved under the fixed name "shareImae.png" in GlobalState.downloadDir, so
        // each call replaces the file from the previous one.
        FileDownloadUtils.download(true, path, GlobalState.downloadDir, "shareImae.png", new FileDownloadUtils.DownloadCallback() {
            @Override
            public void onDownPath(List<String> path) {

            }

            @Override
            public void onDownloaded(final String path) {
                // The download callback may arrive on any thread, so the share is posted to the
                // main thread.
                MainHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty path means the download produced no file.
                        if (TextUtils.isEmpty(path)) {
                            AppUtils.showToast(context, "图片地址有误，请重新尝试！");
                            return;
                        }
                        // Platform names are matched ignoring case; with no match, nothing is
                        // shared and no message is shown.
                        for (SHARE_MEDIA type : SHARE_MEDIA.values()) {
                            if (type.toString().equalsIgnoreCase(platform)) {
                                // Title " " and empty content, since only the image matters; mode
                                // 1 is the image mode also used for this kind of share.
                                ShareHelper.getInstance(context).share(type, " ", "", null, path, 1, callbackMethod);
                                break;
                            }
                        }
                    }
                });

            }
        });

    }

    /**
     * JS 分享图片
     *
     * @param data 分享数据
     */
    @JavascriptInterface
    public void shareImage(String data) {
        // Checks only that an image URL is present, then posts a "shareImage" event carrying the
        // ShareItem; the subscriber does the download and the share.
        if (!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).systemShareEnabled) {
            AppUtils.showToast(context, "请先开启分享功能!");
            return;
        }
        try {
            final ShareItem shareItem = gson.fromJson(data, ShareItem.class);
            if (TextUtils.isEmpty(shareItem.imageurl)) {
                AppUtils.showToast(context, "分享图片不能为空！");
                return;
            }
            EventBusMessage message = new EventBusMessage();
            message.event = "shareImage";
            message.setObject(shareItem);
            EventBus.getDefault().post(message);
        } catch (Exception e) {
            AppUtils.showToast(context, "分享数据格式错误！");
        }
    }

    /**
     * JS 截图分享
     *
     * @param data 分享数据
     */
    @JavascriptInterface
    public void shareCutImage(String data) {
        // The raw data string is passed under the "data" key without parsing; the "shareCutImage"
        // subscriber interprets it.
        if (!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).systemShareEnabled) {
            AppUtils.showToast(context, "请先开启分享功能!");
            return;
        }
        EventBusMessage message = new EventBusMessage();
        message.event = "shareCutImage";
        HashMap<String, String> map = new HashMap<>();
        map.put("data", data);
        message.setMapData(map);
        EventBus.getDefault().post(message);
    }

    /**
     * JS 开启多图分享
     *
     * @param path
     * @param data
     */
    @JavascriptInterface
    public void shareMultiImage(String[] path, final String data) {
        // Only the in-app share switch counts here, unlike share and shareImage; a null or empty
        // list returns silently.
        if (!AppConfig.getInstance(context).shareEnabled) {
            AppUtils.showToast(context, "请先开启分享功能!");
            return;
        }
        if (path == null || path.length < 1) {
            return;
        }
        // downloadAll reports the whole batch through onDownPath, while onDownloaded only logs
        // each single file.
        FileDownloadUtils.downloadAll(path, GlobalState.downloadDir, new FileDownloadUtils.DownloadCallback() {
            @Override
            public void onDownloaded(String path) {
                LogUtils.i(path);
            }

            @Override
            public void onDownPath(final List<String> paths) {
                // webview.post runs the share on the UI thread, since the download callback may
                // arrive on another thread.
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list means no image downloaded, so the user is told and nothing
                        // is shared.
                        if (paths.isEmpty()) {
                            AppUtils.showToast(context, "图片下载失败");
                            return;
                        }
                        if (paths.size() < 1) {
                            AppUtils.showToast(context, "可支持分享图片必须大于1");
                            return;
                        }
                        // The data string and local paths are passed together, and ShareHelper
                        // builds the share from both.
                        ShareHelper.shareMultiImage(context, data, paths);
                    }
                });
            }
        });
    }

    /**
     * JS 调起多图片分享到指定平台
     *
     * @param path
     */
    @JavascriptInterface
    public void shareMultiImageToSome(String[] path) {
        // Same download flow as shareMultiImage, but the share helper takes only the paths.
        if (!AppConfig.getInstance(context).shareEnabled) {
            AppUtils.showToast(context, "请先开启分享功能!");
            return;
        }
        if (path == null || path.length < 1) {
            return;
        }
        FileDownloadUtils.downloadAll(path, GlobalState.downloadDir, new FileDownloadUtils.DownloadCallback() {
            @Override
            public void onDownloaded(String path) {
                LogUtils.i(path);
            }

            @Override
            public void onDownPath(final List<String> paths) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        if (paths.isEmpty()) {
                            AppUtils.showToast(context, "图片下载失败");
                            return;
                        }
                        ShareHelper.shareImagesToPlatform(context, paths);
                    }
                });
            }
        });
    }

    /**
     * JS 分享音乐
     *
     * @param platform       分享平台节点
     * @param url            分享的网址
     * @param title          分享的标题
     * @param desc           分享的描述
     * @param imagePath      分享的图标
     * @param musicUrl       音乐地址
     * @param callbackMethod 回调函数
     */
    @JavascriptInterface
    public void shareMusic(String platform, String url, String title, String desc, String imagePath, String musicUrl, String callbackMethod) {
        // An empty platform returns before the switch check, so there is no toast in that case.
        if (TextUtils.isEmpty(platform)) {
            return;
        }
        if (!AppConfig.getInstance(context).shareEnabled) {
            Toast.makeText(context, "请先开启分享功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        WechatComponent wxShare;
        // The callback is stored both in GlobalState.pendingCallback and in
        // JsActionUtils.shareCallback before sharing, so whichever result path runs can find it.
        GlobalState.pendingCallback = callbackMethod;
        JsActionUtils.shareCallback = callbackMethod;
        // contains rather than equals, so any platform string that includes "WEIXIN" takes this
        // branch.
        if (platform.contains("WEIXIN")) {
            wxShare = WechatComponent.factory(context, context.getResources().getString(R.string.WX_APP_ID), context.getResources().getString(R.string.WX_AppSecret));
            wxShare.shareMusic(platform, url, title, desc, imagePath, musicUrl);
        }

        switch (platform) {
            case "QQ":

                break;

            case "QZONE":

                break;

            case "SINA":

                break;
        }
    }

    /**
     * JS 分享视频
     *
     * @param platform       分享平台节点
     * @param url            分享的网址
     * @param title          分享的标题
     * @param desc           分享的描述
     * @param imagePath      分享的图标
     * @param callbackMethod 回调函数
     */
    @JavascriptInterface
    public void shareVideo(String platform, String url, String title, String desc, String imagePath, String callbackMethod) {
        // Same structure as shareMusic, for video: an empty platform returns first, then the
        // switch check and callback storage.
        if (TextUtils.isEmpty(platform)) {
            return;
        }
        if (!AppConfig.getInstance(context).shareEnabled) {
            Toast.makeText(context, "请先开启分享功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        WechatComponent wxShare;
        GlobalState.pendingCallback = callbackMethod;
        JsActionUtils.shareCallback = callbackMethod;
        if (platform.contains("WEIXIN")) {
            wxShare = WechatComponent.factory(context, context.getResources().getString(R.string.WX_APP_ID), context.getResources().getString(R.string.WX_AppSecret));
            wxShare.shareVideo(platform, url, title, desc, imagePath);
        }

        switch (platform) {
            case "QQ":

                break;

            case "QZONE":

                break;

            case "SINA":

                break;
        }
    }

    /**
     * 调用系统分享，分享文字
     *
     * @param content
     */
    @JavascriptInterface
    public void systemShareTxt(String content) {
        // Needs no feature switch; empty content shows a toast instead of opening the system share
        // sheet.
        if (!TextUtils.isEmpty(content)) {
            ShareHelper.systemShareText(context, content);
        } else {
            AppUtils.showToast(context, "分享的内容不能为空!");
        }
    }

    /**
     * 调用系统分享，分享单张图片
     *
     * @param imagePath
     */
    @JavascriptInterface
    public void systemShareImg(String imagePath) {

        // Uses the same fixed file name as shareImageByPlatform, so the two overwrite each other's
        // downloads.
        if (!TextUtils.isEmpty(imagePath)) {
            FileDownloadUtils.download(true, imagePath, GlobalState.downloadDir, "shareImae.png", new FileDownloadUtils.DownloadCallback() {
                @Override
                public void onDownPath(List<String> path) {

                }

                @Override
                public void onDownloaded(final String path) {
                    // The result is handled on the main thread; an empty path means the download
                    // failed.
                    MainHandler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(path)) {
                                AppUtils.showToast(context, "图片地址有误，请重新尝试！");
                                return;
                            }
                            ShareHelper.systemShareImage(context, path);
                        }
                    });
                }
            });
        } else {
            AppUtils.showToast(context, "分享的内容不能为空!");
        }
    }

    /**
     * 调用系统分享，分享多张图片
     *
     * @param imagePaths
     */
    @JavascriptInterface
    public void systemShareImgs(String[] imagePaths) {
        // A null or empty array toasts at once; otherwise all files are downloaded and shared
        // together.
        if (imagePaths == null || imagePaths.length < 1) {
            AppUtils.showToast(context, "分享的内容不能为空!");
            return;
        }
        FileDownloadUtils.downloadAll(imagePaths, GlobalState.downloadDir, new FileDownloadUtils.DownloadCallback() {
            @Override
            public void onDownloaded(String path) {
                LogUtils.i(path);
            }

            @Override
            public void onDownPath(final List<String> paths) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list means nothing downloaded, so the system share is not
                        // opened.
                        if (paths.isEmpty()) {
                            AppUtils.showToast(context, "图片下载失败");
                            return;
                        }
                        ShareHelper.systemShareImages(context, paths);
                    }
                });
            }
        });

    }

    /**
     * JS 注册推送Tag
     *
     * @param tags           TAG
     * @param callbackMethod 回调
     */
    @JavascriptInterface
    public void registerPushTag(String tags, String callbackMethod) {
        // Both pushTagEnabled and pushEnabled must be on.
        if (!AppConfig.getInstance(context).pushTagEnabled || !AppConfig.getInstance(context).pushEnabled) {
            AppUtils.showToast(context, "您没有开通此功能！");
            return;
        }
        // Returns silently only when both arguments are empty; if one is given, the checks below
        // report what is missing with a toast.
        if (TextUtils.isEmpty(tags) && TextUtils.isEmpty(callbackMethod)) {
            return;
        }
        // Tags are split on commas, e.g. "a,b" gives [a, b]; String.split drops trailing empties,
        // so "a,b," gives the same, and an empty tags string gives no tags and the "at least one
        // tag" toast.
        String[] tagName = TextUtils.isEmpty(tags) ? new String[0] : tags.split(",");
        if (tagName.length < 0) {
            return;
        }
        try {
            ArrayList<String> tagArray = new ArrayList<>();
            for (String name : tagName) {
                tagArray.add(name);
            }
            // TagPushModel holds the list and callback; JsActionUtils.registerPushTag performs the
            // registration once both checks pass.
            TagPushModel tagPush = new TagPushModel(tagArray, callbackMethod);
            if (tagPush.getTag() == null || tagPush.getTag().size() == 0) {
                AppUtils.showToast(context, "至少添加一个Tag");
                return;
            }
            if (TextUtils.isEmpty(tagPush.getCallbackMethod())) {
                AppUtils.showToast(context, "请添加回调方法");
                return;
            }
            JsActionUtils.registerPushTag(context, webview, tagPush);
        } catch (Exception e) {
            AppUtils.showToast(context, "数据格式错误");
        }


    }

    /**
     * JS 删除推送Tag
     *
     * @param tags
     * @param callbackMethod
     */
    @JavascriptInterface
    public void deletePushTags(String tags, String callbackMethod) {
        // Same switches as registerPushTag.
        if (!AppConfig.getInstance(context).pushTagEnabled || !AppConfig.getInstance(context).pushEnabled) {
            AppUtils.showToast(context, "您没有开通此功能！");
            return;
        }
        if (TextUtils.isEmpty(tags) && TextUtils.isEmpty(callbackMethod)) {
            return;
        }
        // Same comma splitting and empty-input handling as registerPushTag.
        String[] tagName = TextUtils.isEmpty(tags) ? new String[0] : tags.split(",");
        if (tagName.length < 0) {
            return;
        }
        try {
            ArrayList<String> tagArray = new ArrayList<>();
            for (String name : tagName) {
                tagArray.add(name);
            }
            TagPushModel tagPush = new TagPushModel(tagArray, callbackMethod);
            if (tagPush.getTag() == null || tagPush.getTag().size() == 0) {
                AppUtils.showToast(context, "至少添加一个Tag");
                return;
            }

            if (TextUtils.isEmpty(tagPush.getCallbackMethod())) {
                AppUtils.showToast(context, "请添加回调方法");
                return;
            }
            // The set removes duplicates, e.g. "a,a,b" becomes {a, b}.
            Set<String> sets = new HashSet<>(tagPush.getTag());
            AppConfig appConfig = AppConfig.getInstance(context);
            if (!appConfig.pushEnabled || !appConfig.pushTagEnabled) {
                return;
            }
            // The path depends on pushType: "1" deletes the whole set and passes the callback
            // along; "2" stores the callback in GlobalState.pushCallback and unsubscribes only the
            // first tag from the list, e.g. "a,b" removes just "a"; "3" and "4" do nothing here.
            if ("1".equals(appConfig.pushType)) {
                PushComponent.deleteJpushTags(context, sets, callbackMethod);
            } else if ("2".equals(appConfig.pushType)) {
                GlobalState.pushCallback = callbackMethod;
                PushComponent.miUnsubscribeTag(context, tagPush.getTag().get(0));
            } else if ("4".equals(appConfig.pushType)) {

            } else if ("3".equals(appConfig.pushType)) {

            }
        } catch (Exception e) {
            AppUtils.showToast(context, "数据格式错误");
        }
    }

    /**
     * 收集Token
     *
     * @param token
     */
    @JavascriptInterface
    public void getToken(String token) {
        AppConfig config = AppConfig.getInstance(context);
        // Acts only when push is on, pushType is "3" and the argument is non-empty.
        if (!config.pushEnabled || !"3".equals(AppConfig.getInstance(context).pushType) || TextUtils.isEmpty(token)) {
            return;
        }
        // The argument is kept in GlobalState.pushCallback, the same field deletePushTags uses for
        // a callback name, before hwGetToken starts the request.
        GlobalState.pushCallback = token;
        PushComponent.hwGetToken();
    }

    /**
     * JS 返回通知是否开启
     *
     * @param callbackMethod
     */
    @JavascriptInterface
    public void isOpenNotice(String callbackMethod) {
        // The reply is "1" when notifications are allowed for the app and "0" otherwise.
        if (!AppConfig.getInstance(context).pushEnabled) {
            AppUtils.showToast(context, "您没有开通此功能！");
            return;
        }
        String isOpen = "0";
        boolean result = NotificationUtils.isNotificationEnabled(context);
        if (result) {
            isOpen = "1";
        }
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callbackMethod, isOpen));
    }

    /**
     * 播放铃声
     */
    @JavascriptInterface
    public void msgRing() {
        // Plays the user's default notification sound; the application context is used so the
        // ringtone does not hold on to the activity.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
        // getRingtone can return null, e.g. when no sound can be resolved, in which case nothing
        // plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }


    /**
     * 设置页面下拉刷新
     *
     * @param enable
     * @param keep
     */
    @JavascriptInterface
    public void downRefresh(String enable, String keep) {
        // enable and keep are forwarded unchanged; the callback decides how they are read.
        if (AppConfig.getInstance(context).refreshEnable) {
            if (TextUtils.isEmpty(enable)) {
                return;
            }
            jsCallback.onJsRefreshEnable(enable, keep);
        } else {
            AppUtils.showToast(context, "您没有开启此功能");
        }
    }

    /**
     * JS 隐藏状态栏
     *
     * @param stateColor
     * @param stateHide
     */
    @JavascriptInterface
    public void hideStateBar(String stateColor, String stateHide) {
        // The colour is remembered in GlobalState only when stateHide is "1"; the callback gets
        // the colour either way.
        if (stateHide.equals("1")) {
            GlobalState.stateBarColor = stateColor;
        }
        jsCallback.onHideState(stateColor);
    }

    /**
     * JS 设置底部菜单栏透明度
     *
     * @param alpha
     * @param keep
     */
    @JavascriptInterface
    public void setTabbarAlpha(String alpha, String keep) {
        // Ignored when tabBarAlphaMode is "1". Otherwise alpha must be a decimal string whose
        // converted value passes isAlphaInRange, and the converted value goes to the callback with
        // true as the third argument.
        if (!AppConfig.getInstance(context).tabBarAlphaMode.equals("1") && AppUtils.isDecimal(alpha) && AppUtils.isAlphaInRange(AppUtils.toAlphaValue(alpha))) {
            jsCallback.onJsTabbarAlpha(AppUtils.toAlphaValue(alpha), keep, true);
        }
    }

    /**
     * JSNavigationBar 透明度
     *
     * @param alpha
     * @param keep
     */
    @JavascriptInterface
    public void setNavBarAlpha(String alpha, String keep) {
        // Same rules as setTabbarAlpha, with navBarAlphaMode as the blocking switch.
        if (!AppConfig.getInstance(context).navBarAlphaMode.equals("1") && AppUtils.isDecimal(alpha) && AppUtils.isAlphaInRange(AppUtils.toAlphaValue(alpha))) {
            jsCallback.onJsNavBarAlpha(AppUtils.toAlphaValue(alpha), keep);

        }
    }

    /**
     * JS 控制导航栏的显示隐藏
     *
     * @param flag
     */
    @JavascriptInterface
    public void controlNavBarHide(String flag) {
        // Both navigationEnable and navBarJsControl must be on; "1" hides the bar on scroll, "0"
        // keeps it, and other values change nothing.
        if (AppConfig.getInstance(context).navigationEnable) {
            if (AppConfig.getInstance(context).navBarJsControl) {
                if (flag.equals("1")) {
                    AppConfig.getInstance(context).hideNavOnScroll = true;
                } else if (flag.equals("0")) {
                    AppConfig.getInstance(context).hideNavOnScroll = false;
                }
            }
        }
    }

    /**
     * JS 控制导航栏布局
     *
     * @param visible
     * @param keep
     */
    @JavascriptInterface
    public void controllNavigateLayout(String visible, String keep) {
        // Both switches must be on, otherwise a toast; visible and keep are passed on
        // uninterpreted.
        if (AppConfig.getInstance(context).navigationEnable && AppConfig.getInstance(context).navBarJsControl) {
            if (jsCallback != null) {
                jsCallback.controlNavigatorLayout(visible, keep);
            }
        } else {
            AppUtils.showToast(context, "您没有开通此功能哦");
        }

    }

    /**
     * JS 控制侧滑菜单布局
     *
     * @param open
     */
    @JavascriptInterface
    public void controlLeftMenuLayout(String open) {
        // Needs drawerEnabled and leftMenuJsControl.
        if (AppConfig.getInstance(context).drawerEnabled && AppConfig.getInstance(context).leftMenuJsControl) {
            if (jsCallback != null) {
                jsCallback.controlLeftMenuLayout(open);
            }
        } else {
            AppUtils.showToast(context, "您没有开通此功能哦");
        }
    }

    /**
     * JS 自定义侧滑栏内容
     *
     * @param flag
     */
    @JavascriptInterface
    public void controlSlide(String flag) {
        // There is no feature switch here: any non-empty flag is stored as drawerLockMode and then
        // forwarded.
        if (TextUtils.isEmpty(flag)) {
            return;
        }
        AppConfig.getInstance(context).drawerLockMode = flag;
        jsCallback.onSetDrawerLayout(flag);
    }

    /**
     * JS 控制底部菜单栏的显示隐藏
     *
     * @param flag
     */
    @JavascriptInterface
    public void controlTabBarHide(String flag) {
        // Needs tabBarEnable and bottomMenuJsControl; "1" hides the tab bar on scroll, "0" keeps
        // it, and other values do nothing.
        if (AppConfig.getInstance(context).tabBarEnable) {
            if (AppConfig.getInstance(context).bottomMenuJsControl) {
                if (flag.equals("1")) {
                    AppConfig.getInstance(context).hideTabOnScroll = true;
                } else if (flag.equals("0")) {
                    AppConfig.getInstance(context).hideTabOnScroll = false;
                }
            }
        }
    }

    /**
     * JS 设置系统标题
     *
     * @param title
     * @param textColor
     */
    @JavascriptInterface
    public void setTitleName(String title, String textColor) {
        // Forwarded only while navigationEnable is on; with it off the call is silently ignored.
        if (AppConfig.getInstance(context).navigationEnable) {
            jsCallback.onJsTitleName(title, textColor);
        }

    }


    /**
     * JS 设置左侧按钮方法
     *
     * @param src
     * @param fun
     * @param state
     */
    @JavascriptInterface
    public void ctrlNavLeftBtnFun(String fun, String src, String state) {
        // The three strings are forwarded in the order fun, src, state.
        if (AppConfig.getInstance(context).navigationEnable) {
            jsCallback.controlNavLeftMenu(fun, src, state);

        }
    }

    /**
     * JS 设置右侧按钮方法
     *
     * @param fun
     * @param src
     * @param state
     */
    @JavascriptInterface
    public void ctrlNavRightBtnFun(String fun, String src, String state) {
        // Same as the left button, for the right-hand navigation button.
        if (AppConfig.getInstance(context).navigationEnable) {
            jsCallback.controlNavRightMenu(fun, src, state);
        }
    }

    /**
     * JS 设置状态栏文字颜色
     */
    @JavascriptInterface
    public void stateBarTextColor(final String darkText) {
        // Every value except "0", e.g. "1" or "x", selects dark status-bar text, and only "0"
        // selects light text.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                if (!darkText.equals("0")) {
                    AppUtils.setStatusBarDarkText(context.getWindow(), true);
                } else {
                    AppUtils.setStatusBarDarkText(context.getWindow(), false);
                }
            }
        });
    }

    /**
     * JS控制系统截屏字段
     */
    @JavascriptInterface
    public void controlScreenshot(final String flag) {
        // With screenshotEnabled on, "1" sets FLAG_SECURE, which blocks screenshots and screen
        // recording of the window, and "0" clears it.
        if (AppConfig.getInstance(context).screenshotEnabled) {
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (flag.equals("1")) {
                        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else if (flag.equals("0")) {
                        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            });
        } else {
            AppUtils.showToast(context, "您没开启此功能");
        }

    }

    /**
     * JS 截屏监听
     *
     * @param top
     * @param callback
     */
    @JavascriptInterface
    public void screenshortLinstener(boolean top, String callback) {
        // Posts a "screenshort" event with the callback name as its object and value 1 or 0 from
        // top; the subscriber does the listening.
        if (AppConfig.getInstance(context).screenshotEnabled) {
            EventBusMessage message = new EventBusMessage();
            message.event = "screenshort";
            message.setObject(callback);
            if (top) {
                message.value = 1;
            } else {
                message.value = 0;
            }
            EventBus.getDefault().post(message);
        } else {
            AppUtils.showToast(context, "您没开启此功能");
        }
    }

    /**
     * JS 设置底部菜单栏颜色
     *
     * @param color
     * @param keep
     */
    @JavascriptInterface
    public void tabbarColor(String color, String keep) {
        // Accepts only strings starting with "#" and at most 7 characters long, e.g. "#FF0000"; an
        // 8-digit form such as "#80FF0000" is rejected.
        if (TextUtils.isEmpty(color) || !color.startsWith("#") || color.length() > 7) {
            return;
        }
        jsCallback.onTabBarColor(color, keep, true);
    }

    /**
     * JS 设置状态栏颜色
     *
     * @param color 颜色值
     * @param keep
     */
    @JavascriptInterface
    public void navbarColor(String color, String keep) {
        // Same colour check as tabbarColor, forwarded to the state-bar colour callback with true.
        if (TextUtils.isEmpty(color) || !color.startsWith("#") || color.length() > 7) {
            return;
        }
        jsCallback.onSetStateBarColor(color, keep, true);
    }


    /**
     * JS 开启计步
     */
    @JavascriptInterface
    public void openStep() {
        // The step component is a singleton, and openStep is called only when it is not already
        // running, so repeated calls do not restart counting.
        if (AppConfig.getInstance(context).stepEnabled) {
            if (!SportStepCommponent.getStepInstance().isOpenStport()) {
                SportStepCommponent.getStepInstance().openStep(context);
            }

        } else {
            AppUtils.showToast(context, "您没开启计步功能");
        }

    }

    /**
     * JS 获取步数
     */
    @JavascriptInterface
    public void getStepNum(String function) {
        // A count is only available after openStep, so the callback is called only while counting
        // is running; otherwise the user gets the same toast as for a disabled switch.
        if (AppConfig.getInstance(context).stepEnabled && SportStepCommponent.getStepInstance().isOpenStport()) {
            jsCallback.onStepNum(function);
        } else {
            AppUtils.showToast(context, "您没开启计步功能");
        }


    }

    /**
     * JS 关闭计步
     */
    @JavascriptInterface
    public void closeStep() {
        // Stops counting on the shared singleton while the switch is on.
        if (AppConfig.getInstance(context).stepEnabled) {
            SportStepCommponent.getStepInstance().stopStep(context);
        } else {
            AppUtils.showToast(context, "您没开启计步功能");
        }
    }

    /**
     * JS 通过代码设置底部菜单项
     */
    @JavascriptInterface
    public void controlBottomTabLayout(String num, String keep) {
        // Both tabBarEnable and bottomMenuJsControl must be on; num and keep are forwarded with
        // true.
        if (AppConfig.getInstance(context).tabBarEnable && AppConfig.getInstance(context).bottomMenuJsControl) {
            if (jsCallback != null) {
                jsCallback.controlBottomTabLayout(true, num, keep);
            }
        } else {
            AppUtils.showToast(context, "您没有开通此功能哦");
        }


    }

    /**
     * JS 点击图片，取出当前点击的图片地址
     */
    @JavascriptInterface
    public void openImage(String jsMethod) {
        // The view's hit-test result describes the last touched element and must be read on the UI
        // thread, hence the post.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                String imageUrl = null;
                // Only an IMAGE_TYPE hit yields a URL, taken from getExtra; any other element type
                // leaves imageUrl null.
                if (AppUtils.useLocalBrowser(context)) {
                    if (((LocalBrowser) webview).getHitTestResult().getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        imageUrl = ((LocalBrowser) webview).getHitTestResult().getExtra();
                    }
                } else {
                    if (((X5Browser) webview).getHitTestResult().getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        imageUrl = ((X5Browser) webview).getHitTestResult().getExtra();
                    }

                }
                // The URL goes to onImageClick only when one was found.
                if (!TextUtils.isEmpty(imageUrl)) {
                    jsCallback.onImageClick(imageUrl);
                }
            }
        });

    }

    /**
     * 记录页面图片地址
     */
    @JavascriptInterface
    public void readImageUrl(String url) {
        // Appends to AppConfig's list with no duplicate check, so the same URL sent twice is
        // stored twice.
        AppConfig.getInstance(context).getImageUrls().add(url);
    }

    /**
     * JS 预览多张图片
     *
     * @param imageUrls
     * @param imageTexts
     * @param style      0 到 4，默认 1
     */
    @JavascriptInterface
    public void showImages(String[] imageUrls, String[] imageTexts, String style) {
        // Both arrays must be non-null and non-empty; their lengths are not compared.
        if (imageUrls == null || imageTexts == null || imageUrls.length == 0 || imageTexts.length == 0) {
            return;
        }
        // The style defaults to 1; a non-number or a value outside 0..4, e.g. "7", leaves it at 1,
        // while "3" gives 3.
        int showStyle = 1;
        if (!TextUtils.isEmpty(style)) {
            int value;
            try {
                value = Integer.parseInt(style);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                value = 1;
            }
            if (value >= 0 && value <= 4) {
                showStyle = value;
            }
        }
        // The event carries the style in value, the URLs in args and the captions in object, each
        // array copied into an ArrayList.
        EventBusMessage message = EventBusMessage.Factory.factory("showImages");
        message.value = showStyle;
        message.setArgs(new ArrayList<>(Arrays.asList(imageUrls)));
        message.setObject(new ArrayList<>(Arrays.asList(imageTexts)));
        EventBus.getDefault().post(message);
    }

    /**
     * 清缓存
     */
    @JavascriptInterface
    public void cleanCache() {
        // Mode 0 is passed to JsActionUtils.clearCache together with the activity and the view.
        JsActionUtils.clearCache(context, webview, 0);

    }

    /**
     * 清除个人数据
     */
    @JavascriptInterface
    public void cleanData() {
        // a dialog needs the main looper; this method runs on the JavaBridge thread
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.clear_dialog_hint));
                builder.setNegativeButton(context.getResources().getString(R.string.clear_dialog_cancel),
                        null);
                builder.setPositiveButton(context.getResources().getString(R.string.clear_dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Data is cleared only after the user confirms; cancel dismisses the
                        // dialog and does nothing.
                        AppUtils.clearData(context);
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * JS 调用震动
     */
    @JavascriptInterface
    public void vibrator() {
        // Posts a bare "vibrator" event; the subscriber drives the vibration.
        EventBusMessage eventBusMessage = new EventBusMessage();
        eventBusMessage.event = "vibrator";
        EventBus.getDefault().post(eventBusMessage);
    }

    /**
     * 获取缓存大小
     *
     * @param functionName
     */
    @JavascriptInterface
    public void getCacheSize(String functionName) {
        long cacheSize;
        // The external cache directory is measured when external storage is mounted or built in,
        // and the internal one otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cacheSize = AppUtils.getFolderSize(context.getExternalCacheDir());
        } else {
            cacheSize = AppUtils.getFolderSize(context.getCacheDir());

        }
        // Formatter.formatFileSize gives a readable size such as "1.2 MB", placed inside single
        // quotes so the page receives a string.
        String size = "javascript:" + functionName + "('" + Formatter.formatFileSize(context, cacheSize) + "')";
        if (AppUtils.useLocalBrowser(context)) {
            ((LocalBrowser) webview).postJs(size);
        } else {
            ((X5Browser) webview).postJs(size);
        }

    }

    /**
     * 获取网络状态
     *
     * @param functionName
     */
    @JavascriptInterface
    public void netWorkState(String functionName) {
        if (TextUtils.isEmpty(functionName)) {
            return;
        }
        // The state from AppUtils is inserted without quotes, so the page receives it as a JS
        // value, not a string.
        String netState = "javascript:" + functionName + "(" + AppUtils.getNetworkState(context) + ")";
        if (AppUtils.useLocalBrowser(context)) {
            ((LocalBrowser) webview).postJs(netState);
        } else {
            ((X5Browser) webview).postJs(netState);
        }
    }

    /**
     * 获取系统音量
     *
     * @param functionName
     */
    @JavascriptInterface
    public void getVolume(String functionName) {
        // The system volume is sent inside single quotes, so the page receives a string.
        String volume = "javascript:" + functionName + "('" + AppUtils.getSystemVolume(context) + "')";
        if (AppUtils.useLocalBrowser(context)) {
            ((LocalBrowser) webview).postJs(volume);
        } else {
            ((X5Browser) webview).postJs(volume);
        }
    }

    /**
     * 设置系统音量
     *
     * @param value 音量比例
     */
    @JavascriptInterface
    public void setVolume(String value) {
        // The value is a fraction of the system stream's maximum; empty, non-numeric or negative
        // input returns without changing anything.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        float val = 0;
        try {
            val = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        if (val < 0) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        // The index is truncated, e.g. a maximum of 7 and "0.5" give (int)3.5 = 3; FLAG_SHOW_UI
        // shows the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) (maxVolume * val), AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 获取当前连接WiFi名称
     *
     * @param functionName
     */
    @JavascriptInterface
    public void getWifiSSID(String functionName) {
        if (!AppConfig.getInstance(context).wifiSsidEnabled) {
            AppUtils.showToast(context, "请开启获取wifi名称权限");
            return;
        }
        String ssid = AppUtils.getWifiSsid(context);
        TextUtils.isEmpty(ssid);
        // The SSID is placed in the call exactly as AppUtils.getWifiSsid returns it.
        String wifiSSID = "javascript:" + functionName + "(" + ssid + ");";
        if (AppUtils.useLocalBrowser(context)) {
            ((LocalBrowser) webview).postJs(wifiSSID);
        } else {
            ((X5Browser) webview).postJs(wifiSSID);
        }
    }

    /**
     * 通知页面注入完成
     */
    @JavascriptInterface
    public void injectOk() {
        // Calls the fixed page function appFinishiLoad with no arguments, telling the page the
        // bridge is in place.
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction("appFinishiLoad"));
    }


    /**
     * 设置系统导航栏颜色
     *
     * @param colorValue 颜色值
     */
    @JavascriptInterface
    public void setNavigationBarColor(String colorValue) {
        // isValidColor runs first, so Color.parseColor gets only strings that check accepts.
        if (!AppUtils.isValidColor(colorValue)) {
            return;
        }
        // setNavigationBarColor exists from API 21 (Lollipop), so older devices ignore the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int color = Color.parseColor(colorValue);
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    context.getWindow().setNavigationBarColor(color);
                }
            });
        }
    }

    /**
     * 设置系统导航栏按钮颜色
     */
    @JavascriptInterface
    public void setNavigationBarButtonColor(final String isShow) {
        // "0" sets SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR (dark buttons on a light bar) and "1"
        // clears it; other values change nothing. The current flags are read first so other
        // system-UI flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    int vis = context.getWindow().getDecorView().getSystemUiVisibility();
                    if (isShow.equals("0")) {
                        vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                        context.getWindow().getDecorView().setSystemUiVisibility(vis);
                    } else if (isShow.equals("1")) {
                        vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                        context.getWindow().getDecorView().setSystemUiVisibility(vis);
                    }
                }
            });

        }
    }

    /**
     * js 打开外部浏览器
     *
     * @param functionName
     * @param type         UC、QQ、Google 或 SYS
     * @param path
     */
    @JavascriptInterface
    public void openBrowser(String functionName, String type, String path) {
        // Result codes: "0" opened, "1" browser not installed (from openBrowser2), "2" failed to
        // start; an unknown type sends no reply.
        switch (type) {
            case "UC":
                openBrowser2("com.UCMobile", path, functionName);
                break;
            case "QQ":
                openBrowser2("com.tencent.mtt", path, functionName);
                break;
            case "Google":
                openBrowser2("com.android.chrome", path, functionName);
                break;
            case "SYS":
                // "SYS" sends a plain VIEW intent and lets the system choose the handler,
                // reporting "2" if starting it throws.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(path));
                    context.startActivity(intent);
                    String jsString = JavaScriptUtils.geneciCallbackFunction(functionName, "0");
                    JavaScriptUtils.postJsInWebView(context, webview, jsString);
                } catch (Exception e) {
                    e.printStackTrace();
                    String jsString = JavaScriptUtils.geneciCallbackFunction(functionName, "2");
                    JavaScriptUtils.postJsInWebView(context, webview, jsString);
                }
                break;
        }
    }

    /**
     * Js调起外部浏览器
     *
     * @param browserPackage Android 包名
     * @param path           地址
     */
    @JavascriptInterface
    public void openBrowser2(String browserPackage, String path, String functionName) {
        // Opens path in a specific browser by finding the launcher activity of browserPackage and
        // sending a VIEW intent straight to that class.
        if (TextUtils.isEmpty(browserPackage) || TextUtils.isEmpty(path)) {
            return;
        }
        String result = "1";
        try {
            if (AppUtils.isAppInstalled(context, browserPackage)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(path));
                PackageManager pm = context.getPackageManager();
                // If the package has no launch intent, getLaunchIntentForPackage returns null and
                // this line throws; the catch turns that into result "2".
                String className = pm.getLaunchIntentForPackage(browserPackage).resolveActivity(pm).getClassName();
                LogUtils.d(className);
                intent.setClassName(browserPackage, className);
                context.startActivity(intent);
                result = "0";
            } else {
                // Not installed gives "1" plus a toast.
                result = "1";
                AppUtils.showToast(context, "未安装指定浏览器");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "2";

        }
        // The reply is sent in every case after the argument checks, so the page always learns the
        // result code.
        String jsString = JavaScriptUtils.geneciCallbackFunction(functionName, result);
        JavaScriptUtils.postJsInWebView(context, webview, jsString);

    }

    /**
     * 获取媒体音量
     */
    @JavascriptInterface
    public void getMusicVolume(String functionName) {
        // The music-stream volume is turned into a string with "" and sent through the callback.
        String volume = JavaScriptUtils.geneciCallbackFunction(functionName, AppUtils.getMusicVolume(context) + "");
        JavaScriptUtils.postJsInWebView(context, webview, volume);
    }

    /**
     * 设置媒体音量
     */
    @JavascriptInterface
    public void setMusicVolume(String value) {
        // Same fraction-of-maximum rule as setVolume, applied to STREAM_MUSIC.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        float val = 0;
        try {
            val = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        if (val < 0) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * val), AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 设置后台播放音频
     */
    @JavascriptInterface
    public void audioBackstage(String flag) {
        // Exactly "1" allows background audio, and any other non-empty value turns it off.
        if (!AppConfig.getInstance(context).audioBackstageEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        if (TextUtils.isEmpty(flag)) {
            return;
        }
        AppConfig.getInstance(context).allowBackgroundAudio = flag.equals("1");

    }

    /**
     * 开启网络监听
     */
    @JavascriptInterface
    public void openNetListen(final String callback) {
        // With the switch off this returns silently; closeNetListen mirrors this.
        if (!AppConfig.getInstance(context).netListenEnabled) {
            return;
        }
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // The callback is stored first, so the receiver's listener reports to the newest
                // function name.
                GlobalState.netChangeCallback = callback;
                // An existing receiver is unregistered before a new one replaces it, so at most
                // one is ever registered by this class.
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                }
                receiver = new NetBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
                // Registration and setting the listener happen in one main-thread task, and
                // onReceive for a receiver registered without a handler runs on the main thread,
                // so no broadcast is handled before the listener is set.
                context.registerReceiver(receiver, filter);
                receiver.setNetChangeListener((NetChangeListeners) context);
            }
        });
    }

    /**
     * 获取网络类型
     */
    @JavascriptInterface
    public void getNetType(final String function) {
        // The switch is checked first; with it off nothing is sent, not even an empty reply.
        if (!AppConfig.getInstance(context).netListenEnabled) {
            return;
        }
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                int type = AppUtils.getNetworkType(context);
                String state;
                // The type code from AppUtils maps to a label: 1 wifi, 2 "2G", 3 "3G", 4 "4G", 5
                // unknown network, 0 not connected, and any other code an empty string.
                switch (type) {
                    case 1:
                        state = "wifi";
                        break;
                    case 2:
                        state = "2G";
                        break;
                    case 3:
                        state = "3G";
                        break;
                    case 4:
                        state = "4G";
                        break;
                    case 5:
                        state = "未知网络";
                        break;
                    case 0:
                        state = "未连接";
                        break;
                    default:
                        state = "";
                        break;
                }
                String jsString = JavaScriptUtils.geneciCallbackFunction(function, state);
                JavaScriptUtils.postJsInWebView(context, webview, jsString);
            }
        });
    }

    /**
     * 关闭顶层窗口
     */
    @JavascriptInterface
    public void closeTopWindow() {
        // The window stack lives in MainActivity, so the activity is cast and the close runs on
        // the main thread.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                WebViewUtils.closeTopWindow((MainActivity) context);
            }
        });

    }

    /**
     * 关闭顶层窗口并刷新
     */
    @JavascriptInterface
    public void closeTopWindowRefresh() {
        // Same as closeTopWindow, but through the refreshing variant of WebViewUtils.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                WebViewUtils.closeTopWindowRefresh((MainActivity) context);
            }
        });
    }

    /**
     * 关闭当前所有
     */
    @JavascriptInterface
    public void setJsClose() {
        // Clears the stored orientation, finishes all tracked activities, then System.exit(0) ends
        // the process; nothing after this call runs, so callers must finish their own work first,
        // as the privacy dialog's refuse handler does.
        PrefsUtils.remove(context, "js_orientation");
        ActivityCollector.getInstance().finishAll();
        System.exit(0);
    }

    /**
     * 获得当前经纬度和地点
     */
    @JavascriptInterface
    public void getLocation(String num, String callbackMethod) {
        // With location off this returns silently, with no toast.
        if (!AppConfig.getInstance(context).locationEnabled) {
            return;
        }

        int count = 0;
        // A numeric num becomes the count and anything else leaves 0, e.g. "3" gives 3 and "abc"
        // gives 0.
        if (AppUtils.isNumber(num)) {
            count = Integer.parseInt(num);
        }
        EventBusMessage message = null;
        // A count of zero or more posts "get_location" with the count; a negative count, if
        // isNumber accepts one, posts "get_location_cancel". Either way the callback name travels
        // as the message's object.
        if (count >= 0) {
            message = EventBusMessage.Factory.factory("get_location",
                    count);
        } else if (count < 0) {
            message = EventBusMessage.Factory.factory("get_location_cancel");
        }
        if (message != null) {
            message.setObject(callbackMethod);
            EventBus.getDefault().post(message);
        }


    }

    /**
     * 打开WebView
     */
    @JavascriptInterface
    public void createWindows(String url) {
        // Needs newWindowEnabled and a non-empty URL; the "new_fragment" subscriber opens the
        // window.
        if (!AppConfig.getInstance(context).newWindowEnabled) {
            AppUtils.showToast(context, "请开启多窗口API控制!");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        EventBusMessage message = EventBusMessage.Factory.factory("new_fragment");
        message.setObject(url);
        EventBus.getDefault().post(message);
    }

    /**
     * JS AI 文字识别
     */
    @JavascriptInterface
    public void jsAIRecognition(String html, String callbackMethod) {
        // The page content and callback are handed to BaiduAIComponent.setAIdata when the switch
        // is on.
        if (AppConfig.getInstance(context).aiRecognitionEnabled) {
            BaiduAIComponent.setAIdata(context, html, callbackMethod);
        } else {
            AppUtils.showToast(context, "请先开启AI文字识别功能！");
        }

    }

    /**
     * JS 语音识别
     */
    @JavascriptInterface
    public void jsAISpeechRecog(final String callbackMethod) {
        if (!AppConfig.getInstance(context).speechRecogEnabled) {
            AppUtils.showToast(context, "您没有开启语音识别功能");
            return;
        }
        // Without microphone permission, the callback is stored in GlobalState.pendingCallback and
        // the request uses code 10132; recognition is not started here in that case.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager
                .PERMISSION_GRANTED) {
            GlobalState.pendingCallback = callbackMethod;
            ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 10132);
        } else {
            // With the permission held, recognition starts on the main thread with a new component
            // that receives the callback.
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    SpeechRecogComponent client = new SpeechRecogComponent();
                    client.startSpeechRecog(context, callbackMethod);
                }
            });

        }
    }

    /**
     * JS 复制文字到系统剪切板
     */
    @JavascriptInterface
    public void copyText(String value) {
        // Copies the value as given, with no feature switch and no reply to the page.
        AppUtils.copyToClipboard(context, value);
    }

    /**
     * JS 复制当前网址到系统剪切板
     */
    @JavascriptInterface
    public void copyUrlToClipboard() {
        // getUrl must be read on the UI thread, so the copy is posted to the view; the branch only
        // picks which class the view is cast to.
        if (AppUtils.useLocalBrowser(context)) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.copyToClipboard(context, ((LocalBrowser) webview).getUrl());
                }
            });
        } else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.copyToClipboard(context, ((X5Browser) webview).getUrl());
                }
            });
        }
        // The toast is shown right away from the calling thread, before the posted copy has run.
        AppUtils.showToast(context, "复制成功!");
    }

    /**
     * js监听手机摇一摇
     */
    @JavascriptInterface
    public void StartAccelerate(String data) {
        // Posts "startAccelerate" with the page data as its object; the subscriber owns the
        // sensor.
        EventBusMessage message = EventBusMessage.Factory.factory("startAccelerate");
        message.setObject(data);
        EventBus.getDefault().post(message);
    }

    /**
     * js停止监听手机摇一摇
     */
    @JavascriptInterface
    public void StopAccelerate() {
        // Posts the matching stop event with no data.
        EventBusMessage message = EventBusMessage.Factory.factory("stopAccelerate");
        EventBus.getDefault().post(message);
    }

    /**
     * js 监听陀螺仪
     */
    @JavascriptInterface
    public void StartGyro(String data) {
        // Posts "startGyro" with the page data, in the same way as StartAccelerate.
        EventBusMessage message = EventBusMessage.Factory.factory("startGyro");
        message.setObject(data);
        EventBus.getDefault().post(message);
    }

    /**
     * js 停止监听陀螺仪
     */
    @JavascriptInterface
    public void StopGyro() {
        // Posts the stop event for the gyro listener.
        EventBusMessage message = EventBusMessage.Factory.factory("stopGyro");
        EventBus.getDefault().post(message);
    }

    /**
     * JS 检测是否支持指纹
     */
    @JavascriptInterface
    public void checkFingerprint(String callback) {
        // The reply is "1" when the fingerprint helper reports it can be used and "0" otherwise.
        if (AppConfig.getInstance(context).fingerprintEnabled) {
            String isOpenFinger = "0";
            FingerprintHelper fingerprintHelper = new FingerprintHelper(context);
            if (fingerprintHelper.isFingerprintAvailable()) {
                isOpenFinger = "1";
            }
            JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callback, isOpenFinger));
        } else {
            AppUtils.showToast(context, "您没开启此功能");
        }

    }

    /**
     * JS 开始指纹解锁
     */
    @JavascriptInterface
    public void fingerprint(String callback) {
        // The callback name goes to the activity, which runs the fingerprint prompt.
        if (AppConfig.getInstance(context).fingerprintEnabled) {
            jsCallback.onFingerprint(callback);
        } else {
            AppUtils.showToast(context, "您没开启此功能");
        }

    }

    /**
     * JS 控制是否允许打开其他应用
     */
    @JavascriptInterface
    public void ControlOpenApp(String flag) {
        // When openAppControlLocked is set the page cannot change the setting; otherwise "1" and
        // "0" toggle openAppEnabled, which openApp checks.
        if (AppConfig.getInstance(context).openAppControlLocked) {
            return;
        }
        if (flag.equals("1")) {
            AppConfig.getInstance(context).openAppEnabled = true;

        } else if (flag.equals("0")) {
            AppConfig.getInstance(context).openAppEnabled = false;
        }
    }

    /**
     * 文件下载到指定目录
     *
     * @param uris
     * @param path
     * @param callbackMethod
     * @param flag
     */
    @JavascriptInterface
    public void downloadFile(String uris, String path, String callbackMethod, String flag) {
        // The four-argument overload: path is passed as the target directory and type "2" marks
        // it; the data string is not parsed here.
        if (!AppConfig.getInstance(context).downloadEnabled) {
            AppUtils.showToast(context, "没有开启此功能!");
            return;
        }
        // uris and callbackMethod must be non-empty, and flag must pass AppUtils.isNumber;
        // otherwise the call returns silently.
        if (TextUtils.isEmpty(uris) || TextUtils.isEmpty(callbackMethod) || !AppUtils.isNumber(flag)) {
            return;
        }
        EventBusMessage msg = EventBusMessage.Factory.factory("download_file_path");
        Map<String, String> map = new HashMap<>();
        map.put("data", uris);
        map.put("path", path);
        map.put("type", "2");
        map.put("callback", callbackMethod);
        map.put("selectOpen", flag);
        msg.setMapData(map);
        EventBus.getDefault().post(msg);

    }

    /**
     * 文件下载
     *
     * @param data           地址数组
     * @param callbackMethod 回调方法名
     * @param flag           是否支持文件打开
     */
    @JavascriptInterface
    public void downloadFile(String data, String callbackMethod, String flag) {
        // The three-argument overload, chosen by the JS argument count, posts type "1" and no
        // path.
        if (!AppConfig.getInstance(context).downloadEnabled) {
            AppUtils.showToast(context, "没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(callbackMethod) || !AppUtils.isNumber(flag)) {
            return;
        }
        EventBusMessage msg = EventBusMessage.Factory.factory("download_file");
        Map<String, String> map = new HashMap<>();
        map.put("data", data);
        map.put("callback", callbackMethod);
        map.put("type", "1");
        map.put("selectOpen", flag);
        msg.setMapData(map);
        EventBus.getDefault().post(msg);
    }

    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) {
        // Wraps the single string as a one-element JSON array text, e.g. abc becomes ["abc"],
        // matching the array form of the other download calls; type "3" has no callback and
        // selectOpen "0".
        EventBusMessage msg = EventBusMessage.Factory.factory("download_file");
        Map<String, String> map = new HashMap<>();
        map.put("data", "[\""+base64Data+"\"]");
        map.put("callback", "");
        map.put("type", "3");
        map.put("selectOpen", "0");
        msg.setMapData(map);
        EventBus.getDefault().post(msg);
    }

    /**
     * 检测应用是否安装
     */
    @JavascriptInterface
    public void checkAppInstalled(String callback, String packageName) {
        // An empty package name returns without a reply.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        String result = "1";
        // The reply text is {code:1,app:<package>} when installed and {code:0,app:<package>} when
        // not, built by string concatenation.
        if (AppUtils.isAppInstalled(context, packageName)) {
            result = "{code:1,app:" + packageName + "}";
        } else {
            result = "{code:0,app:" + packageName + "}";
        }
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callback, result));
    }

    /**
     * js 打开app
     */
    @JavascriptInterface
    public void openApp(String packageName, String callback) {
        // Four silent exits: opening apps disabled, empty name, package not installed, or this
        // app's own package.
        if (!AppConfig.getInstance(context).openAppEnabled) {
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (!AppUtils.isAppInstalled(context, packageName)) {
            return;
        }
        if (context.getPackageName().equals(packageName)) {
            return;
        }
        String result = "0";
        // "1" only when the app has a screen to open
        if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
            AppUtils.launchApp(context, packageName);
            result = "1";
        }
        // The reply wraps the result the same way as checkAppInstalled, e.g.
        // {code:1,app:<package>}, with "0" when the package has no launch intent.
        result = "{code:" + result + ",app:" + packageName + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callback, result));
    }

    /**
     * JS 阿里百川登录
     */
    @JavascriptInterface
    public void alibcLogin(String callbackMethod) {
        // Handed to AliBCComponent only while alibcEnabled is on; with it off nothing happens and
        // no toast appears.
        if (AppConfig.getInstance(context).alibcEnabled) {
            AliBCComponent.alibcLogin(context, webview, callbackMethod);
        }
    }

    /**
     * JS 阿里百川退出登录
     */
    @JavascriptInterface
    public void alibcLogout(String callbackMethod) {
        // Same switch as alibcLogin.
        if (AppConfig.getInstance(context).alibcEnabled) {
            AliBCComponent.alibcLogout(context, webview, callbackMethod);
        }
    }


    /**
     * JS 选择单个联系人
     */
    @JavascriptInterface
    public void getSingleContacts(String callbackMethod) {
        if (!AppConfig.getInstance(context).contactsEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        if (TextUtils.isEmpty(callbackMethod)) {
            return;
        }
        // The callback is stored before the READ_CONTACTS request (code 10121), so the activity's
        // permission listener can reply after the user picks a contact.
        GlobalState.contactPickCallback = callbackMethod;
        PermissionRequester permissionRequester = new PermissionRequester();
        permissionRequester.request(context, new String[]{
                        Manifest.permission.READ_CONTACTS},
                (PermissionListener) context, 10121);
    }

    /**
     * JS 获取全部联系人
     */
    @JavascriptInterface
    public void getAllContact(String callbackMethod) {
        if (!AppConfig.getInstance(context).contactsEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        if (TextUtils.isEmpty(callbackMethod)) {
            return;
        }

        // Same pattern as getSingleContacts, with its own GlobalState field and request code
        // 10122.
        GlobalState.contactReadCallback = callbackMethod;
        PermissionRequester permissionRequester = new PermissionRequester();
        permissionRequester.request(context, new String[]{
                        Manifest.permission.READ_CONTACTS},
                (PermissionListener) context, 10122);
    }

    /**
     * JS 添加通讯录
     */
    @JavascriptInterface
    public void addContact(String name, String number) {
        // Delegates with an empty callback, so no result is reported to the page.
        addContact(name, number, "");
    }

    /**
     * JS 添加通讯录，结果（"1" 成功 / "0" 失败）回调 callbackMethod
     */
    @JavascriptInterface
    public void addContact(String name, String number, String callbackMethod) {
        if (!AppConfig.getInstance(context).contactsEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
            return;
        }
        // The contact is serialised into GlobalState.contactAddJson before WRITE_CONTACTS is
        // requested (code 10125), and the activity's listener reads it after the grant; a null
        // callback is stored as "".
        GlobalState.contactAddJson = gson.toJson(new AddContact(name, number));
        GlobalState.contactAddCallback = callbackMethod == null ? "" : callbackMethod;
        PermissionRequester permissionRequester = new PermissionRequester();
        permissionRequester.request(context, new String[]{
                        Manifest.permission.WRITE_CONTACTS},
                (PermissionListener) context, 10125);
    }

    /**
     * JS 手机一键登录
     */
    @JavascriptInterface
    public void OXlogin(String callbackMethod) {
        if (!AppConfig.getInstance(context).quickLoginEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        // Devices below API 21 get a dialog instead of the quick login flow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setMessage("手机系统版本不能低于5.0");
            builder.setNegativeButton("确认", null);
            android.support.v7.app.AlertDialog dialogs = builder.create();
            dialogs.show();
            return;
        }
        //检查手机是否插入SIM卡
        if (!NetworkUtils.hasSimCard(context)) {
            AppUtils.showToast(context, "请插入SIM卡");
            return;
        }
        //检查移动数据是否开启
        if (!NetworkUtils.isMobileDataEnabled(context)) {
            AppUtils.showToast(context, "请打开移动数据链接");
            return;
        }
        //检查6.0的情况下wifi是否开启
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && AppUtils.getNetworkType(context) == 1) {
            // On API 23 exactly, with getNetworkType returning 1 (the code getNetType reports as
            // wifi), the flow stops with a dialog.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setMessage("6.0系统需要关闭wifi的情况下才可以使用一键登录功能");
            builder.setNegativeButton("确认", null);
            android.support.v7.app.AlertDialog dialogs = builder.create();
            dialogs.show();
            return;
        }
        // The callback is set before the login starts, then a "dialog" event is posted for the
        // subscriber.
        MainActivity.jsCallbackMethod = callbackMethod;
        QuickLoginComponent.login(R.mipmap.ic_launcher);
        EventBusMessage msg = EventBusMessage.Factory.factory();
        msg.event = "dialog";
        EventBus.getDefault().post(msg);
    }

    /**
     * 获取短信验证码
     */
    @JavascriptInterface
    public void SmsStart(String number, String callbackMethod) {
        // The callback goes into the shared MainActivity field before the SMS request, so the
        // result handler finds it.
        if (!AppConfig.getInstance(context).quickLoginEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        MainActivity.jsCallbackMethod = callbackMethod;
        QuickLoginComponent.sendSMS(number);
    }

    /**
     * 短信验证
     */
    @JavascriptInterface
    public void SmsCheck(String smsCode, String number, String callbackMethod) {
        if (!AppConfig.getInstance(context).quickLoginEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        // Same shared callback field as SmsStart; the code and number are passed as given.
        MainActivity.jsCallbackMethod = callbackMethod;
        QuickLoginComponent.checkSMS(smsCode, number);

    }

    /**
     * 获取手机信息
     */
    @JavascriptInterface
    public void setJsPhoneInfo(String callbackMethod) {
        if (!AppConfig.getInstance(context).phoneInfoEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        // Without READ_PHONE_STATE, the callback is stored and the permission requested with code
        // 10131; the activity's listener replies after the grant.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            GlobalState.pendingCallback = callbackMethod;
            PermissionRequester permissionRequester = new PermissionRequester();
            permissionRequester.request(context, new String[]{
                            Manifest.permission.READ_PHONE_STATE},
                    (PermissionListener) context, 10131);
        } else {
            // With the permission held, the model is sent as Gson JSON; a null model sends
            // nothing.
            PhoneInfoModel model = AppUtils.getPhoneInfo(context);
            if (model != null) {
                JavaScriptUtils.postJsInWebView(context, webview,
                        JavaScriptUtils.geneciCallbackFunction(callbackMethod, gson.toJson(model)));
            }

        }
    }

    /**
     * 微信小程序分享
     */
    @JavascriptInterface
    public void shareApplet(String title, String desc, String path, String webPUrl, String originPath, String platform, String callbackMethod) {
        if (!AppConfig.getInstance(context).shareEnabled) {
            Toast.makeText(context, "请先开启分享功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every argument except path is required; any missing one shows a toast.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc) || TextUtils.isEmpty(webPUrl) || TextUtils.isEmpty(originPath) || TextUtils.isEmpty(platform) || TextUtils.isEmpty(callbackMethod)) {
            Toast.makeText(context, "分享缺少参数!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The callback is stored in both result fields before the share, as in shareMusic and
        // shareVideo.
        GlobalState.pendingCallback = callbackMethod;
        JsActionUtils.shareCallback = callbackMethod;
        WechatComponent client = WechatComponent.factory(context, context.getResources().getString(R.string.WX_APP_ID), context.getResources().getString(R.string.WX_AppSecret));
        client.shareApplet(title, desc, path, webPUrl, originPath, platform);
    }

}
