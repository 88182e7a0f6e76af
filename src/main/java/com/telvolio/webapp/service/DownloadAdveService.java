/*
 * Makes one asynchronous Retrofit fetch of the ad answer and turns it into an EventBus message,
 * keeping two prefs in step. "advObject" holds the serialized last own ad, and "advName" holds the
 * path of its downloaded file. A missing body or a failed call only posts "adError". A no-ad
 * answer or a third-party ad also deletes the file and both prefs. For an own ad, needsDownload
 * compares it with the stored ad before the new one is saved, so those two steps must stay in that
 * order.
 */
package com.telvolio.webapp.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.Threeparty;
import com.telvolio.webapp.utils.JsonUtils;
import com.telvolio.webapp.utils.LogUtils;
import com.telvolio.webapp.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the splash ad description from the server (AppConfig.adUrl) and posts exactly one
 * event: "bslAd" (own ad, model AdveMode, value = 1 when its file must be (re)downloaded; the ad is
 * stored first under pref "advObject"), "threeAd" (model Threeparty) or "adError".
 */
public class DownloadAdveService {

    public static void start(Context context) {
        // The application context is captured, so the callback, which may run after the caller is
        // gone, holds no activity.
        final Context app = context.getApplicationContext();
        String url = AppConfig.getInstance(app).adUrl;
        MainApplication.getServerAPI().getAdve(url).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Retrofit returns a null body for non-2xx responses as well as for empty ones.
                JsonObject body = response.body();
                if (body == null) {
                    post("adError", 0, null);
                    return;
                }
                JsonElement code = body.get("code");
                JsonElement datas = body.get("datas");
                // For example, {"code":1,"datas":[]} fails here because datas is not an object,
                // and it is treated as no ad.
                if (code == null || code.getAsInt() != 1 || datas == null || !datas.isJsonObject()) {
                    // The server has no ad: forget the stored one.
                    deleteAdFile(app);
                    PrefsUtils.remove(app, "advObject");
                    post("adError", 0, null);
                    return;
                }
                Gson gson = new Gson();
                JsonElement type = body.get("type");
                // A missing type, or any type other than 2, is handled as the app's own ad.
                if (type != null && type.getAsInt() == 2) {
                    // A third-party ad replaces the own one: the launcher must not show the old one again.
                    deleteAdFile(app);
                    PrefsUtils.remove(app, "advObject");
                    post("threeAd", 0, gson.fromJson(datas, Threeparty.class));
                    return;
                }
                // The whole body is parsed, so its "datas" object lands in AdveMode.datas.
                AdveMode ad = gson.fromJson(body, AdveMode.class);
                // This must run before the put below, which overwrites the stored ad it compares
                // against, and it may set old_name on ad.
                int download = needsDownload(app, ad);
                try {
                    // The ad is saved before posting, so a subscriber reading "advObject" sees the
                    // new ad, including any old_name that needsDownload set.
                    PrefsUtils.put(app, "advObject", JsonUtils.serialize(ad));
                } catch (IOException e) {
                    e.printStackTrace();
                    // An ad that cannot be stored is not offered at all.
                    post("adError", 0, null);
                    return;
                }
                // value is 1 when the file must be downloaded, and 0 when the stored file can be
                // reused.
                post("bslAd", download, ad);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network and parse failures end up here, and the stored ad and file are left as
                // they are.
                LogUtils.log(t.toString());
                post("adError", 0, null);
            }
        });
    }

    /**
     * 1 when the ad differs from the stored one or its file is missing. For a changed ad the old
     * file is named in old_name (MainActivity.downloadAd deletes it) and "advName" is cleared, so
     * the old picture is not shown for the new ad.
     */
    private static int needsDownload(Context context, AdveMode ad) {
        AdveMode old = null;
        // An empty or unreadable stored string leaves old null, which counts as a changed ad.
        String stored = (String) PrefsUtils.get(context, "advObject", "");
        if (!TextUtils.isEmpty(stored)) {
            try {
                old = (AdveMode) JsonUtils.deserialize(stored);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String path = (String) PrefsUtils.get(context, "advName", "");
        // The ad counts as the same when ad_name, ad_pic and is_video all match, so a change to
        // ad_url or the delay alone does not force a download. ad.getDatas() is non-null here
        // because start only parses when datas is a JSON object.
        boolean same = old != null && old.getDatas() != null
                && TextUtils.equals(old.getDatas().getAd_name(), ad.getDatas().getAd_name())
                && TextUtils.equals(old.getDatas().getAd_pic(), ad.getDatas().getAd_pic())
                && old.getDatas().getIs_video() == ad.getDatas().getIs_video();
        if (same && TextUtils.isEmpty(ad.getDatas().getOld_name())) {
            // A second fetch of the changed ad (splash screen, then main screen) keeps the name of
            // the file still to delete.
            ad.getDatas().setOld_name(old.getDatas().getOld_name());
        }
        // For example, the same ad with advName pointing at an existing file returns 0. If that
        // file was deleted, the method falls through to 1 and keeps the path.
        if (same && !TextUtils.isEmpty(path) && new File(path).exists()) {
            return 0;
        }
        // Only the file name, not the full path, goes into old_name, and an old_name sent by the
        // server takes precedence.
        if (!same && !TextUtils.isEmpty(path)) {
            if (TextUtils.isEmpty(ad.getDatas().getOld_name())) {
                ad.getDatas().setOld_name(new File(path).getName());
            }
            PrefsUtils.remove(context, "advName");
        }
        return 1;
    }

    /**
     * Deletes the file and forgets its path; the pref is cleared even when the delete fails.
     */
    private static void deleteAdFile(Context context) {
        String path = (String) PrefsUtils.get(context, "advName", "");
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
            PrefsUtils.remove(context, "advName");
        }
    }

    /**
     * The message is built by hand, so only event, value and model are set, and mapData stays an
     * empty map.
     */
    private static void post(String event, int value, Object model) {
        EventBusMessage message = new EventBusMessage();
        message.event = event;
        message.value = value;
        message.setModel(model);
        EventBus.getDefault().post(message);
    }
}
