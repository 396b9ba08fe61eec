/*
 * Logs the text of each toast through Timber before it is shown, and never blocks a toast.
 */
package com.pridalin.thickness.other;

import com.hjq.toast.config.IToastInterceptor;

import timber.log.Timber;

/**
 *    desc   : Toast 拦截器：打印吐司内容，不拦截
 */
public final class ToastLogInterceptor implements IToastInterceptor {

    @Override
    public boolean intercept(CharSequence text) {
        // A Timber tag applies only to the next log call on this thread, so it must come right
        // before Timber.i.
        Timber.tag("ToastUtils");
        Timber.i("%s", text);
        // 返回 false 表示不拦截，照常显示
        return false;
    }
}
