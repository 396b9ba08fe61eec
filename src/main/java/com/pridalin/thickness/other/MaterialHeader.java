/*
 * Subclasses the Material-style header from SmartRefreshLayout under a project class name without
 * changing its behaviour; both constructors pass straight through, so it can be built in code or
 * inflated from XML.
 */
package com.pridalin.thickness.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 *    desc   : 全局刷新头部（SmartRefreshLayout 的 Material 样式）
 */
public final class MaterialHeader extends com.scwang.smart.refresh.header.MaterialHeader {

    public MaterialHeader(@NonNull Context context) {
        super(context);
    }

    public MaterialHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
