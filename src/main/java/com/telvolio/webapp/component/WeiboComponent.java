/*
 * Drives Weibo login and sharing through WeiboSdk and turns their outcomes into local broadcasts
 * or LoginListener calls. login stores the forward URL and page callback in static fields. A
 * successful authorization is broadcast as weibo_login_callback, and handleLoginResult later reads
 * the stored fields back for MainActivity.loginSuccess. setLoginResult passes the activity result
 * to the SDK so authorization can complete. Share results, whether direct or from
 * handleWeiboResponse, go out as weibo_share_callback with an int code.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.sdk.WeiboSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 微博登录与分享；结果经本地广播 weibo_* 回到 WebFragment
 */
public class WeiboComponent {

    /**
     * Only one login is tracked at a time; a second login call overwrites the URL and callback of
     * the first.
     */
    private static String loginUrl;
    private static String loginCallback;

    public static void login(final Activity activity, String forwardUrl, String callback) {
        loginUrl = forwardUrl;
        loginCallback = callback;
        WeiboSdk.authorize(activity, new WeiboSdk.AuthListener() {
            @Override
            public void onSuccess(String uid, String token, String refreshToken) {
                Intent intent = new Intent("weibo_login_callback");
                intent.putExtra("token", token);
                intent.putExtra("uid", uid);
                intent.putExtra("refreshToken", refreshToken);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

            @Override
            public void onCancel() {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("weibo_login_callback_cancel"));
            }

            @Override
            public void onFailure(String message) {
                // Failures reach the page only when the activity implements LoginListener, and are
                // dropped otherwise; cancel goes out as a broadcast instead.
                if (activity instanceof LoginListener) {
                    ((LoginListener) activity).loginError(message);
                }
            }
        });
    }

    public static void share(Activity activity, String title, String text, String url, String imagePath) {
        sendShareResult(activity, WeiboSdk.share(activity, title, text, url, imagePath));
    }

    public static void setLoginResult(int requestCode, int resultCode, Intent data) {
        WeiboSdk.authorizeCallBack(requestCode, resultCode, data);
    }

    public static void handleWeiboResponse(Activity activity, Intent intent) {
        int code = WeiboSdk.resultCode(intent);
        // A negative code means the intent held no share result, so nothing is broadcast.
        if (code >= 0) {
            sendShareResult(activity, code);
        }
    }

    public static void handleLoginResult(MainActivity activity, String uid, String token, String refreshToken) {
        Map<String, Object> data = new HashMap<>();
        // Null token fields become empty strings, so the data map never holds null values.
        data.put("access_token", token == null ? "" : token);
        data.put("refresh_token", refreshToken == null ? "" : refreshToken);
        activity.loginSuccess(0, loginUrl, loginCallback, SHARE_MEDIA.SINA, uid == null ? "" : uid, data);
    }

    private static void sendShareResult(Activity activity, int code) {
        Intent intent = new Intent("weibo_share_callback");
        intent.putExtra("code", code);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
