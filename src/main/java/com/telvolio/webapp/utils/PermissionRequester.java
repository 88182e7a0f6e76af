/*
 * Asks for a set of runtime permissions and turns the outcome into one PermissionListener call.
 * request asks only for the permissions not yet granted, or calls onGranted at once when none are
 * missing. The Activity must pass its onRequestPermissionsResult arguments to handleResult, which
 * reports onGranted or onDenied with the denied names. showDeniedTip offers a route to the app
 * settings page after a denial.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.telvolio.webapp.browser.listeners.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请一组权限，并把结果分发给 PermissionListener
 */
public class PermissionRequester {

    public void request(Activity activity, String[] permissions, PermissionListener listener, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With everything granted, onGranted runs synchronously and no system dialog appears.
        if (missing.isEmpty()) {
            listener.onGranted(requestCode);
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        // An empty result array, which Android delivers when the request is interrupted, produces
        // no listener call.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // grantResults and permissions are parallel arrays, so each denied result maps to the name
        // at the same index; for example, results GRANTED and DENIED for CAMERA and STORAGE report
        // onDenied([STORAGE]).
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted(requestCode);
        } else {
            listener.onDenied(denied, requestCode);
        }
    }

    /**
     * 提示权限被拒绝，可去应用设置页开启；requestCode < 0 时不等待结果
     */
    public static void showDeniedTip(final Activity activity, String permissionName, final int requestCode) {
        // A finishing Activity cannot show the dialog, so the tip is skipped.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("未获得" + permissionName + "权限，请在设置中开启")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        // A non-negative code lets onActivityResult re-check the permission after
                        // the user returns from settings.
                        if (requestCode >= 0) {
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                })
                .create()
                .show();
    }
}
