/*
 * Requests the first tab page once in the background and discards the body, so the response lands
 * in an OkHttp disk cache under the external cache directory. Without storage permission, load
 * asks for it and returns; the caller then calls retry, which reruns load with the stored URL.
 * Each load cancels the previous call, so only one is in flight, and release also drops the
 * Activity.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 首页预加载：把首个标签页请求一次存入外部缓存目录的 HTTP 缓存。需要存储权限：
 * 未授权时申请（权限请求 120；不自动打开设置页），授权后由 retry() 再加载
 */
public class PageLoader {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of cache.
     */
    private static final long CACHE_SIZE = 10L * 1024 * 1024;

    private final Context context;
    /**
     * Kept only for the permission request; everything else uses the application context.
     */
    private Activity activity;
    private OkHttpClient client;
    private Call call;
    private String url;

    public PageLoader(Context context) {
        this.context = context.getApplicationContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public void load(String url) {
        // Stored before any check so retry can repeat a load that stopped for permission.
        this.url = url;
        // The "http" prefix also admits https URLs.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (activity != null && !activity.isFinishing()) {
                // 120 is the permission request code; 1200 is the settings code, unused here
                // because openSettings is false.
                PermissionUtils.checkStoragePermission(activity, false, 120, 1200);
            }
            return;
        }
        File cacheRoot = context.getExternalCacheDir();
        if (cacheRoot == null) {
            return;
        }
        if (client == null) {
            client = new OkHttpClient.Builder().cache(new Cache(new File(cacheRoot, "page_cache"), CACHE_SIZE)).build();
        }
        cancel();
        try {
            // Request.Builder.url throws IllegalArgumentException for a URL OkHttp cannot parse.
            call = client.newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            LogUtils.error("bad page url: " + url);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d("page preload failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 读完响应体，才会写入缓存
                response.body().string();
                response.close();
            }
        });
    }

    public void retry() {
        load(url);
    }

    public void release() {
        activity = null;
        cancel();
    }

    private void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
