/*
 * Manages one Bluetooth LE link to a thickness gauge through FastBle's BleManager. It scans for
 * devices by name prefix, connects, picks one of three service/characteristic UUID sets, enables
 * notifications, and turns the gauge's hex frames into database updates and posted events. A
 * connection counts as established only after the gauge answers READ_INFO with a valid info frame
 * or a no-probe frame. Until then mBleDevice stays null and a 5-second timeout drops the link. The
 * UUID fields chosen in connect are shared by openNotify and both writeData methods, so writes
 * depend on onConnectSuccess having set them first.
 */
package com.pridalin.thickness.other;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.hjq.base.action.HandlerAction;
import com.hjq.toast.ToastUtils;
import com.pridalin.thickness.R;
import com.pridalin.thickness.app.AppConstant.Command;
import com.pridalin.thickness.app.AppConstant.Config;
import com.pridalin.thickness.app.AppConstant.EventType;
import com.pridalin.thickness.db.DBUtils;
import com.pridalin.thickness.db.dao.DeviceInfo;
import com.pridalin.thickness.db.dao.GroupInfo;
import com.pridalin.thickness.other.listener.OnConnectListener;
import com.pridalin.thickness.other.listener.OnScanListener;
import com.pridalin.thickness.ui.activity.HomeActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements HandlerAction so that timeouts, retries and the settings poll can be scheduled with
 * postDelayed and cancelled with removeCallbacks.
 */
public class BleUtils implements HandlerAction {
    private static final String TAG = "BleUtils";
    private static BleUtils instance;

    /**
     * Holds the hex of the first part of a split info frame from a UUID-set-2 device until the
     * next notification is appended to it; it is null or empty when nothing is pending.
     */
    StringBuffer dataSB;

    private BleDevice mBleDevice;

    /**
     * Devices accepted during the current scan. It is cleared at each startScan and handed to
     * onEnd when the scan finishes. No duplicate filtering happens here.
     */
    private List<DeviceInfo> mScanDeviceList = new ArrayList<>();
    private BleUtils() {

    }

    /**
     * Creates the single instance on first call; all scan and connection state lives in that
     * instance.
     */
    public static BleUtils getInstance() {
        if (instance == null) {
            instance = new BleUtils();
        }
        return instance;
    }

    public BleDevice getBleDevice() {
        return mBleDevice;
    }

    /**
     * True only when the gauge has answered READ_INFO (so mBleDevice is set) and BleManager still
     * reports that device as connected.
     */
    public boolean isConnected() {
        return mBleDevice != null && BleManager.getInstance().isConnected(mBleDevice);
    }

    public boolean isProbe() {
        return mIsProbe;
    }

    /**
     * Set by a valid info frame and cleared by a no-probe or probe-change frame;
     * mIsLoopReadSetting is true while loopReadSetting is polling; mShowNoProbeTip lets the
     * no-probe dialog appear once and is re-armed by a valid info frame or a disconnect.
     */
    boolean mIsProbe;
    boolean mIsLoopReadSetting;
    boolean mShowNoProbeTip = true;

    private boolean mIsScanIng;

    public boolean isScanIng() {
        // Also checks BleManager's own scan state, so a scan that is still running there counts
        // even after the local flag was cleared.
        return mIsScanIng || BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING;
    }

    public void startScan(OnScanListener listener) {
        startScan(0, listener);
    }

    public void startScan(long scanTimeOut, OnScanListener listener) {
        // Cancels a running scan first so that results from two callback sets do not mix in the
        // shared device list.
        if (isScanIng()) {
            stopScan();
        }
        mScanDeviceList.clear();
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().setScanTimeOut(scanTimeOut).build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                mIsScanIng = true;
                listener.onStart();
            }

            @Override
            public void onScanning(BleDevice result) {
                // parseDevice returns null for unnamed or non-gauge devices, so those never reach
                // the listener or the list.
                DeviceInfo deviceInfo = parseDevice(result.getScanRecord(), result.getDevice(), result.getRssi());
                if (deviceInfo != null) {
                    listener.onScan(deviceInfo);
                    mScanDeviceList.add(deviceInfo);
                    LogUtils.d("扫描结果", result.getName(), result.getMac(), result.getRssi(), "bondState:" + result.getDevice().getBondState(), result.getScanRecord());
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                mIsScanIng = false;
                listener.onEnd(mScanDeviceList);
            }
        });
    }

    public void stopScan() {
        mIsScanIng = false;
        try {
            BleManager.getInstance().cancelScan();
        } catch (Exception ignored) {
        }
    }


    private DeviceInfo parseDevice(byte[] scanRecord, BluetoothDevice bluetoothDevice, int rssi) {
        if (bluetoothDevice == null || TextUtils.isEmpty(bluetoothDevice.getName())) {
            return null;
        }
        // Accepts only names starting with LS, 62 or LH, then cuts off that two-character prefix,
        // so a device named LS1234 is stored with the name 1234.
        if (!(bluetoothDevice.getName().startsWith("LS") || bluetoothDevice.getName().startsWith("62") || bluetoothDevice.getName().startsWith("LH"))) {
            return null;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        String name = bluetoothDevice.getName().substring(2);
        deviceInfo.setName(name);
        String mac = bluetoothDevice.getAddress();
        deviceInfo.setMac(mac);
        deviceInfo.setRssi(String.valueOf(rssi));
        return deviceInfo;
    }

    private boolean mIsShowDisconnectTip = true;
    /**
     * Set in onConnectSuccess to whichever Config UUID set the device offers, and read by
     * openNotify and writeData. isBleUUID2 is true only for set 2, whose info reply is reassembled
     * from two notifications.
     */
    public String SERVICE_UUID ;
    public String NOTIFY_UUID ;
    public String WRITE_UUID ;
    boolean isBleUUID2 ;
    public void connect(DeviceInfo deviceInfo, OnConnectListener listener) {
        // Cancels any scan before connecting to the stored MAC address.
        stopScan();
        BleManager.getInstance().connect(deviceInfo.getMac(), new BleGattCallback() {
            @Override
            public void onStartConnect() {
                LogUtils.e(TAG, "ble onStartConnect");
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                LogUtils.e(TAG, "ble onConnectFail");
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                LogUtils.e(TAG, "ble onConnectSuccess", gatt.getServices(), status);

                BluetoothGattService bluetoothGattService;
                BluetoothGattCharacteristic notifyCharacteristic;
                BluetoothGattCharacteristic writeCharacteristic;

                List<BluetoothGattService> serviceList = gatt.getServices();
                for (BluetoothGattService service : serviceList){
                    LogUtils.d("service",service.getUuid().toString());
                }
                //设置普通的UUID
                SERVICE_UUID = Config.SERVICE_UUID_1;
                NOTIFY_UUID = Config.NOTIFY_UUID_1;
                WRITE_UUID = Config.WRITE_UUID_1;
                isBleUUID2 = false;

                // Tries set 1, then set 2, then set 3. The NOTIFY and WRITE fields always follow
                // the last set tried, so after three misses they hold set 3.
                bluetoothGattService = gatt.getService(UUID.fromString(SERVICE_UUID));
                if (bluetoothGattService == null){
                    //设置连接2款新UUID
                    SERVICE_UUID = Config.SERVICE_UUID_2;
                    NOTIFY_UUID = Config.NOTIFY_UUID_2;
                    WRITE_UUID = Config.WRITE_UUID_2;
                    bluetoothGattService = gatt.getService(UUID.fromString(SERVICE_UUID));
                    isBleUUID2 = true;
                }

                if (bluetoothGattService == null){
                    //设置连接2款新UUID
                    SERVICE_UUID = Config.SERVICE_UUID_3;
                    NOTIFY_UUID = Config.NOTIFY_UUID_3;
                    WRITE_UUID = Config.WRITE_UUID_3;
                    bluetoothGattService = gatt.getService(UUID.fromString(SERVICE_UUID));
                    isBleUUID2 = false;
                }

                // Both characteristics must exist in the found service; otherwise all devices are
                // disconnected and the listener gets onFailure without the handshake starting.
                if (bluetoothGattService != null) {
                    notifyCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(NOTIFY_UUID));
                    writeCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(WRITE_UUID));
                    if (notifyCharacteristic != null && writeCharacteristic != null) {
                        openNotify(bleDevice, listener);
                    }else {
                        BleManager.getInstance().disconnectAllDevice();
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                } else {
                    BleManager.getInstance().disconnectAllDevice();
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                LogUtils.e(TAG, "ble onDisConnected", isActiveDisConnected);
                // 断开连接
                mBleDevice = null;
                mShowNoProbeTip = true;
                mIsLoopReadSetting = false;
                // The toast and the BLE_CONNECT_CHANGE event are sent only while HomeActivity is
                // in the stack. mIsShowDisconnectTip suppresses one toast after a failed handshake
                // and is then re-armed.
                if (ActivityUtils.isActivityExistsInStack(HomeActivity.class)) {
                    if (mIsShowDisconnectTip) {
                        ToastUtils.show(R.string.ble_has_disconnect);
                    }
                    mIsShowDisconnectTip = true;
                    MyUtils.postEvent(EventType.BLE_CONNECT_CHANGE, false);
                }
            }
        });
    }


    /**
     * Reports the handshake outcome. With isConnect false it acts only if no device is confirmed
     * yet: when a listener is given it marks the coming disconnect as silent and calls onFailure,
     * and in either case it drops the link; a failure after confirmation does nothing. With
     * isConnect true, only the first call stores the device, toasts, posts the event and calls
     * onSuccess, so repeated info or no-probe frames do not repeat them.
     */
    final void onConnectListener(boolean isConnect, BleDevice bleDevice, OnConnectListener listener) {
        if (!isConnect) {
            if (mBleDevice == null) {
                // 未连接上或者已经断开连接了
                if (listener != null) {
                    mIsShowDisconnectTip = false;
                    listener.onFailure();
                }
                BleManager.getInstance().disconnectAllDevice();
            }
            return;
        }

        if (mBleDevice == null) {
            mBleDevice = bleDevice;
            if (mBleDevice != null) {
                ToastUtils.show(R.string.ble_connect_success);
                MyUtils.postEvent(EventType.BLE_CONNECT_CHANGE, true);
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }
    }


    private void openNotify(BleDevice bleDevice, OnConnectListener listener) {
        // Set-3 devices get an MTU request of 100 and a 300 ms pause before notify is enabled; the
        // other sets wait 100 ms. The MTU result is only logged.
        boolean isBleModify = Config.NOTIFY_UUID_3.equals(NOTIFY_UUID);
        if (isBleModify){
            //设置mutu
            BleManager.getInstance().setMtu(bleDevice, 100, new BleMtuChangedCallback() {
                @Override
                public void onSetMTUFailure(BleException exception) {
                    LogUtils.i("onSetMTUFailure: 失败", exception);
                }

                @Override
                public void onMtuChanged(int mtu) {
                    LogUtils.i("onSetMTUFailure: 成功", mtu);
                }
            });
        }
        postDelayed(() -> {
            BleManager.getInstance().notify(bleDevice, SERVICE_UUID, NOTIFY_UUID,
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            LogUtils.e(TAG, "打开通知 操作成功");
                            // Writes READ_INFO to the callback's bleDevice because mBleDevice is
                            // still null at this point. The 5-second task fails the handshake
                            // unless the info reply's removeCallbacks clears it first; after a
                            // no-probe reply has confirmed the device it does nothing, since
                            // onConnectListener(false) then returns early.
                            writeData(bleDevice, Command.READ_INFO);
                            postDelayed(() -> {
                                onConnectListener(false, bleDevice, listener);
                            }, 5000);
                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            LogUtils.e(TAG, "打开通知 操作失败", exception);
                            // A notify failure ends the handshake the same way as the timeout.
                            onConnectListener(false, bleDevice, listener);
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            if (data == null || data.length == 0) {
                                return;
                            }
                            String value = ConvertUtils.bytes2HexString(data);
                            LogUtils.e(TAG, "收到数据", data.length, data, value);
                            if (data != null) {
                                //蓝牙分包--逻辑处理
                                if (value.startsWith("AB2005001200") && isBleUUID2){
                                    dataSB = new StringBuffer();
                                    dataSB.append(value);
                                    return;
                                }else if (isBleUUID2 && dataSB != null && dataSB.length() >0){
                                    value = dataSB.append(value).toString();
                                    data = ConvertUtils.hexString2Bytes(value);
                                    dataSB = null;
                                }

                                if (value.startsWith("AB2005001200")) {
                                    // Cancels the pending handshake timeout and any other posted
                                    // task now that the gauge has answered.
                                    removeCallbacks();
                                    LogUtils.e(TAG, "读取关键信息返回");
                                    // Frames shorter than 20 bytes, or failing the 0xAB and CRC
                                    // check, are treated as a gauge without a probe and fail the
                                    // handshake.
                                    if (data.length < 20 || !checkData(data)) {
                                        LogUtils.d(TAG, "读取关键信息,CRC校验不通过，无探头，断开连接");
                                        onConnectListener(false, bleDevice, listener);
                                        return;
                                    }

                                    LogUtils.d(TAG, "读取关键信息,CRC校验通过，有探头");
                                    mShowNoProbeTip = true;
                                    mIsLoopReadSetting = false;
                                    mIsProbe = true;
                                    // The PN comes from bytes 16 to 19, passed to MyUtils.toInt in
                                    // reverse order so that byte 19 comes first.
                                    byte[] pnBuf = new byte[]{data[19], data[18], data[17], data[16]};
                                    int pn = MyUtils.toInt(pnBuf);
                                    DeviceInfo deviceInfo = DBUtils.getBindingDevice();
                                    if (deviceInfo != null) {
                                        deviceInfo.setPN(pn);
                                        DBUtils.saveDevice(deviceInfo);
                                    }
                                    MyUtils.postEvent(EventType.DEVICE_INFO, true);
                                    // Confirms the device before READ_SETTING is written, because
                                    // writeData(String) sends to mBleDevice, which only
                                    // onConnectListener sets.
                                    onConnectListener(true, bleDevice, listener);

                                    //有探头时发送指令 读取设置参数
                                    writeData(Command.READ_SETTING);
                                    LogUtils.e(TAG, "读取设置信息");
                                } else if (Command.NO_PROBE.equals(value)
                                        || value.startsWith("AB44") && value.contains("6D1C7A58")) {
                                    // A NO_PROBE frame, or an AB44 frame carrying the probe-change
                                    // marker, means no usable probe. This is checked before any
                                    // CRC check. READ_INFO is retried after 500 ms so that a later
                                    // probe is detected, and the connection is still confirmed.
                                    LogUtils.d(TAG, "无探头/探头插入或拔下");
                                    mIsProbe = false;
                                    MyUtils.postEvent(EventType.DEVICE_INFO, false);
                                    postDelayed(() -> {
                                        writeData(Command.READ_INFO);
                                    }, 500);
                                    onConnectListener(true, bleDevice, listener);
                                    showNoProbeTip();
                                } else if (value.startsWith("AB202100") && data.length >= 12) {
                                    LogUtils.d(TAG, "读取设置参数返回");
                                    // Material and unit are read as unsigned values, so a byte of
                                    // 0xFF gives 255 rather than -1. Sound speed uses only bytes 8
                                    // and 9, in reverse order, behind two zero bytes.
                                    byte materialByte = data[6];
                                    int material = materialByte & 0xFF;
                                    byte unitByte = data[7];
                                    int unit = unitByte & 0xFF;
                                    int soundSpeed = MyUtils.toInt(new byte[]{0, 0, data[9], data[8]});

                                    // A settings reply ends the poll started by a settings-changed
                                    // frame; removeCallbacks also drops the poll's pending tick.
                                    if (mIsLoopReadSetting) {
                                        mIsLoopReadSetting = false;
                                        removeCallbacks();
                                    }

                                    DeviceInfo deviceInfo = DBUtils.getBindingDevice();
                                    if (deviceInfo != null) {
                                        deviceInfo.setMaterials(material);
                                        deviceInfo.setUnits(unit);
                                        deviceInfo.setSoundSpeed(soundSpeed);
                                        DBUtils.saveDevice(deviceInfo);
                                    }
                                    // Posted even when no device is bound, in which case the
                                    // payload is null.
                                    MyUtils.postEvent(EventType.DEVICE_SETTING, deviceInfo);

                                } else if (value.startsWith("AB44") && data.length >= 13 && checkData(data)) {
                                    // Only CRC-valid AB44 frames of at least 13 bytes reach here.
                                    // Marker hex strings in the frame select the meaning;
                                    // otherwise bytes 8 to 11 hold a float, lowest byte first.
                                    // They are reversed because ByteBuffer reads big-endian. For
                                    // example, bytes 00 00 20 41 become 41 20 00 00, which is
                                    // 10.0f.
                                    byte[] thicknessBytes = new byte[]{data[11], data[10], data[9], data[8]};
                                    byte groupByte = data[12];
                                    if (value.contains("6D1C7A58")) {
                                        // 探头插入或拔下，已在上面处理
                                    } else if (value.contains("31122055")) {
                                        LogUtils.d(TAG, "设备修改了设置", mIsLoopReadSetting);
                                        if (!mIsLoopReadSetting) {
                                            // The flag prevents a second poll chain when several
                                            // change frames arrive before a settings reply.
                                            mIsLoopReadSetting = true;
                                            loopReadSetting();
                                        }
                                    } else if (value.contains("16E4CC51")) {
                                        ToastUtils.show(R.string.out_range);
                                    } else {
                                        //正常测量返回数据
                                        float thickness = ByteBuffer.wrap(thicknessBytes).getFloat();
                                        LogUtils.d(TAG, "收到正常测量数据", groupByte, thickness);
                                        MyUtils.postEvent(EventType.MEASURE_DATA, new GroupInfo.MeasureData(groupByte, thickness));
                                    }
                                }
                            }
                        }
                    });
        }, isBleModify ? 300 : 100);


    }

    /**
     * Shows the please-connect-probe dialog on the top activity at most once until mShowNoProbeTip
     * is re-armed.
     */
    final void showNoProbeTip() {
        if (mShowNoProbeTip) {
            mShowNoProbeTip = false;
            DialogUtils.showTip(ActivityUtils.getTopActivity(), R.string.please_connect_probe);
        }
    }

    /**
     * Writes READ_SETTING every 500 ms and reschedules itself. A tick that fires after the flag
     * turned false still writes once and then stops; removeCallbacks stops the chain at once.
     */
    final void loopReadSetting() {
        if (mIsLoopReadSetting) {
            postDelayed(() -> {
                writeData(Command.READ_SETTING);
                loopReadSetting();
            }, 500);
        }
    }

    final void writeData(String hex) {
        writeData(mBleDevice, hex);
    }

    /**
     * Uses the UUIDs chosen at connect. The results are only logged, so a failed write is neither
     * retried nor reported to the caller.
     */
    final void writeData(BleDevice bleDevice, String hex) {
        BleManager.getInstance().write(bleDevice, SERVICE_UUID, WRITE_UUID, ConvertUtils.hexString2Bytes(hex),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.e(TAG, "onWriteSuccess", justWrite, ConvertUtils.bytes2HexString(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtils.e(TAG, "onWriteFailure", exception, hex);
                    }
                });
    }

    private boolean checkData(String hexString) {
        byte[] data = ConvertUtils.hexString2Bytes(hexString);
        return checkData(data);
    }

    private boolean checkData(byte[] data) {
        // Requires a leading 0xAB byte, and a CRC-16 over all but the last two bytes that matches
        // those two bytes.
        return data != null && data[0] == (byte) 0xAB && CRC16Util.checkCRC16(data);
    }

    public void disconnect() {
        try {
            // Drops all BleManager connections only when the confirmed device is connected; any
            // exception is printed, not thrown.
            if (getInstance().isConnected()) {
                BleManager.getInstance().disconnectAllDevice();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
