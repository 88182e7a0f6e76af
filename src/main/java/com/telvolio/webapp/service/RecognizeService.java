/*
 * Thin wrappers over the Baidu OCR SDK: each method sends one image file to one recognizer and
 * delivers the outcome as a single JSON string through ResultListener. Success passes the SDK's
 * text on unchanged, while errors are rewrapped. The listener therefore has one callback for both
 * outcomes and has to look for error_msg to tell them apart. The SDK instance is always looked up
 * from the application context.
 */
package com.telvolio.webapp.service;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;

/**
 * Text recognition of a photo (ID cards and the other OCR kinds of requests 107-124, as BaiduAIComponent
 * starts them) through the Baidu OCR SDK; the SDK's JSON answer, or its error as {"error_msg":...}, goes to
 * the listener.
 */
public class RecognizeService {

    /**
     * Receives success JSON and error JSON alike through this one method.
     */
    public interface ResultListener {
        void onResult(String json);
    }

    /** side: "front" or "back" */
    public static void recognizeIdCard(Activity activity, String side, String imagePath, ResultListener listener) {
        // The path is not checked here; new File does not fail for a missing file, and side is
        // passed on exactly as given.
        ocr(activity).recognizeIDCard(side, new File(imagePath), answer(listener));
    }

    /** general */
    public static void recognizeGeneralBasic(Activity activity, String imagePath, ResultListener listener) {
        ocr(activity).recognizeGeneralBasic(new File(imagePath), answer(listener));
    }

    /** bankCard */
    public static void recognizeBankCard(Activity activity, String imagePath, ResultListener listener) {
        ocr(activity).recognizeBankCard(new File(imagePath), answer(listener));
    }

    /** vehicleLicense */
    public static void recognizeVehicleLicense(Activity activity, String imagePath, ResultListener listener) {
        ocr(activity).recognizeVehicleLicense(new File(imagePath), answer(listener));
    }

    /** drivingLicense */
    public static void recognizeDrivingLicense(Activity activity, String imagePath, ResultListener listener) {
        ocr(activity).recognizeDrivingLicense(new File(imagePath), answer(listener));
    }

    /** licensePlate */
    public static void recognizeLicensePlate(Activity activity, String imagePath, ResultListener listener) {
        ocr(activity).recognizeLicensePlate(new File(imagePath), answer(listener));
    }

    /** businessLicense */
    public static void recognizeBusinessLicense(Activity activity, String imagePath, ResultListener listener) {
        ocr(activity).recognizeBusinessLicense(new File(imagePath), answer(listener));
    }

    /** receipt */
    public static void recognizeReceipt(Activity activity, String imagePath, ResultListener listener) {
        ocr(activity).recognizeReceipt(new File(imagePath), answer(listener));
    }

    private static OCR ocr(Activity activity) {
        // Passing the application context means the SDK is never handed the activity itself.
        return OCR.getInstance(activity.getApplicationContext());
    }

    /**
     * Adapts the SDK's two-method listener to the one-method ResultListener. A null listener makes
     * either path throw NullPointerException.
     */
    private static OnResultListener<String> answer(final ResultListener listener) {
        return new OnResultListener<String>() {
            @Override
            public void onResult(String json) {
                listener.onResult(json);
            }

            @Override
            public void onError(OCRError error) {
                // For example, an error with message "x" reaches the listener as
                // {"error_msg":"x"}. A null message yields {}, because put with a null value
                // removes the key.
                JSONObject json = new JSONObject();
                try {
                    json.put("error_msg", error.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent even when the put failed, so the listener is always answered.
                listener.onResult(json.toString());
            }
        };
    }
}
