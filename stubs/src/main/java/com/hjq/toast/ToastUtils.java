// Stand-in for the toast library (com.hjq.toast) that no registry serves: shows Android toasts
// for this app, asking its interceptor first.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.hjq.toast.config.IToastInterceptor;
import com.hjq.toast.config.IToastStyle;

/**
 * 吐司工具类
 */
public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static Application sApplication;
    private static IToastStyle<?> sStyle;
    private static IToastInterceptor sInterceptor;
    /** 只记录，本替身没有调试专用的行为 */
    private static boolean sDebugMode;

    private ToastUtils() {}

    public static void init(Application application, IToastStyle<?> style) {
        sApplication = application;
        sStyle = style;
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static void setInterceptor(IToastInterceptor interceptor) {
        sInterceptor = interceptor;
    }

    public static void show(@StringRes int id) {
        // Before init, sApplication is null and this throws NullPointerException in this stub,
        // where the library throws IllegalStateException asking for init.
        show(sApplication.getResources().getText(id));
    }

    /**
     * 先问拦截器，再在主线程显示
     */
    public static void show(CharSequence text) {
        if (sInterceptor != null && sInterceptor.intercept(text)) {
            return;
        }
        Runnable runnable = () -> {
            Toast toast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
            if (sStyle != null) {
                toast.setGravity(sStyle.getGravity(), sStyle.getXOffset(), sStyle.getYOffset());
            }
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
