/*
 * Starts the MSA SDK with an anonymous listener and returns InitSdk's result code straight to the
 * caller; the OAID itself travels separately, through that listener, to the callback given at
 * construction.
 */
package com.telvolio.webapp.utils;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.IdSupplier;
import com.bun.miitmdid.core.MdidSdkHelper;

/**
 * 读取 OAID（移动安全联盟 MSA SDK）：返回 SDK 的结果码，设备支持时把 OAID 交给回调
 */
public class OaidHelper {

    private final OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public int getDeviceIds(Context context) {
        return MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                // The callback runs only when the device reports support and a supplier is given;
                // otherwise nothing is delivered.
                if (isSupport && supplier != null && callback != null) {
                    callback.OnIdsAvalid(supplier.getOAID());
                }
            }
        });
    }

    public interface OaidCallback {
        void OnIdsAvalid(String oaid);
    }
}
