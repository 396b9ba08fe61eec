// Stand-in for the BLE library com.clj.fastble that no registry serves: scan callback of BleManager.scan.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * 扫描回调，都在主线程
 */
public abstract class BleScanCallback {

    /** 扫描开始，success 为 false 时不会有结果 */
    public abstract void onScanStarted(boolean success);

    /** 扫到一个设备（同一设备会多次回调，RSSI 为最新） */
    public abstract void onScanning(BleDevice bleDevice);

    /** 扫描结束（超时或取消），每个 MAC 一个设备 */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
