/*
 * Shares one Handler bound to the main looper, so everything posted through get runs on the UI
 * thread.
 */
package com.telvolio.webapp.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler 单例
 */
public class MainHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static Handler get() {
        return HANDLER;
    }
}
