/*
 * Tracks live activities through the application's lifecycle callbacks, so that
 * finishAllActivities can close every screen at once. init must run before the list fills. The
 * created and destroyed callbacks add and remove under the list's lock, while finishAllActivities
 * works on a snapshot taken under that same lock.
 */
package com.meldatec.itangying.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive, in creation order: each is added when created and removed
 * when destroyed.
 */
public final class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityManager INSTANCE = new ActivityManager();
    /**
     * Every access synchronizes on this list itself, because finishAllActivities may be called
     * from a thread other than the one delivering the callbacks.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the tracking callbacks on the application and starts with an empty list; only
     * activities created after this are known.
     */
    public void init(Application application) {
        synchronized (activities) {
            activities.clear();
        }
        // Unregistering first keeps a repeated init from registering the callbacks twice, which
        // would add each new activity twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Calls finish() on every tracked activity not already finishing and returns the activities
     * that were tracked. They leave the list as they are destroyed.
     */
    public List<Activity> finishAllActivities() {
        List<Activity> list;
        synchronized (activities) {
            // The list is copied under the lock and walked outside it, so callbacks arriving while
            // finish runs never change the list being iterated.
            list = new ArrayList<>(activities);
        }
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        return list;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            // An activity is added only by this callback, so one created before init is never
            // tracked or finished here.
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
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
}
