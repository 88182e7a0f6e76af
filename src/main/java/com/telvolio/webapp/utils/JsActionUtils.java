/*
 * Carries out the native side of actions requested by the web page or the app menu: QR scanning, a
 * share chooser, payment, third-party login, push tags, cache clearing and opening a URL in
 * WebActivity. Results return to the page by separate routes. Payment goes through a local
 * broadcast and MainActivity.jsCallbackMethod, login through the activity as LoginListener, and
 * share results through the static shareCallback and postToPage. postToPage runs a JavaScript call
 * in MainActivity's browser. Permission checks, cache clearing and page callbacks are posted to
 * the main thread through MainHandler.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.component.qrcode.QRCodeComponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.helper.ShareHelper;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.sdk.AlipaySdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 页面与菜单触发的动作：扫码、分享面板、支付、登录、推送 Tag、清缓存、打开网址
 */
public class JsActionUtils {

    /** 第三方分享完成后回调的 JS 方法 */
    public static String shareCallback;

    /**
     * 打开扫码：有相机权限直接打开，否则申请权限 10133（MainActivity.onGranted 再打开）
     */
    public static void startQrScan(final Activity activity, String mode) {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // With CAMERA granted, the scanner opens at once with the configured qrCodeUrl.
                // Otherwise the permission request uses code 10133, which the permission result
                // handler must match.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    QRCodeComponent.open(activity, AppConfig.getInstance(activity).qrCodeUrl);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 10133);
                }
            }
        });
    }

    public static void openCamera(Activity activity, String url) {
        // Delegates to startQrScan, passing url through as its mode argument.
        startQrScan(activity, url);
    }

    /**
     * 分享面板：选择平台后分享链接
     */
    public static void share(final Context context, final ShareItem item, final int kind) {
        if (!(context instanceof Activity)) {
            // A non-Activity context cannot host the dialog, so nothing is shown.
            return;
        }
        final Activity activity = (Activity) context;
        AppConfig config = AppConfig.getInstance(context);
        final List<SHARE_MEDIA> platforms = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // platforms and names are parallel lists, so the row index of a dialog click picks the
        // same position in both.
        if (config.shareEnabled) {
            platforms.add(SHARE_MEDIA.WEIXIN);
            names.add("微信好友");
            platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE);
            names.add("微信朋友圈");
            platforms.add(SHARE_MEDIA.QQ);
            names.add("QQ");
            platforms.add(SHARE_MEDIA.QZONE);
            names.add("QQ空间");
            platforms.add(SHARE_MEDIA.SINA);
            names.add("新浪微博");
        }
        if (config.systemShareEnabled) {
            // A null entry marks the system-share row, which onClick handles on its own path.
            platforms.add(null);
            names.add("更多");
        }
        // With both share switches off there is nothing to offer, so no dialog appears.
        if (platforms.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA platform = platforms.get(which);
                        if (platform == null) {
                            // System share sends plain text: the title, the content and, if
                            // present, the target URL, each on its own line.
                            String text = item.title + "\n" + item.content + (TextUtils.isEmpty(item.targetUrl) ? "" : "\n" + item.targetUrl);
                            ShareHelper.systemShareText(activity, text, item.callbackMethod);
                        } else {
                            ShareHelper.getInstance(activity).share(platform, item.title, item.content, item.targetUrl, item.imageurl, kind, item.callbackMethod);
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.alert_cancel), null)
                .create()
                .show();
    }

    /**
     * 支付：结果码经本地广播 PAY 交给页面（MainActivity.jsCallbackMethod）
     */
    public static void pay(final Activity activity, ViewGroup webView, final PayModel pay) {
        // Stored before either payment starts so the result handler knows which page function to
        // call.
        MainActivity.jsCallbackMethod = pay.getCallbackMethod();
        // The pay type match is exact and case-sensitive, and any value other than WEIXIN or
        // ALIPAY starts nothing.
        if ("WEIXIN".equals(pay.getPaytype())) {
            WechatComponent.factory(activity, activity.getResources().getString(R.string.WX_APP_ID),
                    activity.getResources().getString(R.string.WX_AppSecret)).payOrder(pay.getData());
        } else if ("ALIPAY".equals(pay.getPaytype())) {
            // payV2 runs on a new thread. Its resultStatus is sent as the "code" extra of
            // PAY_ACTION through LocalBroadcastManager, which reaches only receivers inside this
            // app.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> result = AlipaySdk.payV2(activity, pay.getData());
                    Intent intent = new Intent(MainActivity.PAY_ACTION);
                    intent.putExtra("code", result.get("resultStatus"));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }).start();
        }
    }

    /**
     * 第三方登录：结果经 LoginListener（MainActivity）交给页面
     */
    public static void login(Activity activity, ViewGroup webView, LoginItem item) {
        SHARE_MEDIA platform = null;
        // Matches item.platform against enum names ignoring case, so "weixin" selects WEIXIN. The
        // loop has no break, so the last match wins, and no match leaves null, which reaches the
        // unsupported-platform toast.
        for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
            if (media.toString().equalsIgnoreCase(item.platform)) {
                platform = media;
            }
        }
        if (platform == SHARE_MEDIA.WEIXIN) {
            WechatComponent.factory(activity, activity.getResources().getString(R.string.WX_APP_ID),
                    activity.getResources().getString(R.string.WX_AppSecret)).login(item.forwardurl, item.callbackMethod);
        } else if (platform == SHARE_MEDIA.QQ) {
            TencentComponent.login(activity, item.forwardurl, item.callbackMethod);
        } else if (platform == SHARE_MEDIA.SINA) {
            WeiboComponent.login(activity, item.forwardurl, item.callbackMethod);
        } else if (platform == SHARE_MEDIA.ALIPAY) {
            // Alipay auth runs on the calling thread. Its memo field goes to loginError whenever
            // the activity is a LoginListener, and other activities receive no result.
            Map<String, String> result = AlipaySdk.authV2(activity, item.forwardurl);
            if (activity instanceof LoginListener) {
                ((LoginListener) activity).loginError(result.get("memo"));
            }
        } else {
            AppUtils.showToast(activity, "不支持的登录平台");
        }
    }

    public static void registerPushTag(Activity activity, ViewGroup webView, TagPushModel tagPush) {
        // Copying into a HashSet drops duplicate tags before they are passed on.
        Set<String> tags = new HashSet<>(tagPush.getTag());
        PushComponent.setTags(activity, tags, tagPush.getCallbackMethod());
    }

    /**
     * 清除缓存：WebView 缓存与超过 days 天的缓存文件
     */
    public static void clearCache(final Activity activity, final ViewGroup webView, final int days) {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // Only the two known browser types have their WebView cache cleared; any other
                // ViewGroup goes straight to the file cleanup.
                if (webView instanceof LocalBrowser) {
                    ((LocalBrowser) webView).clearCache(true);
                } else if (webView instanceof X5Browser) {
                    ((X5Browser) webView).clearCache(true);
                }
                // Deletes cached files older than days, then confirms with a toast, all on the
                // main thread.
                AppUtils.clearCacheDirs(activity, days);
                AppUtils.showToast(activity, "清除缓存成功");
            }
        });
    }

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context and throws without it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 功能码 1：扫一扫（菜单发起）
     */
    public static void runFunction(Context context, String argument) {
        if (context instanceof Activity) {
            // scanType is set before scanning, so code that reads GlobalState.scanType sees 1 for
            // a scan started from the menu.
            GlobalState.scanType = 1;
            startQrScan((Activity) context, argument);
        }
    }

    /**
     * 功能码 3：清除缓存
     */
    public static void runWebViewFunction(Context context, ViewGroup webView, int days) {
        if (context instanceof Activity) {
            // The days value passes unchanged to clearCache, which applies it as the age limit for
            // cached files.
            clearCache((Activity) context, webView, days);
        }
    }

    /**
     * 把分享结果交给 shareCallback
     */
    public static void postShareResult(Context context, String code) {
        // shareCallback is static, so it keeps the last value assigned until replaced; when it is
        // empty, postToPage sends nothing.
        postToPage(context, shareCallback, code);
    }

    /**
     * 在当前页面执行 callback(args)
     */
    public static void postToPage(final Context context, final String callback, final String... args) {
        // Only MainActivity supplies the web fragment whose browser receives the call, so any
        // other context, or an empty callback name, is ignored.
        if (TextUtils.isEmpty(callback) || !(context instanceof MainActivity)) {
            return;
        }
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // Builds the JavaScript call from callback and args and evaluates it in the
                // current browser, posted to the main thread as WebView access requires.
                JavaScriptUtils.postJsInWebView(context, ((MainActivity) context).getWebFragment().getBrowser(),
                        JavaScriptUtils.geneciCallbackFunction(callback, args));
            }
        });
    }
}
