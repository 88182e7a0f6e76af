/* Stand-in for the unserved ShareInstall SDK (install attribution; obfuscated class a_2 = ShareInstall).
   The attribution service is not rebuilt: this answers only with data it can really know, the query
   parameters of the link that opened the app, as a JSON object text ("{}" when there are none). */
package com.sh.sdk.shareinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sh.sdk.shareinstall.f.b_2;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private Context context;

    public static a_2 f() {
        return INSTANCE;
    }

    /** init */
    public void a(Context context) {
        this.context = context.getApplicationContext();
    }

    /** fetch the install data from the attribution server: there is none to fetch */
    public void e() {
    }

    /** install / wake-up parameters of the intent that started the app */
    public void a(Intent intent, b_2 listener) {
        JSONObject json = new JSONObject();
        Uri data = intent == null ? null : intent.getData();
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                try {
                    json.put(name, data.getQueryParameter(name));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        listener.a(json.toString());
    }
}
