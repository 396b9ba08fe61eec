package com.pridalin.thickness.other;

import android.widget.TextView;

import com.hjq.toast.config.IToastStyle;

/**
 *    desc   : Toast 全局样式（位置和偏移取默认值）
 */
public final class ToastStyle implements IToastStyle<TextView> {
}
