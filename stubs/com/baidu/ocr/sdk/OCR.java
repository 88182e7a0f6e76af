/* Stand-in for the unserved Baidu OCR SDK (OCR). The OCR cloud service is
   not rebuilt: initialising the access token and every recognition report an error through the listener,
   which names the recognition asked for. */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

import java.io.File;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * Every call here fails at once and never reaches the server, so onResult is never called; the
     * Baidu SDK answers onResult with a token when its server grants one, and the recognize calls
     * then return the service's JSON.
     */
    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        listener.onError(new OCRError("Baidu OCR service is not available"));
    }

    /** side: "front" or "back"; the result is the service's JSON answer */
    public void recognizeIDCard(String side, File image, OnResultListener<String> listener) {
        unavailable("idcard " + side, listener);
    }

    public void recognizeGeneralBasic(File image, OnResultListener<String> listener) {
        unavailable("general_basic", listener);
    }

    public void recognizeBankCard(File image, OnResultListener<String> listener) {
        unavailable("bankcard", listener);
    }

    public void recognizeVehicleLicense(File image, OnResultListener<String> listener) {
        unavailable("vehicle_license", listener);
    }

    public void recognizeDrivingLicense(File image, OnResultListener<String> listener) {
        unavailable("driving_license", listener);
    }

    public void recognizeLicensePlate(File image, OnResultListener<String> listener) {
        unavailable("license_plate", listener);
    }

    public void recognizeBusinessLicense(File image, OnResultListener<String> listener) {
        unavailable("business_license", listener);
    }

    public void recognizeReceipt(File image, OnResultListener<String> listener) {
        unavailable("receipt", listener);
    }

    private static void unavailable(String request, OnResultListener<String> listener) {
        listener.onError(new OCRError("Baidu OCR " + request + ": service not available"));
    }
}
