/*
 * Schedules a task on a private Timer and, when the delay ends, posts it to the main thread
 * through MainHandler; cancel drops it if the delay has not yet run out.
 */
package com.telvolio.webapp.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏广告的延时任务，可取消
 */
public class AdTask {

    private final Timer timer = new Timer();

    public AdTask(final Runnable task, long delayMillis) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainHandler.get().post(task);
            }
        }, delayMillis);
    }

    public void cancel() {
        timer.cancel();
    }
}
