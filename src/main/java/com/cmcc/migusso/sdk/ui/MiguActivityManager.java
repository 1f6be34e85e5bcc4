package com.cmcc.migusso.sdk.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 咪咕界面栈
 */
public class MiguActivityManager {
    private static MiguActivityManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized MiguActivityManager getInstance() {
        if (instance == null) {
            instance = new MiguActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** 关闭最上层的界面 */
    public synchronized void finishActivity() {
        Activity top = currentActivity();
        if (top != null) {
            activities.remove(top);
            top.finish();
        }
    }

    /** 关闭所有界面 */
    public synchronized void finishAllActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        activities.clear();
    }
}
