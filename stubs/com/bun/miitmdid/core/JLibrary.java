/* Stand-in for the unserved MSA OAID SDK (com.bun.miitmdid, "JLibrary"): the app only calls
   InitEntry(Context) once from MainActivity.attachBaseContext; without the SDK there is nothing to load. */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    /**
     * The body is empty, unlike the MSA SDK's InitEntry, which prepares the SDK before InitSdk is
     * called.
     */
    public static void InitEntry(Context context) {
    }
}
