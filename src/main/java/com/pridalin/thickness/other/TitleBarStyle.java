package com.pridalin.thickness.other;

import com.hjq.bar.style.ITitleBarStyle;

/**
 *    desc   : 标题栏全局样式
 */
public final class TitleBarStyle implements ITitleBarStyle {
}
