// Stand-in for the toast library (com.hjq.toast) that no registry serves: the hook asked before
// every toast.
package com.hjq.toast.config;

public interface IToastInterceptor {

    /**
     * @return true 表示拦截，不再显示
     */
    boolean intercept(CharSequence text);
}
