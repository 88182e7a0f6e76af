/*
 * Gson model of a third-party splash ad, with getters only. The delay is kept as text, so the
 * reader has to parse it, and cli_call may be null when the JSON lacks it.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * A third-party splash ad (the "datas" of an ad answer of type 2): image URL, link, delay and
 * the click-tracking URLs.
 */
public class Threeparty {
    private String ad_url;
    private String ad_pic;
    private String ad_delay_time;   // ms, as text
    private List<String> cli_call;

    public String getAd_url() {
        return ad_url;
    }

    public String getAd_pic() {
        return ad_pic;
    }

    public String getAd_delay_time() {
        return ad_delay_time;
    }

    public List<String> getCli_call() {
        return cli_call;
    }
}
