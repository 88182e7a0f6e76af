/*
 * Finds QR code text either through the scanner screen or in an image. Both paths end by starting
 * ScannerActivity for REQUEST_SCAN with the shared scan callback. An image can come from a URL, a
 * file path, a data URI or a content Uri. On a new background thread it is read into bytes,
 * downsampled and decoded with ZXing, and the answer is then posted back to the main thread. When
 * nothing is found, a toast appears and no activity starts.
 */
package com.telvolio.webapp.component.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.sdk.ScannerActivity;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.MainHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码：打开扫码界面，或识别一张图片中的二维码；结果都以请求码 1000（extra callback、data）回到 Activity
 */
public class QRCodeComponent {

    public static final int REQUEST_SCAN = 1000;

    /**
     * 打开扫码界面
     */
    public static void open(Activity activity, String url) {
        // Passing null data leaves out the data extra, so ScannerActivity gets only the callback.
        activity.startActivityForResult(scanIntent(activity, null), REQUEST_SCAN);
    }

    /**
     * 识别图片中的二维码
     *
     * @param image 图片网址、本地路径或 data:image/...;base64 文本
     */
    public static void image(final Activity activity, final String image, String url) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        // Network and file reads run off the main thread. Any read or decode failure leaves bitmap
        // null, which decode turns into null and answer turns into a toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decodeBytes(readImage(image));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                answer(activity, decode(bitmap));
            }
        }).start();
    }

    /**
     * 识别相册中选取的图片
     */
    public static void image(final Activity activity, final Uri uri, String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // An unreadable uri throws here and ends in the same not-recognised toast;
                    // readAll closes the stream.
                    InputStream in = activity.getContentResolver().openInputStream(uri);
                    bitmap = decodeBytes(readAll(in));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                answer(activity, decode(bitmap));
            }
        }).start();
    }

    /**
     * zxing 识别，失败返回 null
     */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Pixels are copied as ARGB ints for RGBLuminanceSource, so a 1600x1200 bitmap needs
        // 1,920,000 ints. decodeBytes keeps the longer side at 1600 or less.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER favours accuracy over speed, and UTF-8 is assumed for text with no declared
        // charset. Any not-found, checksum or format failure is caught and returns null.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }

    private static void answer(final Activity activity, final String text) {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread; null text means no code was found or the image could
                // not be read.
                if (text == null) {
                    AppUtils.showToast(activity, "未识别到二维码");
                    return;
                }
                activity.startActivityForResult(scanIntent(activity, text), REQUEST_SCAN);
            }
        });
    }

    private static Intent scanIntent(Activity activity, String data) {
        Intent intent = new Intent(activity, ScannerActivity.class);
        // The callback comes from shared GlobalState, so the page that set it last receives the
        // result.
        intent.putExtra("callback", GlobalState.scanCallback);
        if (data != null) {
            intent.putExtra("data", data);
        }
        return intent;
    }

    private static byte[] readImage(String image) throws Exception {
        if (image.startsWith("data:")) {
            // Everything after the first comma is decoded as Base64. With no comma, indexOf gives
            // -1 and substring(0) decodes the whole string.
            return Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
        }
        if (image.startsWith("http://") || image.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(image).openConnection();
            try {
                return readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
        String path = image.startsWith("file://") ? Uri.parse(image).getPath() : image;
        return readAll(new java.io.FileInputStream(path));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails, so callers never close it themselves.
            in.close();
        }
    }

    /** 大图按 2 的幂缩小到边长不超过 1600 */
    private static Bitmap decodeBytes(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sample = 1;
        // Doubles the sample until the longer side fits. For 4000x3000, 4000/2=2000 is still too
        // large and 4000/4=1000 fits, so sample is 4 and the output is about 1000x750. For bytes
        // that are not an image the bounds are -1, the loop never runs and the second decode
        // returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1600) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
