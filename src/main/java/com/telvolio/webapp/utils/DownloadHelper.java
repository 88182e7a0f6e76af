/*
 * Saves a page's base64 data URL as a new file in a given directory, with no result returned to
 * the caller. save reads the MIME type between "data:" and the first semicolon to choose a file
 * extension, then decodes everything after the first comma.
 */
package com.telvolio.webapp.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存页面 Blob 数据（data:<mime>;base64,...）到目录
 */
public class DownloadHelper {

    public static void download(final String dir, final String data) {
        // Each call starts its own thread, so download returns immediately and failures only
        // appear in the printed stack trace.
        new Thread(new Runnable() {
            @Override
            public void run() {
                save(dir, data);
            }
        }).start();
    }

    private static void save(String dir, String data) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(data)) {
            return;
        }
        String ext = null;
        int colon = data.indexOf(':');
        int semicolon = data.indexOf(';');
        // For "data:image/png;base64,AAA" the colon is at 4 and the semicolon at 14, so
        // "image/png" maps to png. Without the data: prefix, or with a semicolon before the colon,
        // ext stays null and the file has no extension.
        if (data.startsWith("data:") && semicolon > colon) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(data.substring(colon + 1, semicolon));
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        // Names take the form blob_<millis>.png; two saves in the same millisecond with the same
        // extension target the same file.
        File file = new File(folder, "blob_" + System.currentTimeMillis() + (TextUtils.isEmpty(ext) ? "" : "." + ext));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // With no comma, indexOf returns -1 and the whole string is decoded. Invalid base64
            // throws inside the try after the file was opened, so an empty file remains.
            out.write(Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
