/* Stand-in for the unserved statistics SDKs (Tencent MTA StatService, Baidu MTJ StatService): no statistics
 * are collected or sent; start calls only remember that they were made. */
package com.telvolio.webapp.sdk;

import android.content.Context;

public final class StatSdk {

    private static boolean mtaStarted;
    private static boolean mtjStarted;

    private StatSdk() {
    }

    /**
     * This only sets a flag, while MTA's StatService starts sending usage reports.
     */
    public static void startMta(Context context) {
        mtaStarted = true;
    }

    public static void startMtj(Context context) {
        mtjStarted = true;
    }

    public static boolean isMtaStarted() {
        return mtaStarted;
    }

    public static boolean isMtjStarted() {
        return mtjStarted;
    }
}
