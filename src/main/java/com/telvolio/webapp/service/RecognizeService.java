package com.telvolio.webapp.service;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text recognition of a photo (ID cards and the other OCR kinds of requests 107-124) through the
 * Baidu OCR SDK. That SDK is not available in this build (its stand-in never issues an access
 * token), so every call answers the page with an error result.
 */
public class RecognizeService {

    public interface ResultListener {
        void onResult(String json);
    }

    /** side: "front" or "back" */
    public static void recognizeIdCard(Activity activity, String side, String imagePath, ResultListener listener) {
        unavailable(listener);
    }

    public static void recognizeForRequest107(Activity activity, String imagePath, ResultListener listener) {
        unavailable(listener);
    }

    public static void recognizeForRequest111(Activity activity, String imagePath, ResultListener listener) {
        unavailable(listener);
    }

    public static void recognizeForRequest120(Activity activity, String imagePath, ResultListener listener) {
        unavailable(listener);
    }

    public static void recognizeForRequest121(Activity activity, String imagePath, ResultListener listener) {
        unavailable(listener);
    }

    public static void recognizeForRequest122(Activity activity, String imagePath, ResultListener listener) {
        unavailable(listener);
    }

    public static void recognizeForRequest123(Activity activity, String imagePath, ResultListener listener) {
        unavailable(listener);
    }

    public static void recognizeForRequest124(Activity activity, String imagePath, ResultListener listener) {
        unavailable(listener);
    }

    private static void unavailable(ResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("error_msg", "OCR service not available");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onResult(json.toString());
    }
}
