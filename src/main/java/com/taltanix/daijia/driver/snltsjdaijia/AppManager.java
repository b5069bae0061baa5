/*
 * Keeps one process-wide stack of open activities: screens push themselves on creation and remove
 * themselves on destruction, so the last element is the newest screen still alive.
 */
package com.taltanix.daijia.driver.snltsjdaijia;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理应用中打开的Activity
 */
public class AppManager {

    private static final AppManager appManager = new AppManager();

    /**
     * Shared by every caller through the singleton; remove takes out only the first element equal
     * to the given activity.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return appManager;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 最新打开的Activity，没有时为null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }
}
