/*
 * Holds run-time values as plain static fields shared across the app. Nothing here is saved, so
 * every value resets when the process restarts. Most fields start null or false, so readers must
 * handle an unset value.
 */
package com.telvolio.webapp.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Run-time values shared between screens, the JS bridge and the services.
 */
public class GlobalState {

    // paths
    public static String cacheDirPath;
    public static String downloadDir;
    // offline tab pages: tab url -> path under assets/
    public static Map<String, String> assetPaths = new HashMap<>();

    // footer link (copyright) and the page of function code 13
    public static String copyrightText;
    public static String copyrightUrl;
    public static String webTitle;
    public static String webUrl;

    // splash
    public static boolean splashDismissed;
    /**
     * Separate flags, both false until set.
     */
    public static boolean pageLoaded;

    // daily open counter sent to the page
    public static boolean appNumberReported;

    // QR scan: 0 = started by JS (answer scanCallback), 1 = started from a menu
    public static int scanType = 1;
    public static String scanCallback;

    // JS callbacks
    public static String netChangeCallback = "";
    /**
     * These start null, while netChangeCallback starts as an empty string, so an unset callback
     * takes two different forms across these fields.
     */
    public static String pushCallback;
    public static String pendingCallback;
    public static String resultCallback;
    public static String contactPickCallback;
    public static String contactReadCallback;
    public static String contactAddJson;
    public static String contactAddCallback;
    public static String screenshotCallback;

    // the video player is open for this url
    public static String videoUrl;
    // status-bar colour last set by JS
    public static String stateBarColor;
}
