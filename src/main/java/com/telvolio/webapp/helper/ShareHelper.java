/*
 * Starts a share either through the WeChat, QQ/Qzone or Weibo components, or through the system
 * chooser. share() first stores the page callback in JsActionUtils.shareCallback and then hands
 * the data to the component for that platform. Every static system-share method builds a SEND or
 * SEND_MULTIPLE intent and passes it to start(). start() keeps the callback and context in static
 * fields and launches the chooser through MainHandler under request code 10130. onShareResult has
 * to be called when that request returns: it posts "1" to the stored callback once and then clears
 * it.
 */
package com.telvolio.webapp.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.JsActionUtils;
import com.telvolio.webapp.utils.MainHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享：第三方平台与系统分享（ACTION_SEND，请求码 10130）
 */
public class ShareHelper {

    /**
     * This code is passed to startActivityForResult only when the share starts from an Activity;
     * other contexts get no result.
     */
    public static final int REQUEST_SYSTEM_SHARE = 10130;

    private static ShareHelper instance;
    /**
     * Holds the context of the latest system share, and onShareResult answers through it, so only
     * the most recent share's page is answered.
     */
    private static Context lastContext;
    /**
     * Holds the callback of the latest system share; a new share started before the chooser closes
     * replaces it, and onShareResult clears it after one use.
     */
    private static String systemShareCallback;

    /**
     * Rebound on every getInstance call, so the single shared instance always works with the
     * latest caller's activity.
     */
    private Activity activity;

    public static ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper();
        }
        // The cast throws ClassCastException when the context passed in is not an Activity.
        instance.activity = (Activity) context;
        return instance;
    }

    /**
     * @param kind 0 链接，1 图片
     */
    public void share(SHARE_MEDIA platform, String title, String content, String targetUrl, String image, int kind, String callback) {
        // Stored in a global field before dispatch, so a later share overwrites the callback of an
        // earlier one.
        JsActionUtils.shareCallback = callback;
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
            case WEIXIN_FAVORITE:
                // The WeChat app id and secret are read from string resources on every share.
                WechatComponent wechat = WechatComponent.factory(activity, activity.getResources().getString(R.string.WX_APP_ID),
                        activity.getResources().getString(R.string.WX_AppSecret));
                // Only kind 1 shares a picture; any other value, not just 0, shares a web page
                // built from title, content, targetUrl and image.
                if (kind == 1) {
                    wechat.shareImage(platform, image);
                } else {
                    wechat.shareWebpage(platform, title, content, targetUrl, image);
                }
                break;
            case QQ:
            case QZONE:
                TencentComponent.share(activity, platform, title, content, targetUrl, image);
                break;
            case SINA:
                WeiboComponent.share(activity, title, content, targetUrl, image);
                break;
            // ALIPAY is the one enum value that ends up here: the user gets a toast and the page
            // is told "0".
            default:
                AppUtils.showToast(activity, "不支持的分享平台");
                JsActionUtils.postShareResult(activity, "0");
                break;
        }
    }

    /**
     * 多图分享（附带文字）
     */
    public static void shareMultiImage(Context context, String text, List<String> paths) {
        // Adds the text to the SEND_MULTIPLE intent. No callback is kept, so onShareResult posts
        // nothing for this share.
        Intent intent = imagesIntent(context, paths);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent, null);
    }

    public static void shareImagesToPlatform(Context context, List<String> paths) {
        start(context, imagesIntent(context, paths), null);
    }

    public static void systemShareText(Context context, String text) {
        systemShareText(context, text, null);
    }

    /**
     * Only this overload records a callback. Every other system share passes null, which wipes out
     * any earlier callback that is still waiting.
     */
    public static void systemShareText(Context context, String text, String callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent, callback);
    }

    public static void systemShareImage(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The file goes out as a URI, and the read-grant flag lets the chosen app open it.
        intent.putExtra(Intent.EXTRA_STREAM, AppUtils.getUri(context, path, true));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent, null);
    }

    public static void systemShareImages(Context context, List<String> paths) {
        start(context, imagesIntent(context, paths), null);
    }

    /**
     * 系统分享界面关闭（请求码 10130）：回调页面
     */
    public static void onShareResult() {
        // The callback is read and cleared first, so a second result for the same share posts
        // nothing.
        String callback = systemShareCallback;
        systemShareCallback = null;
        if (!TextUtils.isEmpty(callback)) {
            JsActionUtils.postToPage(lastContext, callback, "1");
        }
    }

    /**
     * Turns every path into a URI inside one SEND_MULTIPLE stream list. An empty list still yields
     * an intent, and a null list throws NullPointerException.
     */
    private static Intent imagesIntent(Context context, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(AppUtils.getUri(context, path, true));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void start(final Context context, Intent intent, String callback) {
        // The static state is set before the post, so it is already in place when the chooser
        // returns.
        final Intent chooser = Intent.createChooser(intent, "分享到");
        systemShareCallback = callback;
        lastContext = context;
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // Only an Activity can get a result back, and it is the only case in which
                // onShareResult can be triggered for this share.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(chooser, REQUEST_SYSTEM_SHARE);
                } else {
                    // A non-Activity context needs NEW_TASK to start an activity, and
                    // startActivity returns no result.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                }
            }
        });
    }
}
