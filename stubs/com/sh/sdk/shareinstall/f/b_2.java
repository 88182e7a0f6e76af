/* Stand-in for the unserved ShareInstall SDK: listener of the install / wake-up data (a JSON object text). */
package com.sh.sdk.shareinstall.f;

public abstract class b_2 {
    public abstract void a(String json);
}
