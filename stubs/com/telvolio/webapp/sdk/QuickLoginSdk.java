/* Stand-in for the unserved operator one-tap login SDK (China Mobile/Unicom/Telecom quick login and SMS
 * verification): sign-in is not rebuilt. Every call answers failure code "-1" without a token; there is no
 * phone number for any token. */
package com.telvolio.webapp.sdk;

import android.content.Context;

public final class QuickLoginSdk {

    public static final String CODE_FAIL = "-1";

    public interface Listener {
        void onResult(String code, String accessToken);
    }

    private QuickLoginSdk() {
    }

    /**
     * Login answers -1 at once and shows no authorization page, while the operator SDKs return a
     * token once the user agrees.
     */
    public static void login(Context context, int logoRes, Listener listener) {
        listener.onResult(CODE_FAIL, null);
    }

    public static void sendSms(Context context, String phone, Listener listener) {
        listener.onResult(CODE_FAIL, null);
    }

    public static void checkSms(Context context, String smsCode, String phone, Listener listener) {
        listener.onResult(CODE_FAIL, null);
    }

    public static String getPhone(String accessToken) {
        return null;
    }
}
