/* Stand-in for the unserved ShareInstall SDK: listener of the install / wake-up data (a JSON object text). */
package com.sh.sdk.shareinstall.listener;

public abstract class AppGetInfoListener {
    public abstract void onGetInfoFinish(String json);
}
