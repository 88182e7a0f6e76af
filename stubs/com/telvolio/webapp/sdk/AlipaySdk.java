/* Stand-in for the unserved Alipay SDK (com.alipay.sdk.app.PayTask / AuthTask): payment and sign-in are not
 * rebuilt. payV2() answers resultStatus "4000" (order payment failed) unless a test's own call of
 * setNextResultStatus() sets another answer; authV2() always answers "4000". */
package com.telvolio.webapp.sdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class AlipaySdk {

    private static String nextResultStatus = "4000";

    private AlipaySdk() {
    }

    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * This returns at once with no payment screen and ignores orderInfo, while Alipay's
     * PayTask.payV2 blocks until the user finishes paying.
     */
    public static Map<String, String> payV2(Activity activity, String orderInfo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", nextResultStatus);
        result.put("result", "");
        result.put("memo", "Alipay SDK is not available");
        return result;
    }

    public static Map<String, String> authV2(Activity activity, String authInfo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "Alipay SDK is not available");
        return result;
    }
}
