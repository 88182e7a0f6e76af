/* Stand-in for the unserved Baidu speech recognition SDK (EventManager "asr"): no recognition service is
 * rebuilt; start() reports an error to its listener. */
package com.telvolio.webapp.sdk;

import android.app.Activity;

public final class SpeechSdk {

    public interface Listener {
        void onResult(String text);

        void onError(String message);
    }

    private SpeechSdk() {
    }

    /**
     * This fails at once without recording, unlike Baidu's asr, which records speech and returns
     * text.
     */
    public static void start(Activity activity, Listener listener) {
        listener.onError("speech recognition service is not available");
    }
}
