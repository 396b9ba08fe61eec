/*
 * Subclasses the ball-pulse loading footer from SmartRefreshLayout under a project class name
 * without changing its behaviour; both constructors pass straight through, so it can be built in
 * code or inflated from XML.
 */
package com.pridalin.thickness.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.footer.BallPulseFooter;

/**
 *    desc   : 全局加载更多尾部（SmartRefreshLayout 的球脉冲样式）
 */
public final class SmartBallPulseFooter extends BallPulseFooter {

    public SmartBallPulseFooter(@NonNull Context context) {
        super(context);
    }

    public SmartBallPulseFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
