package com.pridalin.thickness.other.listener;

/**
 * 蓝牙连接监听
 */
public interface OnConnectListener {

    /**
     * 开始连接
     */
    void onStart();

    /**
     * 连接成功
     */
    void onSuccess();

    /**
     * 连接失败
     */
    void onFailure();
}
