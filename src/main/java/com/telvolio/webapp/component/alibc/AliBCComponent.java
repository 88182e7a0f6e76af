/*
 * Wraps AlibcSdk login and logout so both report to the page the same way. A shared listener
 * factory turns the SDK outcome into a JSON object and runs the page callback with it inside the
 * web view. initAliBC hands the Application to the SDK.
 */
package com.telvolio.webapp.component.alibc;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.sdk.AlibcSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 阿里百川：初始化、淘宝登录与退出，结果交给页面的 callback
 */
public class AliBCComponent {

    public static void initAliBC(Application application) {
        AlibcSdk.init(application);
    }

    public static void alibcLogin(Activity activity, ViewGroup webView, String callback) {
        AlibcSdk.login(activity, listener(activity, webView, callback));
    }

    public static void alibcLogout(Activity activity, ViewGroup webView, String callback) {
        AlibcSdk.logout(activity, listener(activity, webView, callback));
    }

    /**
     * Each call builds a fresh listener that captures its own activity, web view and callback, so
     * every answer goes to the callback that asked for it.
     */
    private static AlibcSdk.Listener listener(final Activity activity, final ViewGroup webView, final String callback) {
        return new AlibcSdk.Listener() {
            @Override
            public void onSuccess(String nick, String openId) {
                Map<String, String> result = new HashMap<>();
                // Success JSON is code "1" with nick and openId. Failure JSON is code "0" with
                // msg, and the SDK's numeric failure code is not passed on.
                result.put("code", "1");
                result.put("nick", nick);
                result.put("openId", openId);
                post(result);
            }

            @Override
            public void onFailure(int code, String message) {
                Map<String, String> result = new HashMap<>();
                result.put("code", "0");
                result.put("msg", message);
                post(result);
            }

            private void post(Map<String, String> result) {
                // A new Gson serialises the map on each post; entries with null values are left
                // out of the JSON under Gson's default settings.
                JavaScriptUtils.postJsInWebView(activity, webView,
                        JavaScriptUtils.geneciCallbackFunction(callback, new Gson().toJson(result)));
            }
        };
    }
}
