/*
 * Does the same job as the platform listener for the X5 WebView: it turns download requests into
 * EventBus messages. When AppConfig.downloadEnabled is off, it shows a toast and stops; an empty
 * URL is ignored. Blob URLs go out as a "blob" message, and any other URL as a "download_file"
 * message.
 */
package com.telvolio.webapp.browser.download;

import android.content.Context;
import android.text.TextUtils;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.AppUtils;
import com.tencent.smtt.sdk.DownloadListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class X5DownloadListener implements DownloadListener {

    /**
     * The context is used only to read AppConfig and to show the toast.
     */
    private Context context;

    public X5DownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        // The downloadEnabled check comes before the URL check, so an empty URL still shows the
        // toast when downloads are off.
        if (!AppConfig.getInstance(context).downloadEnabled) {
            AppUtils.showToast(context, "没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(url))
            return;
        // blob URLs go out separately with event "blob" and the raw URL.
        if (url.startsWith("blob")) {
            EventBusMessage message = new EventBusMessage();
            message.event = "blob";
            Map<String, String> map = new HashMap<>();
            map.put("url", url);
            map.put("callback", "");
            message.setMapData(map);
            EventBus.getDefault().post(message);
            return;
        }

        EventBusMessage message = EventBusMessage.Factory.factory("download_file");
        Map<String, String> map = new HashMap<>();
        map.put("data", "[\"" + url + "\"]");
        map.put("callback", "");
        map.put("type", "1");
        map.put("selectOpen", "0");
        message.setMapData(map);
        EventBus.getDefault().post(message);


    }
}
