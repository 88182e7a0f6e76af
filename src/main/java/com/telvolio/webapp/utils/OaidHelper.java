package com.telvolio.webapp.utils;

import android.content.Context;

/**
 * 读取 OAID（移动安全联盟 MSA SDK）。该 SDK 不在本工程中，OAID 未知：
 * 同步回调空字符串并返回“设备不支持”结果码
 */
public class OaidHelper {

    /** MSA SDK 的结果码：设备不支持 */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private final OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public int getDeviceIds(Context context) {
        if (callback != null) {
            callback.OnIdsAvalid("");
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }

    public interface OaidCallback {
        void OnIdsAvalid(String oaid);
    }
}
