/* Stand-in for the unserved ShareInstall SDK (install attribution).
   The attribution service is not rebuilt: this answers only with data it can really know, the query
   parameters of the link that opened the app, as a JSON object text ("{}" when there are none). */
package com.sh.sdk.shareinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sh.sdk.shareinstall.listener.AppGetInfoListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInstall {
    private static final ShareInstall INSTANCE = new ShareInstall();
    private Context context;

    public static ShareInstall getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** fetch the install data from the attribution server: there is none to fetch */
    public void fetchInstallData() {
    }

    /** install / wake-up parameters of the intent that started the app */
    public void getInfo(Intent intent, AppGetInfoListener listener) {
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
        listener.onGetInfoFinish(json.toString());
    }
}
