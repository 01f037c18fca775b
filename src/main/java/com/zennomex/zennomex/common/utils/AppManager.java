/*
 * A lazily created singleton. addActivity pushes each activity onto mActivityStack, and also onto
 * mSingleInstanceStack when the manifest launch mode read from PackageManager is singleInstance.
 * remove takes it out of both, and getTopActivity returns the last one added that is still
 * present, or null.
 */
package com.zennomex.zennomex.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Stack;

/**
 * The open screens, oldest first; those that the manifest makes singleInstance are also in a second stack.
 */
public class AppManager {
    private static AppManager instance;

    private final Stack<Activity> mActivityStack = new Stack<>();
    private final Stack<Activity> mSingleInstanceStack = new Stack<>();

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        mActivityStack.add(activity);
        try {
            // If the component is not found, the activity stays in the main stack and is only
            // logged.
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                mSingleInstanceStack.add(activity);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.log("未在清单中找到 " + activity.getComponentName());
        }
    }

    public void remove(Activity activity) {
        mActivityStack.remove(activity);
        // Removing an activity that is not in a stack leaves that stack unchanged.
        mSingleInstanceStack.remove(activity);
    }

    public Activity getTopActivity() {
        return mActivityStack.isEmpty() ? null : mActivityStack.lastElement();
    }

    public Stack<Activity> getSingleInstanceStack() {
        // Returns the live stack, so changes made by callers affect this manager.
        return mSingleInstanceStack;
    }
}
