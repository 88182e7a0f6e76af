/*
 * Gson model of the app's own splash ad. It is Serializable so the whole object can be stored as
 * one pref string and compared with the next fetch. old_name is the only field with a setter:
 * DownloadAdveService fills it to carry the name of the file to delete.
 */
package com.telvolio.webapp.modes;

import java.io.Serializable;

/**
 * The app's own splash ad as the server describes it (Gson), stored under pref "advObject"
 * by JsonUtils.serialize.
 */
public class AdveMode implements Serializable {
    /**
     * Stored ads were written with this value, and changing it would make them fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null when the answer has no "datas" object, which is why DownloadAdveService checks for it
     * before parsing.
     */
    private Data datas;

    public Data getDatas() {
        return datas;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        private String ad_url;       // page opened on a tap
        private int is_video;        // 1 = video, else image
        private long ad_delay_time;  // ms the ad is shown
        private String ad_pic;       // URL of the image or video file
        private String ad_name;      // ad id; the image is saved as ad_name + ".png"
        private String old_name;     // file name of the previous ad, deleted before the download

        public String getAd_url() {
            return ad_url;
        }

        public int getIs_video() {
            return is_video;
        }

        public long getAd_delay_time() {
            return ad_delay_time;
        }

        public String getAd_pic() {
            return ad_pic;
        }

        public String getAd_name() {
            return ad_name;
        }

        public String getOld_name() {
            return old_name;
        }

        public void setOld_name(String old_name) {
            this.old_name = old_name;
        }
    }
}
