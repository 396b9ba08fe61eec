// Stand-in for the app base layer (com.hjq.base) that no registry serves: main-thread posting
// shared by fragments and helpers, written from this app's callers.
package com.hjq.base.action;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 主线程 Handler 意图；每个对象以自己为 token 投递，removeCallbacks() 只清除自己投递的任务
 */
public interface HandlerAction {

    Handler HANDLER = new Handler(Looper.getMainLooper());

    default Handler getHandler() {
        return HANDLER;
    }

    default boolean post(Runnable r) {
        return postDelayed(r, 0);
    }

    default boolean postDelayed(Runnable r, long delayMillis) {
        return postAtTime(r, SystemClock.uptimeMillis() + delayMillis);
    }

    default boolean postAtTime(Runnable r, long uptimeMillis) {
        return HANDLER.postAtTime(r, this, uptimeMillis);
    }

    default void removeCallbacks(Runnable r) {
        HANDLER.removeCallbacks(r, this);
    }

    default void removeCallbacks() {
        HANDLER.removeCallbacksAndMessages(this);
    }
}
