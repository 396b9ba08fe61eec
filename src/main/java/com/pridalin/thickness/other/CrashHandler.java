/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It logs each crash
 * with the thread name, then passes it on to whatever handler was the default before register ran,
 * so the usual crash handling still happens afterwards.
 */
package com.pridalin.thickness.other;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 *    desc   : Crash 处理类：记录崩溃信息，再交给之前的处理器
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * 注册 Crash 监听
     */
    public static void register(Application application) {
        // The current default is captured before it is replaced, so calling register twice chains
        // two handlers and each crash is logged twice.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    /** 之前的处理器 */
    @Nullable
    private final Thread.UncaughtExceptionHandler mNextHandler;

    private CrashHandler(@Nullable Thread.UncaughtExceptionHandler nextHandler) {
        mNextHandler = nextHandler;
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        // 记录错误信息
        Log.e(TAG, "Uncaught exception in thread \"" + thread.getName() + "\"", throwable);
        // 交给之前的处理器
        if (mNextHandler != null) {
            mNextHandler.uncaughtException(thread, throwable);
        }
    }
}
