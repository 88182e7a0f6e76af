/*
 * Runs one activity-for-result request at a time for a browser. start stores the listener and
 * launches the intent with REQUEST_CODE, and the host's forwarded result reaches run, which calls
 * that listener once. The context must be an Activity, because start casts it.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an Activity for result on behalf of a browser (file chooser, camera) and hands the answer
 * back to the listener. The hosting Activity forwards its results to run().
 */
public class ActivityResult {

    /** Private request code, distinct from every other code the app uses. */
    public static final int REQUEST_CODE = 4096;

    private final Context context;
    private ActivityResultListener listener;

    public ActivityResult(Context context) {
        this.context = context;
    }

    public void start(Intent intent, ActivityResultListener listener) {
        this.listener = listener;
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public void run(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        // The listener is cleared before it is called, so a repeated result is ignored and a start
        // made inside the callback keeps its new listener.
        ActivityResultListener pending = listener;
        listener = null;
        pending.run(resultCode, data);
    }

    public interface ActivityResultListener {
        void run(int resultCode, Intent data);
    }
}
