// Stand-in for the BLE library com.clj.fastble that no registry serves: a scanned or connected device.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备及其扫描信息
 */
public class BleDevice {

    private final BluetoothDevice mDevice;
    private final int mRssi;
    private final byte[] mScanRecord;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        mRssi = rssi;
        mScanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getName() {
        return mDevice.getName();
    }

    public String getMac() {
        return mDevice.getAddress();
    }

    public int getRssi() {
        return mRssi;
    }

    /** 广播数据，没有时为 null */
    public byte[] getScanRecord() {
        return mScanRecord;
    }
}
