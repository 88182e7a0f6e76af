/* Stand-in for the unserved Baidu OCR camera screen (com.baidu.ocr.ui.camera.CameraActivity): instead of the
 * SDK's own camera UI it asks for the CAMERA permission if needed, lets the system camera app
 * (ACTION_IMAGE_CAPTURE) write the photo to the extra "outputFilePath", then answers RESULT_OK with the
 * extras "callback" and "contentType" it was given, or RESULT_CANCELED when no photo was taken. */
package com.telvolio.webapp.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;

public class OcrCameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Capture is handed to the system camera app, so there is no card frame or cropping, unlike
     * Baidu's CameraActivity and its own camera screen.
     */
    private void capture() {
        String path = getIntent().getStringExtra("outputFilePath");
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException | IllegalArgumentException | NullPointerException | SecurityException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putExtra("callback", getIntent().getStringExtra("callback"));
            result.putExtra("contentType", getIntent().getStringExtra("contentType"));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
