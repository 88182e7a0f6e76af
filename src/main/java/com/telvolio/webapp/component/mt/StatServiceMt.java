/*
 * Starts the two statistics SDKs through StatSdk, passing the application context rather than the
 * caller's context.
 */
package com.telvolio.webapp.component.mt;

import android.content.Context;

import com.telvolio.webapp.sdk.StatSdk;

/**
 * 统计：腾讯 MTA（statMta）与百度 MTJ（statMtj）
 */
public class StatServiceMt {

    public static void statMta(Context context) {
        StatSdk.startMta(context.getApplicationContext());
    }

    public static void statMtj(Context context) {
        StatSdk.startMtj(context.getApplicationContext());
    }
}
