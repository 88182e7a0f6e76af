/*
 * Reads the configured transition style and passes it with the activity to
 * ActivityTransition.applyTransition, except when a newly created screen is the first of its task.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.transition.ActivityTransition;

/**
 * 按配置的切换动画（AppConfig.transitionStyle）处理界面切换：
 * entering = true 时为刚创建的界面，false 时紧跟在 startActivity 之后
 */
public class ActivityHelper {

    public ActivityHelper(Activity activity, boolean entering) {
        int style = AppConfig.getInstance(activity).transitionStyle;
        // A task root has no earlier screen in its task to animate from, so it keeps the system
        // default.
        if (entering && activity.isTaskRoot()) {
            return;
        }
        new ActivityTransition().applyTransition(style, activity);
    }
}
