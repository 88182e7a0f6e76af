/* Stand-in for the unserved Baidu OCR SDK (obfuscated a_2 = com.baidu.ocr.sdk.OCR). The OCR service is
   not rebuilt: initialising the access token always reports an error. */
package b.a.c.a;

import android.content.Context;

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
}
