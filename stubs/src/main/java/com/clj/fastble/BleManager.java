// Stand-in for the BLE library com.clj.fastble that no registry serves: the manager that scans, connects,
// enables notifications, writes (split) and sets the MTU through android.bluetooth.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙管理：扫描、连接、通知、写数据、MTU。所有回调都在主线程。
 */
public class BleManager {

    private static final String TAG = "BleManager";
    /** 通知开关描述符 */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BleManager sInstance;

    private Application mContext;
    private Handler mHandler;
    private boolean mLogEnabled;
    private int mReConnectCount;
    private long mReConnectInterval;
    private int mSplitWriteNum = 20;
    private long mConnectOverTime = 10000;
    private int mOperateTimeout = 5000;
    private BleScanRuleConfig mScanRuleConfig = new BleScanRuleConfig.Builder().build();

    /** 当前扫描，null 表示空闲 */
    private LeScan mLeScan;
    private BluetoothLeScanner mScanner;

    /** 按 MAC 保存的连接（连接中或已连接） */
    private final Map<String, Connection> mConnections = new HashMap<>();

    public static BleManager getInstance() {
        if (sInstance == null) {
            sInstance = new BleManager();
        }
        return sInstance;
    }

    public void init(Application application) {
        mContext = application;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public BleManager enableLog(boolean enable) {
        mLogEnabled = enable;
        return this;
    }

    /** 连接失败后重连的次数和间隔 */
    public BleManager setReConnectCount(int count, long interval) {
        mReConnectCount = count;
        mReConnectInterval = interval;
        return this;
    }

    /** 每包写入的最大字节数 */
    public BleManager setSplitWriteNum(int num) {
        // Any value is stored, and write() then sends the whole data as one packet when it is zero
        // or less; FastBle keeps its previous value when given a number that is not positive.
        mSplitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        mConnectOverTime = time;
        return this;
    }

    /** 通知、写入、MTU 等待应答的时间 */
    public BleManager setOperateTimeout(int time) {
        mOperateTimeout = time;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRuleConfig = config;
    }

    public BleScanState getScanSate() {
        return mLeScan == null ? BleScanState.STATE_IDLE : BleScanState.STATE_SCANNING;
    }

    public void scan(BleScanCallback callback) {
        runOnMain(() -> {
            BluetoothAdapter adapter = getAdapter();
            BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (mLeScan != null || scanner == null) {
                // 已在扫描或蓝牙未打开
                callback.onScanStarted(false);
                callback.onScanFinished(new ArrayList<>());
                return;
            }
            LeScan scan = new LeScan(callback);
            mLeScan = scan;
            mScanner = scanner;
            log("scan start");
            callback.onScanStarted(true);
            long timeOut = mScanRuleConfig.getScanTimeOut();
            if (timeOut > 0) {
                mHandler.postDelayed(scan, timeOut);
            }
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            scanner.startScan(null, settings, scan);
        });
    }

    public void cancelScan() {
        runOnMain(this::finishScan);
    }

    private void finishScan() {
        LeScan scan = mLeScan;
        if (scan == null) {
            return;
        }
        mLeScan = null;
        mHandler.removeCallbacks(scan);
        try {
            mScanner.stopScan(scan);
        } catch (IllegalStateException ignored) {
            // 蓝牙已关闭，扫描已随之停止
        }
        log("scan finished, " + scan.mDevices.size() + " devices");
        scan.mCallback.onScanFinished(new ArrayList<>(scan.mDevices.values()));
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        // Neither Bluetooth being on nor the callback is checked here: a null adapter throws
        // NullPointerException, whereas FastBle reports onConnectFail when Bluetooth is off and
        // throws IllegalArgumentException for a null callback.
        BluetoothDevice device = getAdapter().getRemoteDevice(mac);
        Connection old = mConnections.get(mac);
        if (old != null) {
            disconnect(old);
        }
        Connection connection = new Connection(new BleDevice(device, 0, null), callback);
        mConnections.put(mac, connection);
        runOnMain(callback::onStartConnect);
        connection.open();
        return connection.mGatt;
    }

    public boolean isConnected(BleDevice bleDevice) {
        return getConnection(bleDevice) != null;
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        // No range check on mtu in this stub; FastBle reports onSetMTUFailure for values above 512
        // or below 23 without asking the device.
        runOnMain(() -> {
            Connection connection = getConnection(bleDevice);
            if (connection == null) {
                callback.onSetMTUFailure(new BleException("device not connected"));
                return;
            }
            connection.requestMtu(mtu, callback);
        });
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        runOnMain(() -> {
            Connection connection = getConnection(bleDevice);
            BluetoothGattCharacteristic characteristic = connection == null ? null
                    : connection.getCharacteristic(uuidService, uuidNotify);
            if (characteristic == null) {
                callback.onNotifyFailure(new BleException("not connected or characteristic not found: " + uuidNotify));
                return;
            }
            connection.enableNotify(characteristic, callback);
        });
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        runOnMain(() -> {
            Connection connection = getConnection(bleDevice);
            BluetoothGattCharacteristic characteristic = connection == null ? null
                    : connection.getCharacteristic(uuidService, uuidWrite);
            if (characteristic == null || data == null || data.length == 0) {
                callback.onWriteFailure(new BleException("not connected, characteristic not found or no data: " + uuidWrite));
                return;
            }
            // 按 mSplitWriteNum 分包
            int size = mSplitWriteNum > 0 ? mSplitWriteNum : data.length;
            List<byte[]> chunks = new ArrayList<>();
            for (int i = 0; i < data.length; i += size) {
                chunks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
            }
            Connection.WriteTask task = connection.new WriteTask(characteristic, chunks, callback);
            connection.mWriteTasks.put(characteristic.getUuid(), task);
            connection.writeNext(task);
        });
    }

    public void disconnectAllDevice() {
        runOnMain(() -> {
            for (Connection connection : new ArrayList<>(mConnections.values())) {
                disconnect(connection);
            }
        });
    }

    /** 主动断开一个连接并告知调用者 */
    private void disconnect(Connection connection) {
        BluetoothGatt gatt = connection.mGatt;
        boolean connected = connection.mConnected;
        connection.close();
        if (connected) {
            connection.mCallback.onDisConnected(true, connection.mBleDevice, gatt, BluetoothGatt.GATT_SUCCESS);
        } else {
            connection.mCallback.onConnectFail(connection.mBleDevice, new BleException("connect cancelled"));
        }
    }

    private Connection getConnection(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : mConnections.get(bleDevice.getMac());
        return connection != null && connection.mConnected ? connection : null;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    private void log(String message) {
        if (mLogEnabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * 一次扫描：系统回调转到主线程；作为 Runnable 时是扫描超时
     */
    private final class LeScan extends ScanCallback implements Runnable {

        final BleScanCallback mCallback;
        /** 按 MAC 去重，保留最新的 RSSI */
        final Map<String, BleDevice> mDevices = new LinkedHashMap<>();

        LeScan(BleScanCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            runOnMain(() -> {
                if (mLeScan != this) {
                    return;
                }
                ScanRecord record = result.getScanRecord();
                BleDevice bleDevice = new BleDevice(result.getDevice(), result.getRssi(),
                        record == null ? null : record.getBytes());
                // 每次扫描每个设备只报告一次
                if (mDevices.put(bleDevice.getMac(), bleDevice) == null) {
                    mCallback.onScanning(bleDevice);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            runOnMain(() -> {
                log("scan failed " + errorCode);
                if (mLeScan == this) {
                    finishScan();
                }
            });
        }

        @Override
        public void run() {
            if (mLeScan == this) {
                finishScan();
            }
        }
    }

    /**
     * 一个设备的连接：GATT 回调转到主线程后处理
     */
    private final class Connection extends BluetoothGattCallback {

        final BleDevice mBleDevice;
        final BleGattCallback mCallback;
        /** 当前的 GATT，关闭后为 null，旧 GATT 的回调都忽略 */
        BluetoothGatt mGatt;
        /** 服务已发现 */
        boolean mConnected;
        int mRetry;
        final Map<UUID, BleNotifyCallback> mNotifyCallbacks = new HashMap<>();
        final Map<UUID, Runnable> mNotifyTimeouts = new HashMap<>();
        final Map<UUID, WriteTask> mWriteTasks = new HashMap<>();
        BleMtuChangedCallback mMtuCallback;

        private final Runnable mConnectTimeout = () -> fail("connect timeout");

        private final Runnable mMtuTimeout = () -> {
            BleMtuChangedCallback callback = mMtuCallback;
            mMtuCallback = null;
            callback.onSetMTUFailure(new BleException("mtu timeout"));
        };

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            mBleDevice = bleDevice;
            mCallback = callback;
        }

        /**
         * 一次分包写入；作为 Runnable 时是写入超时
         */
        final class WriteTask implements Runnable {

            final BluetoothGattCharacteristic mCharacteristic;
            final List<byte[]> mChunks;
            final BleWriteCallback mCallback;
            /** 已写完的包数 */
            int mIndex;

            WriteTask(BluetoothGattCharacteristic characteristic, List<byte[]> chunks, BleWriteCallback callback) {
                mCharacteristic = characteristic;
                mChunks = chunks;
                mCallback = callback;
            }

            @Override
            public void run() {
                UUID uuid = mCharacteristic.getUuid();
                if (mWriteTasks.get(uuid) == this) {
                    mWriteTasks.remove(uuid);
                }
                mCallback.onWriteFailure(new BleException("write timeout"));
            }
        }

        void open() {
            BluetoothDevice device = mBleDevice.getDevice();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mGatt = device.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE);
            } else {
                mGatt = device.connectGatt(mContext, false, this);
            }
            postTimeout(mConnectTimeout, mConnectOverTime);
        }

        /** 超时任务都以本连接为 token，关闭时一起取消 */
        void postTimeout(Runnable runnable, long delay) {
            mHandler.postAtTime(runnable, this, SystemClock.uptimeMillis() + delay);
        }

        /** 连接失败：还有重连次数就重连，否则关闭并回调 */
        void fail(String message) {
            log("connect fail " + mBleDevice.getMac() + ": " + message);
            if (mRetry < mReConnectCount) {
                mRetry++;
                release();
                postTimeout(this::open, mReConnectInterval);
            } else {
                close();
                mCallback.onConnectFail(mBleDevice, new BleException(message));
            }
        }

        void close() {
            mConnected = false;
            String mac = mBleDevice.getMac();
            if (mConnections.get(mac) == this) {
                mConnections.remove(mac);
            }
            release();
        }

        /** 取消等待中的操作，断开并关闭 GATT */
        void release() {
            mHandler.removeCallbacksAndMessages(this);
            mNotifyTimeouts.clear();
            mWriteTasks.clear();
            mMtuCallback = null;
            BluetoothGatt gatt = mGatt;
            mGatt = null;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        BluetoothGattCharacteristic getCharacteristic(String uuidService, String uuidCharacteristic) {
            BluetoothGattService service = mGatt.getService(UUID.fromString(uuidService));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        }

        void enableNotify(BluetoothGattCharacteristic characteristic, BleNotifyCallback callback) {
            UUID uuid = characteristic.getUuid();
            if (!mGatt.setCharacteristicNotification(characteristic, true)) {
                callback.onNotifyFailure(new BleException("setCharacteristicNotification failed: " + uuid));
                return;
            }
            mNotifyCallbacks.put(uuid, callback);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
            if (descriptor == null) {
                callback.onNotifySuccess();
                return;
            }
            Runnable timeout = () -> {
                mNotifyTimeouts.remove(uuid);
                mNotifyCallbacks.remove(uuid);
                callback.onNotifyFailure(new BleException("notify timeout: " + uuid));
            };
            mNotifyTimeouts.put(uuid, timeout);
            postTimeout(timeout, mOperateTimeout);
            boolean started;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                started = mGatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        == BluetoothStatusCodes.SUCCESS;
            } else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                started = mGatt.writeDescriptor(descriptor);
            }
            if (!started) {
                mHandler.removeCallbacks(timeout);
                mNotifyTimeouts.remove(uuid);
                mNotifyCallbacks.remove(uuid);
                callback.onNotifyFailure(new BleException("writeDescriptor failed: " + uuid));
            }
        }

        void writeNext(WriteTask task) {
            BluetoothGattCharacteristic characteristic = task.mCharacteristic;
            byte[] chunk = task.mChunks.get(task.mIndex);
            postTimeout(task, mOperateTimeout);
            boolean started;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                started = mGatt.writeCharacteristic(characteristic, chunk, characteristic.getWriteType())
                        == BluetoothStatusCodes.SUCCESS;
            } else {
                characteristic.setValue(chunk);
                started = mGatt.writeCharacteristic(characteristic);
            }
            if (!started) {
                mHandler.removeCallbacks(task);
                UUID uuid = characteristic.getUuid();
                if (mWriteTasks.get(uuid) == task) {
                    mWriteTasks.remove(uuid);
                }
                task.mCallback.onWriteFailure(new BleException("writeCharacteristic failed: " + uuid));
            }
        }

        void requestMtu(int mtu, BleMtuChangedCallback callback) {
            mMtuCallback = callback;
            postTimeout(mMtuTimeout, mOperateTimeout);
            if (!mGatt.requestMtu(mtu)) {
                mHandler.removeCallbacks(mMtuTimeout);
                mMtuCallback = null;
                callback.onSetMTUFailure(new BleException("requestMtu failed"));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            runOnMain(() -> {
                if (gatt != mGatt) {
                    return;
                }
                log("connection state " + mBleDevice.getMac() + " status " + status + " state " + newState);
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    // 连上后发现服务
                    if (!mConnected && !gatt.discoverServices()) {
                        fail("discoverServices failed");
                    }
                } else if (mConnected) {
                    close();
                    mCallback.onDisConnected(false, mBleDevice, gatt, status);
                } else {
                    fail("connect failed, status " + status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            runOnMain(() -> {
                if (gatt != mGatt || mConnected) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail("discover services failed, status " + status);
                    return;
                }
                mHandler.removeCallbacks(mConnectTimeout);
                mConnected = true;
                mCallback.onConnectSuccess(mBleDevice, gatt, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            runOnMain(() -> {
                UUID uuid = descriptor.getCharacteristic().getUuid();
                Runnable timeout = mNotifyTimeouts.remove(uuid);
                if (gatt != mGatt || timeout == null) {
                    return;
                }
                mHandler.removeCallbacks(timeout);
                BleNotifyCallback callback = mNotifyCallbacks.get(uuid);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onNotifySuccess();
                } else {
                    mNotifyCallbacks.remove(uuid);
                    callback.onNotifyFailure(new BleException("descriptor write failed, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            runOnMain(() -> {
                UUID uuid = characteristic.getUuid();
                WriteTask task = mWriteTasks.get(uuid);
                if (gatt != mGatt || task == null) {
                    return;
                }
                mHandler.removeCallbacks(task);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    mWriteTasks.remove(uuid);
                    task.mCallback.onWriteFailure(new BleException("write failed, status " + status));
                    return;
                }
                byte[] chunk = task.mChunks.get(task.mIndex);
                task.mIndex++;
                int total = task.mChunks.size();
                if (task.mIndex == total) {
                    mWriteTasks.remove(uuid);
                }
                task.mCallback.onWriteSuccess(task.mIndex, total, chunk);
                // 上一包写完再写下一包
                if (task.mIndex < total && mWriteTasks.get(uuid) == task) {
                    writeNext(task);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            runOnMain(() -> {
                BleMtuChangedCallback callback = mMtuCallback;
                if (gatt != mGatt || callback == null) {
                    return;
                }
                mMtuCallback = null;
                mHandler.removeCallbacks(mMtuTimeout);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onMtuChanged(mtu);
                } else {
                    callback.onSetMTUFailure(new BleException("mtu failed, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            runOnMain(() -> {
                BleNotifyCallback callback = mNotifyCallbacks.get(characteristic.getUuid());
                if (gatt == mGatt && callback != null) {
                    callback.onCharacteristicChanged(value);
                }
            });
        }

        /** API 33 以下只回调这个 */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }
    }
}
