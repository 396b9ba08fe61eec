// Stand-in for the title bar library (com.hjq.bar) that no registry serves: keeps the default
// style that the app sets at start.
package com.hjq.bar;

import com.hjq.bar.style.ITitleBarStyle;

public final class TitleBar {

    /** 默认样式 */
    private static ITitleBarStyle sDefaultStyle;

    private TitleBar() {}

    public static void setDefaultStyle(ITitleBarStyle style) {
        sDefaultStyle = style;
    }
}
