// Stand-in for the BLE library com.clj.fastble that no registry serves: notification callback of BleManager.notify.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * 通知回调，都在主线程
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** 设备发来的数据 */
    public abstract void onCharacteristicChanged(byte[] data);
}
