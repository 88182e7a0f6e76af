/* Stand-in for the unserved Sina Weibo SDK (WbSdk, SsoHandler, WbShareHandler): Weibo sign-in and sharing
 * are not rebuilt. authorize() reports failure, share() answers ERR_FAIL; resultCode() reads the
 * response code the Weibo app would put into the returning Intent. */
package com.telvolio.webapp.sdk;

import android.app.Activity;
import android.content.Intent;

public final class WeiboSdk {

    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;
    public static final int ERR_FAIL = 2;

    public interface AuthListener {
        void onSuccess(String uid, String token, String refreshToken);

        void onCancel();

        void onFailure(String message);
    }

    private WeiboSdk() {
    }

    public static void authorize(Activity activity, AuthListener listener) {
        // The listener is called at once, before authorize returns, whereas the Weibo SDK reports
        // its sign-in result later, after the Weibo app or login page answers.
        listener.onFailure("Weibo SDK is not available");
    }

    /** Answer of an authorize() started for result; nothing is ever started, so nothing is handled. */
    public static boolean authorizeCallBack(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static int share(Activity activity, String title, String text, String url, String imagePath) {
        return ERR_FAIL;
    }

    /** Share answer carried by an Intent from the Weibo app, -1 when the Intent carries none. */
    public static int resultCode(Intent intent) {
        if (intent == null) {
            return -1;
        }
        return intent.getIntExtra("_weibo_resp_errcode", -1);
    }
}
