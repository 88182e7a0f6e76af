/*
 * Each start command spawns a worker thread that deletes everything under getCacheDir depth-first.
 * When the pass is done, the thread stops the service using that command's start id.
 */
package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

/**
 * Empties the app's internal cache directory (WebView and image caches) on a background thread,
 * then stops itself. The external cache, which holds the ad file and downloads, is kept.
 */
public class CacheClearService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the directory's contents are removed; the cache directory itself stays.
                File[] files = getCacheDir().listFiles();
                if (files != null) {
                    for (File file : files) {
                        delete(file);
                    }
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so
                // overlapping starts each finish their own pass before the service ends.
                stopSelf(startId);
            }
        }).start();
        // NOT_STICKY means the service is not restarted if the process dies in the middle of a
        // clear.
        return START_NOT_STICKY;
    }

    /**
     * Children are deleted first, since File.delete fails on a non-empty directory. A failed
     * delete is ignored and the rest carry on.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
