/*
 * Both public checks run one routine over a fixed permission list. That routine remembers in
 * PrefsUtils which permissions have been asked for, so that a permanent denial can be told apart
 * from a first request.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查：已授权返回 true；否则申请（结果回到 onRequestPermissionsResult 的 permCode），
 * 若用户已选择“不再询问”且 openSettings 为 true，则打开应用设置页（结果回到 onActivityResult 的 settingsCode）
 */
public class PermissionUtils {

    /**
     * The key for a permission is this prefix plus the permission name, holding "1" once it has
     * been requested.
     */
    private static final String PREF_ASKED = "permission_asked_";

    private static final String[] STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] UPLOAD = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean checkStoragePermission(Activity activity, boolean openSettings, int permCode, int settingsCode) {
        return check(activity, STORAGE, openSettings, permCode, settingsCode);
    }

    /**
     * 上传文件：相机与存储权限
     */
    public static boolean checkPermissions(Activity activity, int permCode, int settingsCode) {
        return check(activity, UPLOAD, true, permCode, settingsCode);
    }

    private static boolean check(Activity activity, String[] permissions, boolean openSettings, int permCode, int settingsCode) {
        List<String> missing = new ArrayList<>();
        boolean blocked = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // shouldShowRequestPermissionRationale is false both before the first request and
                // after "don't ask again", so only a permission already asked for and still
                // without rationale counts as blocked; for example, CAMERA marked "1" with
                // rationale false sets blocked.
                boolean asked = "1".equals(PrefsUtils.get(activity, PREF_ASKED + permission, ""));
                if (asked && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    blocked = true;
                }
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // One blocked permission sends the whole set to the settings page and none of them is
        // requested; with openSettings false the system request is still made.
        if (blocked && openSettings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, settingsCode);
            return false;
        }
        // Marked before requesting, so the next check can recognise a permanent denial.
        for (String permission : missing) {
            PrefsUtils.put(activity, PREF_ASKED + permission, "1");
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), permCode);
        return false;
    }
}
