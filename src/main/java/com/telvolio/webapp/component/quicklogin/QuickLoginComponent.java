/*
 * Handles operator one-tap login and SMS code checks through QuickLoginSdk. Every outcome is sent
 * as a MY_ACTION local broadcast carrying MYResult JSON. loginInit stores the activity that
 * supplies the context for both the SDK calls and the broadcast, so it has to run before the other
 * methods.
 */
package com.telvolio.webapp.component.quicklogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.modes.MYResult;
import com.telvolio.webapp.sdk.QuickLoginSdk;

/**
 * 运营商一键登录与短信验证；结果经本地广播 MY（extra result = MYResult JSON）回到页面
 */
public class QuickLoginComponent {

    private static Activity activity;

    /**
     * One shared listener serves login, sendSMS and checkSMS, so results can be told apart only by
     * their code.
     */
    private static final QuickLoginSdk.Listener LISTENER = new QuickLoginSdk.Listener() {
        @Override
        public void onResult(String code, String accessToken) {
            // Results that arrive before loginInit are dropped, because there is no context to
            // broadcast with.
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(MainActivity.MY_ACTION);
            intent.putExtra("result", new Gson().toJson(new MYResult(code, accessToken)));
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    };

    public static void loginInit(Activity act) {
        activity = act;
    }

    public static void login(int iconRes) {
        // Before loginInit, context() returns null and that null is passed to the SDK as is.
        QuickLoginSdk.login(context(), iconRes, LISTENER);
    }

    public static void sendSMS(String phone) {
        QuickLoginSdk.sendSms(context(), phone, LISTENER);
    }

    public static void checkSMS(String code, String phone) {
        QuickLoginSdk.checkSms(context(), code, phone, LISTENER);
    }

    public static String getLoginPhone(String token) {
        return QuickLoginSdk.getPhone(token);
    }

    private static Context context() {
        return activity == null ? null : activity.getApplicationContext();
    }
}
