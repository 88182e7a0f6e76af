/*
 * Opens the OCR camera activity for a supported recognition type, passing an output file path, the
 * type and the page callback as extras. The request code is chosen by type so that the result can
 * be told apart when it returns. A null or unsupported type only shows a toast.
 */
package com.telvolio.webapp.component.ai;

import android.app.Activity;
import android.content.Intent;

import com.telvolio.webapp.sdk.OcrCameraActivity;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.FileUtils;
import com.telvolio.webapp.utils.MainHandler;

/**
 * 百度 AI 文字识别：按识别类型打开 OCR 相机，结果请求码由 MainActivityHook 识别
 */
public class BaiduAIComponent {

    /**
     * @param type     识别类型：IDCardFront、IDCardBack、general、bankCard、vehicleLicense、drivingLicense、
     *                 licensePlate、businessLicense、receipt
     * @param callback 识别完成后回调的 JS 方法
     */
    public static void setAIdata(final Activity activity, String type, String callback) {
        final int requestCode = requestCode(type);
        if (requestCode < 0) {
            AppUtils.showToast(activity, "不支持的识别类型");
            return;
        }
        final Intent intent = new Intent(activity, OcrCameraActivity.class);
        intent.putExtra("outputFilePath", FileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
        intent.putExtra("contentType", type);
        intent.putExtra("callback", callback);
        // The launch is posted to the main-thread handler, so it happens on the main thread
        // whichever thread calls setAIdata.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    private static int requestCode(String type) {
        if (type == null) {
            return -1;
        }
        switch (type) {
            // Both ID card sides share one request code; the contentType extra tells them apart.
            case "IDCardFront":
            case "IDCardBack":
                return 102;
            case "general":
                return 107;
            case "bankCard":
                return 111;
            case "vehicleLicense":
                return 120;
            case "drivingLicense":
                return 121;
            case "licensePlate":
                return 122;
            case "businessLicense":
                return 123;
            case "receipt":
                return 124;
            // -1 marks an unknown type, and setAIdata stops on any negative value.
            default:
                return -1;
        }
    }
}
