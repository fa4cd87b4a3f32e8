/*
 * Base Application whose onCreate registers lifecycle callbacks: each activity start raises a
 * counter, each stop lowers it, and getAppCount exposes the current value. A subclass must call
 * super.onCreate, or the counter never moves, and must implement finishAllActivity.
 */
package com.free.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;

/**
 * Keeps the list of open BaseActivity screens, which BaseActivity fills and the subclass creates,
 * and counts the started activities: a count above zero means the app is in the foreground.
 */
public abstract class BaseApplication extends Application {

    /**
     * Public and left null here, so the subclass must assign it before any activity is added to
     * it.
     */
    public List<BaseActivity> activityList;
    private int appCount;

    public abstract void finishAllActivity();

    public int getAppCount() {
        return appCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Starts and stops come in pairs. When one activity opens another, the new one
                // starts before the old one stops, so the count goes 1, 2, 1 and never reaches 0
                // during the switch.
                appCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
