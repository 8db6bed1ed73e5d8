package com.raltazo.intell.auriclibrary.common.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Open activities in order, the top one last. The app's lifecycle callbacks keep it up to date.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private List<Activity> activities = new ArrayList<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    /**
     * Adds the activity, or moves it to the top when it is already held.
     */
    public void addActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every held activity not already finishing and forgets them all.
     */
    public void delAllActivity() {
        List<Activity> open = new ArrayList<Activity>(activities);
        activities.clear();
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
