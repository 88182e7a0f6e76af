/*
 * Sends push-tag registration, tag removal and token requests to PushSdk, and reports each outcome
 * as a local broadcast instead of a return value. initPush stores the application context that
 * hwGetToken later reads, so hwGetToken does nothing until initPush has run. setTags branches on
 * the configured push type. Type "2" subscribes each tag one by one and answers on MI_ACTION.
 * Every other type sets the whole set at once and answers on JPUSH_TAG_ACTION, carrying the page
 * callback in the intent. setJPushTagResult then turns such a result into a JavaScript callback in
 * the web view.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.sdk.PushSdk;

import java.util.Set;

/**
 * 推送（极光 "1"、小米 "2"、华为 "3"）
 */
public class PushComponent {

    public static final String JPUSH_TAG_ACTION = "com.com.jsyh.pushlibrary.jpush.setTag";
    public static final String MI_ACTION = "com.telvolio.webapp.activity.MainActivity.Mi";
    public static final String HW_TOKEN_ACTION = "hw_push_callback";

    /**
     * Holds the application context rather than the activity, so this static field keeps no
     * activity instance alive.
     */
    private static Context appContext;

    public static void initPush(Activity activity) {
        appContext = activity.getApplicationContext();
        AppConfig config = AppConfig.getInstance(activity);
        if (config.pushEnabled) {
            PushSdk.init(appContext, config.pushType);
        }
    }

    /**
     * 注册 Tag，结果经本地广播回到页面
     */
    public static void setTags(Context context, Set<String> tags, String callback) {
        if ("2".equals(AppConfig.getInstance(context).pushType)) {
            // The callback is kept in shared state because the MI_ACTION broadcast carries only a
            // code and no callback.
            GlobalState.pushCallback = callback;
            boolean ok = true;
            for (String tag : tags) {
                // subscribe is called before the && so every tag is tried even after one fails. ok
                // stays true only if all succeed: with three tags where the second fails, all
                // three subscribes still run and the code is "0".
                ok = PushSdk.subscribe(context, tag) && ok;
            }
            sendMiResult(context, ok);
        } else {
            sendJPushTagResult(context, callback, PushSdk.setTags(context, tags));
        }
    }

    public static void deleteJpushTags(Context context, Set<String> tags, String callback) {
        sendJPushTagResult(context, callback, PushSdk.deleteTags(context, tags));
    }

    public static void miUnsubscribeTag(Context context, String tag) {
        sendMiResult(context, PushSdk.unsubscribe(context, tag));
    }

    /**
     * 获取华为推送 Token，经本地广播 hw_push_callback 回到页面
     */
    public static void hwGetToken() {
        if (appContext == null) {
            return;
        }
        String token = PushSdk.getToken(appContext);
        Intent intent = new Intent(HW_TOKEN_ACTION);
        // A null token is sent as an empty string, so the receiver always finds the extra.
        intent.putExtra("token", token == null ? "" : token);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    public static void setJPushTagResult(Context context, ViewGroup webView, String callback, String result) {
        JavaScriptUtils.postJsInWebView(context, webView, JavaScriptUtils.geneciCallbackFunction(callback, result));
    }

    private static void sendJPushTagResult(Context context, String callback, boolean ok) {
        Intent intent = new Intent(JPUSH_TAG_ACTION);
        intent.putExtra("callback", callback);
        intent.putExtra("result", ok ? "1" : "0");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void sendMiResult(Context context, boolean ok) {
        Intent intent = new Intent(MI_ACTION);
        intent.putExtra("code", ok ? "1" : "0");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
