/* Stand-in for the live camera QR scanner (a zxing-android capture screen): the camera preview and live
 * decoding are a device and are not rebuilt. The screen returns what it is given: with an extra "data" it
 * answers RESULT_OK with the extras "callback" and "data"; otherwise RESULT_CANCELED. */
package com.telvolio.webapp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No camera is opened: only a "data" extra passed in comes back, where a zxing capture
        // screen decodes the preview.
        super.onCreate(savedInstanceState);
        Intent given = getIntent();
        if (given != null && given.getStringExtra("data") != null) {
            Intent result = new Intent();
            result.putExtra("callback", given.getStringExtra("callback"));
            result.putExtra("data", given.getStringExtra("data"));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
