/* Stand-in for the unserved Alibaba Baichuan (AliBC / AlibcTradeSDK + AlibcLogin) SDK: Taobao sign-in is not
 * rebuilt. init() only remembers that it was called; login() and logout() report failure. */
package com.telvolio.webapp.sdk;

import android.app.Activity;
import android.app.Application;

public final class AlibcSdk {

    public interface Listener {
        void onSuccess(String nick, String openId);

        void onFailure(int code, String message);
    }

    private static boolean initialised;

    private AlibcSdk() {
    }

    public static void init(Application application) {
        initialised = true;
    }

    public static boolean isInitialised() {
        return initialised;
    }

    /**
     * Login fails at once with code -1 and shows no Taobao sign-in screen, where Baichuan's login
     * can answer onSuccess.
     */
    public static void login(Activity activity, Listener listener) {
        listener.onFailure(-1, "AliBC SDK is not available");
    }

    public static void logout(Activity activity, Listener listener) {
        listener.onFailure(-1, "AliBC SDK is not available");
    }
}
