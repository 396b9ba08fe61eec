// Stand-in for the BLE library com.clj.fastble that no registry serves: answer of BleManager.write.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * 写数据回调，都在主线程
 */
public abstract class BleWriteCallback {

    /** 每写完一包回调一次，current 从 1 开始 */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
