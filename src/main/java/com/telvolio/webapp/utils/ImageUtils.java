/*
 * Decodes images downsampled to at most 1920 pixels on the long side, and re-encodes them as JPEG
 * files in the cache directory. It also asks the media scanner to index saved files. compressImage
 * relies on decodeImageFile for the downscaling and returns the original file whenever decoding or
 * writing fails.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩、解码与相册刷新
 */
public class ImageUtils {

    private static final int MAX_SIDE = 1920;

    /**
     * 把图片缩到长边不超过 1920 像素并以 quality 压缩成 JPEG，存入缓存目录；失败时返回原文件
     */
    public static File compressImage(Context context, int quality, String path) {
        Bitmap bitmap = decodeImageFile(path);
        if (bitmap == null) {
            return new File(path);
        }
        File out = new File(CacheDirUtils.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(out);
            // Quality is clamped to 0..100, the range Bitmap.compress accepts, so 150 becomes 100
            // and -5 becomes 0.
            bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), os);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return new File(path);
        } finally {
            // Runs after compress has already written its output, so the bitmap's pixel memory is
            // freed on every path.
            bitmap.recycle();
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解码图片文件，长边缩到 1920 像素以内；无法解码时返回 null
     */
    public static Bitmap decodeImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the long side fits. For 4000x3000 the long side goes 4000,
        // 2000, 1000, so sample is 4 and the result is about 1000x750. An unreadable file leaves
        // the sizes at -1, so the loop is skipped and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 通知系统相册刷新该文件
     */
    public static void notifyGallery(Context context, String path) {
        // Passes no MIME type and no completion callback, so the scan runs in the background with
        // no result reported.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static void scanFile(Context context, File file) {
        notifyGallery(context, file.getAbsolutePath());
    }
}
