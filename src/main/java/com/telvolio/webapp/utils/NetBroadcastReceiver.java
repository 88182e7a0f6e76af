/*
 * Turns connectivity-change broadcasts into a network type label and passes it to one listener set
 * through setNetChangeListener. Broadcasts with any other action, or arriving before a listener is
 * set, are ignored.
 */
package com.telvolio.webapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telvolio.webapp.browser.listeners.NetChangeListeners;

/**
 * 网络变化广播：把当前网络类型（与 JS getNetType 同样的文字）告诉监听者
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private NetChangeListeners listener;

    public NetBroadcastReceiver() {
    }

    public void setNetChangeListener(NetChangeListeners listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        String state;
        // Codes come from AppUtils.getNetworkType: 1 to 5 map to labels, and any other value falls
        // to the not-connected label.
        switch (AppUtils.getNetworkType(context)) {
            case 1:
                state = "wifi";
                break;
            case 2:
                state = "2G";
                break;
            case 3:
                state = "3G";
                break;
            case 4:
                state = "4G";
                break;
            case 5:
                state = "未知网络";
                break;
            default:
                state = "未连接";
                break;
        }
        // The listener is called on the thread that delivers the broadcast.
        listener.onNetType(state);
    }
}
