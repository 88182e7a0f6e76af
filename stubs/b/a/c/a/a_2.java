/* Stand-in for the unserved Baidu OCR SDK (obfuscated a_2 = com.baidu.ocr.sdk.OCR). The OCR cloud service is
   not rebuilt: initialising the access token and every recognition report an error through the listener,
   which names the recognition asked for. */
package b.a.c.a;

import android.content.Context;

import java.io.File;

public class a_2 {
    private static a_2 instance;

    /** OCR.getInstance(Context) */
    public static synchronized a_2 b(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** initAccessTokenWithAkSk(listener, context, ak, sk) */
    public void a(b_2<b.a.c.a.d.a_2> listener, Context context, String ak, String sk) {
        listener.a(new b.a.c.a.c.a_2("Baidu OCR service is not available"));
    }

    /** side: "front" or "back"; the result is the service's JSON answer */
    public void recognizeIDCard(String side, File image, b_2<String> listener) {
        unavailable("idcard " + side, listener);
    }

    public void recognizeGeneralBasic(File image, b_2<String> listener) {
        unavailable("general_basic", listener);
    }

    public void recognizeBankCard(File image, b_2<String> listener) {
        unavailable("bankcard", listener);
    }

    public void recognizeVehicleLicense(File image, b_2<String> listener) {
        unavailable("vehicle_license", listener);
    }

    public void recognizeDrivingLicense(File image, b_2<String> listener) {
        unavailable("driving_license", listener);
    }

    public void recognizeLicensePlate(File image, b_2<String> listener) {
        unavailable("license_plate", listener);
    }

    public void recognizeBusinessLicense(File image, b_2<String> listener) {
        unavailable("business_license", listener);
    }

    public void recognizeReceipt(File image, b_2<String> listener) {
        unavailable("receipt", listener);
    }

    private static void unavailable(String request, b_2<String> listener) {
        listener.a(new b.a.c.a.c.a_2("Baidu OCR " + request + ": service not available"));
    }
}
