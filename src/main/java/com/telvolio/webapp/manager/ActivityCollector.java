/*
 * Keeps a singleton list of open activities, and every method synchronizes on that one instance.
 * finishAll asks each listed activity to finish and empties the list right away, without waiting
 * for each activity to remove itself.
 */
package com.telvolio.webapp.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens now open (BaseActivity adds itself on create and removes itself on destroy).
 */
public class ActivityCollector {

    private static final ActivityCollector INSTANCE = new ActivityCollector();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityCollector getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // A duplicate add is ignored, so an activity appears in the list at most once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized int getActivityCount() {
        return activities.size();
    }

    public synchronized void finishAll() {
        // Loops over a copy, so the list can change while the loop runs.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
