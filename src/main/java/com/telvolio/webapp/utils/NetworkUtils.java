/*
 * Reports whether a SIM card is present and whether mobile data is switched on, both through
 * TelephonyManager. If that service is unavailable, both answer false.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 网络与 SIM 卡状态（网络类型见 AppUtils.getNetworkType）
 */
public class NetworkUtils {

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        int state = tm.getSimState();
        // Any state other than absent or unknown, such as a locked or ready card, counts as
        // present.
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * 移动数据开关是否打开
     */
    public static boolean isMobileDataEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        try {
            // From API 26 isDataEnabled is public; older versions call the hidden getDataEnabled
            // through reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return tm.isDataEnabled();
            }
            return (Boolean) tm.getClass().getMethod("getDataEnabled").invoke(tm);
        } catch (Exception e) {
            e.printStackTrace();
            // If the call fails, the connection type decides instead. Any code of 2 or above,
            // which NetBroadcastReceiver labels as a cellular generation or unknown network,
            // counts as enabled.
            return AppUtils.getNetworkType(context) >= 2;
        }
    }
}
