/* Stand-in for the unserved MSA OAID SDK's entry point (MdidSdkHelper): the device identity service is a part of
   the phone and is not rebuilt. InitSdk() answers the SDK's "device not supported" result code and never calls
   the listener, as the SDK does on a phone without an identity service. */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    /** ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        // This gives a fixed answer on every phone and never calls the listener, unlike the MSA
        // SDK on a supported phone.
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
