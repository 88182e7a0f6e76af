/*
 * Sends a single GET to an ad click tracking URL. It uses the WebView's default user agent and
 * does not read the reply. All reporters share one static client, and the call is queued on that
 * client's own threads, so report returns at once.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 广告点击上报：在后台线程请求一次监测地址
 */
public class ClickReporter {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;

    public ClickReporter(Context context) {
        // Stores the application context rather than the passed one, so a pending call never keeps
        // an Activity reachable.
        this.context = context.getApplicationContext();
    }

    public void report(String url) {
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", WebSettings.getDefaultUserAgent(context))
                    .get()
                    .build();
        } catch (IllegalArgumentException e) {
            // OkHttp rejects a malformed or non-http(s) URL while the request is built, so that
            // input is logged and dropped without any network call.
            LogUtils.error("bad click url: " + url);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.error("click report failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, and closing the response releases its connection back to
                // the shared client.
                response.close();
            }
        });
    }
}
