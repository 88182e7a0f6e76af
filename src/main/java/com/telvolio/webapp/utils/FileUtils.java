/*
 * Returns the same pic.jpg path in the app-private files directory on every call.
 */
package com.telvolio.webapp.utils;

import android.content.Context;

import java.io.File;

/**
 * 文字识别相机拍照的保存文件
 */
public class FileUtils {

    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
