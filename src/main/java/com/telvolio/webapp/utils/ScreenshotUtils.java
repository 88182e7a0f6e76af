/*
 * Watches the external image store for a new screenshot, meaning the newest image when its path
 * contains "screenshot" and it was added within the last ten seconds. Its path goes to the
 * JavaScript callback named in GlobalState.screenshotCallback, or to the system share when that
 * name is empty. register returns the observer, which the caller must keep and hand to unregister.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.helper.ShareHelper;

import java.util.Locale;

/**
 * 截屏监听：媒体库出现新的截屏图片时，把路径回调给页面（页面没给回调时用系统分享打开它）
 */
public class ScreenshotUtils {

    private static final long MAX_AGE_SECONDS = 10;

    public static ContentObserver register(final Activity activity) {
        ContentObserver observer = new ContentObserver(MainHandler.get()) {
            // onChange can fire several times for one image; remembering the last path keeps one
            // screenshot from being delivered twice.
            private String lastPath;

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                String path = findNewScreenshot(activity.getContentResolver());
                if (path != null && !path.equals(lastPath) && !activity.isFinishing()) {
                    lastPath = path;
                    if (TextUtils.isEmpty(GlobalState.screenshotCallback))
                        ShareHelper.systemShareImage(activity, path);
                    else
                        JavaScriptUtils.postJsInWebView(activity, ((MainActivity) activity).getWebFragment().getBrowser(),
                                JavaScriptUtils.geneciCallbackFunction(GlobalState.screenshotCallback, path));
                }
            }
        };
        // true also reports changes under child URIs of the images table.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, observer);
        return observer;
    }

    public static void unregister(ContentResolver resolver, ContentObserver observer) {
        resolver.unregisterContentObserver(observer);
    }

    /**
     * 最新一张图片若是刚生成的截屏，返回其路径
     */
    private static String findNewScreenshot(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            // DATE_ADDED is in seconds, so the clock is converted to seconds too; added 1000 and
            // now 1008 gives 8 and is accepted, while now 1012 gives 12 and is rejected.
            long now = System.currentTimeMillis() / 1000;
            // The case-insensitive check matches both "Screenshot" and "screenshots".
            if (path != null && path.toLowerCase(Locale.US).contains("screenshot") && now - added <= MAX_AGE_SECONDS) {
                return path;
            }
        } catch (Exception e) {
            // Query failures, such as a missing read permission, are logged and give null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
