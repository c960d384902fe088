/*
 * Keeps a static list of the app's live activities by hooking the application's lifecycle
 * callbacks: a created page is added, a destroyed one removed. init registers at most once per
 * application object, so repeated calls with the same application return early. Pages created
 * before init are never in the list.
 */
package com.example.rczyclientapp.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.example.rczyclientapp.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's open pages from the first init on.
 */
public class ActivityHelper {
    /**
     * Changed only by the callbacks below, which the platform runs on the main thread.
     */
    public static final List<Activity> activities = new ArrayList<>();
    public static Application registered;

    public static void init() {
        // Returns early when the context isn't an Application or when this application already has
        // the callbacks, so a second registration can't add every page twice.
        if (!(MyApp.getAppContext() instanceof Application) || registered == MyApp.getAppContext()) {
            return;
        }
        registered = (Application) MyApp.getAppContext();
        // A different application starts from an empty list, so pages of the former one don't
        // linger.
        activities.clear();
        registered.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes by identity; a page that was never added leaves the list unchanged.
                activities.remove(activity);
            }
        });
    }
}
