/*
 * Fragment base that colors the host window's status bar each time the page becomes visible,
 * either on resume while not hidden or when it is shown again. It can also register itself with
 * EventBus from onCreate to onDestroy. Subclasses opt in by overriding isStatusBarEnabled and
 * isUseEventBus.
 */
package com.pridalin.thickness.app;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pridalin.thickness.R;

import org.greenrobot.eventbus.EventBus;

/**
 *    desc   : 带状态栏设置和 EventBus 注册的 Fragment
 */
public abstract class TitleBarFragment<A extends AppActivity> extends AppFragment<A> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 存活期间接收 EventBus 消息
        if (isUseEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 被隐藏的 Fragment 也会走 onResume，只有显示中的才设置状态栏
        if (!isHidden()) {
            updateStatusBar();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateStatusBar();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isUseEventBus is asked again here, so it must return the same value as in onCreate, or
        // register and unregister calls fall out of step.
        if (isUseEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 是否使用沉浸式状态栏（状态栏使用页面的主题色）
     */
    public boolean isStatusBarEnabled() {
        return false;
    }

    /**
     * 是否注册 EventBus
     */
    protected boolean isUseEventBus() {
        return false;
    }

    /**
     * 页面显示时按 isStatusBarEnabled() 设置状态栏颜色
     */
    private void updateStatusBar() {
        A activity = getAttachActivity();
        // Without an attached activity there is no window to color, so nothing is done.
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(isStatusBarEnabled()
                ? ContextCompat.getColor(activity, R.color.common_primary_color) : Color.BLACK);
    }
}
