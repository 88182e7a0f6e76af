/*
 * Decides where the app keeps temporary and saved files, and turns picked content Uris into local
 * file paths. getPathFromUri tries a file Uri's own path, then a path worked out from a document
 * id, then the media store's _data column. When none of these names an existing file, it copies
 * the stream into getCacheDir.
 */
package com.telvolio.webapp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telvolio.webapp.common.GlobalState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 缓存目录与文件路径
 */
public class CacheDirUtils {

    /**
     * 应用缓存目录（GlobalState.cacheDirPath，未设置时为进程的临时目录）
     */
    public static File getCacheDir() {
        String path = GlobalState.cacheDirPath;
        if (TextUtils.isEmpty(path)) {
            path = System.getProperty("java.io.tmpdir");
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 相册目录：Pictures/，不可写时用缓存目录
     */
    public static File getPictureDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs runs only when the folder is missing, and canWrite is checked last. Without
        // storage access, the cache folder is used instead.
        if ((dir.exists() || dir.mkdirs()) && dir.canWrite()) {
            return dir;
        }
        return getCacheDir();
    }

    /**
     * 为 data:image/xxx;base64,... 图片在相册目录中新建文件名
     */
    public static File createImageFile(String dataUri) {
        String ext = "png";
        // 11 is the length of "data:image/", so ext is the text between that prefix and the first
        // semicolon. "data:image/jpeg;base64,..." gives "jpg", and anything that cannot be parsed
        // keeps "png".
        int start = dataUri.indexOf("data:image/");
        int end = dataUri.indexOf(";");
        if (start >= 0 && end > start + 11) {
            ext = dataUri.substring(start + 11, end);
            if ("jpeg".equals(ext)) {
                ext = "jpg";
            }
        }
        return new File(getPictureDir(), "IMG_" + System.currentTimeMillis() + "." + ext);
    }

    /**
     * Uri 对应的本地路径；无法直接得到路径的内容先复制到缓存目录；失败返回 null
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String path = null;
        try {
            // Document ids look like "primary:DCIM/a.jpg" or "image:42". The first part picks the
            // storage root or the media table, and the second part is a relative path or a row id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] parts = docId.split(":");
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    if ("primary".equalsIgnoreCase(parts[0]) && parts.length > 1) {
                        path = Environment.getExternalStorageDirectory() + "/" + parts[1];
                    }
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && parts.length > 1) {
                    Uri table;
                    if ("image".equals(parts[0])) {
                        table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(parts[0])) {
                        table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    path = queryData(context, table, "_id=?", new String[]{parts[1]});
                }
            } else {
                // Plain content Uris are queried for _data directly. Document Uris from other
                // providers leave path null and go to the copy.
                path = queryData(context, uri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A path is returned only if a file exists there, because _data can be missing or
        // unusable. Otherwise the content is copied, so callers get a readable path or null.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Gives the first row's _data value, or null when the query fails or finds nothing. The cursor
     * is closed in every case.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        // The Uri's extension is kept when it has one, so checks by name such as
        // AppUtils.isMediaFile still work on the copy, for example pick_<millis>.jpg.
        String ext = AppUtils.getFileExtension(name);
        File out = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + (ext.isEmpty() ? "" : "." + ext));
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, and that gives null before any file is opened for
            // writing.
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
