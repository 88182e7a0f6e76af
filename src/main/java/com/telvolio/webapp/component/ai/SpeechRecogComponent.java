/*
 * Starts SpeechSdk recognition and always answers the page callback: with the recognised text on
 * success, or with an empty string after a toast on error.
 */
package com.telvolio.webapp.component.ai;

import android.app.Activity;

import com.telvolio.webapp.sdk.SpeechSdk;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.JsActionUtils;

/**
 * 语音识别：识别出的文字交给页面的 callback
 */
public class SpeechRecogComponent {

    /**
     * Holds no state; each call builds a new listener bound to its own activity and callback.
     */
    public void startSpeechRecog(final Activity activity, final String callback) {
        SpeechSdk.start(activity, new SpeechSdk.Listener() {
            @Override
            public void onResult(String text) {
                JsActionUtils.postToPage(activity, callback, text);
            }

            @Override
            public void onError(String message) {
                AppUtils.showToast(activity, "语音识别失败");
                JsActionUtils.postToPage(activity, callback, "");
            }
        });
    }
}
