// Stand-in for the toast library (com.hjq.toast) that no registry serves: the toast style type
// that the app's own style implements.
package com.hjq.toast.config;

import android.view.Gravity;
import android.view.View;

/**
 * Toast 样式：位置和偏移
 */
public interface IToastStyle<V extends View> {

    default int getGravity() {
        return Gravity.CENTER;
    }

    default int getXOffset() {
        return 0;
    }

    default int getYOffset() {
        return 0;
    }
}
