// Stand-in for the BLE library com.clj.fastble that no registry serves: answer of BleManager.setMtu.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * MTU 设置回调，都在主线程
 */
public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
