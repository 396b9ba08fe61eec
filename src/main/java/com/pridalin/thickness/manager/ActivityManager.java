/*
 * Keeps an ordered list of live activities by listening to the Application's lifecycle callbacks,
 * so other code can ask which one was most recently created or resumed. The single shared instance
 * comes from getInstance, and init must be called once with the Application before the list starts
 * filling. Creating or resuming an activity moves it to the end of the list, and destroying it
 * removes it, so the last element is the current top.
 */
package com.pridalin.thickness.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : Activity 管理类
 */
public final class ActivityManager implements Application.ActivityLifecycleCallbacks {

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ActivityManager sInstance;

    /** 存活的 Activity，最后一个在栈顶 */
    private final List<Activity> mActivityList = new ArrayList<>();

    private ActivityManager() {}

    public static ActivityManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * 获取栈顶的 Activity，没有时返回 null
     */
    @Nullable
    public Activity getTopActivity() {
        if (mActivityList.isEmpty()) {
            return null;
        }
        // The last element is the top: after A and B are created and A is resumed again, the list
        // is [B, A] and A is returned.
        return mActivityList.get(mActivityList.size() - 1);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Removing before adding means an activity never appears twice, even if the same callback
        // arrives again.
        mActivityList.remove(activity);
        mActivityList.add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {}

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // 回到前台的 Activity 移到栈顶
        mActivityList.remove(activity);
        mActivityList.add(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        mActivityList.remove(activity);
    }
}
