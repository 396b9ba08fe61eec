/*
 * Callback that receives the boolean outcome of a check.
 */
package com.pridalin.thickness.other.listener;

/**
 * 检查结果监听
 */
public interface OnCheckListener {

    void onCheck(boolean result);
}
