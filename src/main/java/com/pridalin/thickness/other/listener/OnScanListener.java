package com.pridalin.thickness.other.listener;

import com.pridalin.thickness.db.dao.DeviceInfo;

import java.util.List;

/**
 * 蓝牙扫描监听
 */
public interface OnScanListener {

    /**
     * 扫描开始
     */
    void onStart();

    /**
     * 扫描到符合条件的设备
     */
    void onScan(DeviceInfo device);

    /**
     * 扫描结束，list 为本次扫描到的设备
     */
    void onEnd(List<DeviceInfo> list);
}
