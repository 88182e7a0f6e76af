/*
 * Bridges QQ login and sharing through TencentSdk. share packs its fields into a Bundle and picks
 * Qzone or QQ by platform. The share outcome, and any later activity result passed to
 * handleShareResult, goes through a listener that posts "1" on completion and "0" on error or
 * cancel. login reports only to activities that implement LoginListener and hands over the raw SDK
 * response as a string.
 */
package com.telvolio.webapp.component.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.sdk.TencentSdk;
import com.telvolio.webapp.utils.JsActionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * QQ 登录与分享
 */
public class TencentComponent {

    public static void share(final Activity activity, SHARE_MEDIA platform, String title, String content, String targetUrl, String image) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", image);
        TencentSdk.Listener listener = shareListener(activity);
        // Only QZONE goes to Qzone; every other platform value, including null, shares to QQ.
        if (platform == SHARE_MEDIA.QZONE) {
            TencentSdk.shareToQzone(activity, params, listener);
        } else {
            TencentSdk.shareToQQ(activity, params, listener);
        }
    }

    public static void login(final Activity activity, final String forwardUrl, final String callback) {
        TencentSdk.login(activity, new TencentSdk.Listener() {
            @Override
            public void onComplete(Object response) {
                if (activity instanceof LoginListener) {
                    Map<String, Object> data = new HashMap<>();
                    // The response is only turned into a string. openId is passed as empty, so
                    // this string is the only identity data the listener receives.
                    data.put("response", String.valueOf(response));
                    ((LoginListener) activity).loginSuccess(0, forwardUrl, callback, SHARE_MEDIA.QQ, "", data);
                }
            }

            @Override
            public void onError(String message) {
                if (activity instanceof LoginListener) {
                    ((LoginListener) activity).loginError(message);
                }
            }

            @Override
            public void onCancel() {
                // Cancel is reported as an error message, so LoginListener never sees cancel as a
                // separate case.
                if (activity instanceof LoginListener) {
                    ((LoginListener) activity).loginError("取消登录");
                }
            }
        });
    }

    public static void handleShareResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A fresh share listener is built here, and it posts to the activity given to this call.
        TencentSdk.onActivityResultData(requestCode, resultCode, data, shareListener(activity));
    }

    private static TencentSdk.Listener shareListener(final Activity activity) {
        return new TencentSdk.Listener() {
            @Override
            public void onComplete(Object response) {
                JsActionUtils.postShareResult(activity, "1");
            }

            @Override
            public void onError(String message) {
                JsActionUtils.postShareResult(activity, "0");
            }

            @Override
            public void onCancel() {
                JsActionUtils.postShareResult(activity, "0");
            }
        };
    }
}
