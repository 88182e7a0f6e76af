/* Stand-in for the unserved push SDKs (JPush, Xiaomi MiPush, Huawei HMS Push): no push service is rebuilt.
 * init() only remembers the push type; tag/topic calls are not made and answer false; there is no token. */
package com.telvolio.webapp.sdk;

import android.content.Context;

import java.util.Set;

public final class PushSdk {

    private static String pushType;

    private PushSdk() {
    }

    public static void init(Context context, String type) {
        pushType = type;
    }

    public static String getPushType() {
        return pushType;
    }

    public static boolean setTags(Context context, Set<String> tags) {
        return false;
    }

    public static boolean deleteTags(Context context, Set<String> tags) {
        return false;
    }

    public static boolean subscribe(Context context, String topic) {
        return false;
    }

    public static boolean unsubscribe(Context context, String topic) {
        return false;
    }

    /**
     * This always returns null, whereas JPush, MiPush and HMS Push each give a registration id or
     * token once registered.
     */
    public static String getToken(Context context) {
        return null;
    }
}
