/* Stand-in for the unserved Tencent QQ open SDK (com.tencent.tauth.Tencent, IUiListener): QQ sign-in and
 * sharing are not rebuilt. Every call reports an error to its listener; nothing is started for result. */
package com.telvolio.webapp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class TencentSdk {

    public interface Listener {
        void onComplete(Object response);

        void onError(String message);

        void onCancel();
    }

    private TencentSdk() {
    }

    /**
     * Login fails at once and does not start QQ, while Tencent's login starts QQ and answers
     * onComplete with the token.
     */
    public static void login(Activity activity, Listener listener) {
        listener.onError("QQ SDK is not available");
    }

    public static void shareToQQ(Activity activity, Bundle params, Listener listener) {
        listener.onError("QQ SDK is not available");
    }

    public static void shareToQzone(Activity activity, Bundle params, Listener listener) {
        listener.onError("QQ SDK is not available");
    }

    /** Answer of a QQ activity started for result (requests 10103, 10104, 11101); none is ever started. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, Listener listener) {
        return false;
    }
}
