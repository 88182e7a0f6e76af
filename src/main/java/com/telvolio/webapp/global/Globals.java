/*
 * These are plain static fields and nothing here clears them, so a second request made before an
 * answer overwrites the first value.
 */
package com.telvolio.webapp.global;

/**
 * Values MainActivityHook keeps between a permission request and its answer.
 */
public class Globals {

    public static String hongbaoCopyright;
    public static String pendingCutImage;
    public static Object pendingShareItem;
}
