/*
 * Tracks live activities in a static list so all of them can be finished at once.
 */
package com.pelratro.lab.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理类,退出应用时结束所有Activity
 */
public class ActivityUtils {

    private static final List<Activity> sActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    public static void removeAllActivity() {
        // Iterates a copy so a removeActivity running during finish cannot disturb the loop.
        for (Activity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
        sActivities.clear();
    }
}
