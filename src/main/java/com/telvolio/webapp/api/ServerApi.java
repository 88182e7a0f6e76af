package com.telvolio.webapp.api;

import com.google.gson.JsonObject;
import com.telvolio.webapp.modes.IpBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The app's server (base URL = AppConfig.serverUrl; the calls take the absolute URLs of the settings).
 */
public interface ServerApi {

    /**
     * Hosts of the ad filter newer than version vno ("0" = none stored yet).
     */
    @GET
    Call<IpBean> getFilterIps(@Url String url, @Query("vno") String vno);

    /**
     * The splash ad: {"code":1,"type":1,"datas":{..AdveMode.Data..}} for an own ad,
     * {"code":1,"type":2,"datas":{..Threeparty..}} for a third-party ad, code 0 for none.
     */
    @GET
    Call<JsonObject> getAdve(@Url String url);
}
