/*
 * Lets the user scan for Bluetooth LE devices, bind one and unbind it, using two lists: the bound
 * device read from the database and the devices seen in the current scan. The start button runs a
 * chain of permission, location-service and Bluetooth checks, then toggles a scan on the BleUtils
 * singleton, whose callbacks feed updateScanUI. Tapping a scanned device connects to it, storing
 * it as bound before the result is known and restoring the previous binding if the connection
 * fails. Tapping the bound device asks for confirmation, then disconnects and deletes it. Scanning
 * stops whenever the fragment pauses.
 */
package com.pridalin.thickness.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.pridalin.thickness.R;
import com.pridalin.thickness.aop.SingleClick;
import com.pridalin.thickness.app.TitleBarFragment;
import com.pridalin.thickness.db.DBUtils;
import com.pridalin.thickness.db.dao.DeviceInfo;
import com.pridalin.thickness.other.BleUtils;
import com.pridalin.thickness.other.DialogUtils;
import com.pridalin.thickness.other.listener.OnConnectListener;
import com.pridalin.thickness.other.listener.OnScanListener;
import com.pridalin.thickness.ui.activity.HomeActivity;
import com.pridalin.thickness.ui.adapter.BleDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

public final class BleFragment extends TitleBarFragment<HomeActivity> {

    public static BleFragment newInstance() {
        return new BleFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ble_fragment;
    }

    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled();
    }

    /**
     * These views and adapters are set in initView; loadData and updateScanUI use them without
     * null checks, so they rely on initView having run first.
     */
    TextView tv_ble_status;
    LottieAnimationView lottie_loading;
    Button btn_start;
    RecyclerView recycler_view_binding;
    RecyclerView recycler_view_other;
    /**
     * bindingBleDeviceAdapter holds the bound device loaded from the database, and
     * otherBleDeviceAdapter holds the devices found during the current scan.
     */
    BleDeviceAdapter bindingBleDeviceAdapter;
    BleDeviceAdapter otherBleDeviceAdapter;


    @Override
    protected void initView() {
        tv_ble_status = findViewById(R.id.tv_ble_status);
        lottie_loading = findViewById(R.id.lottie_loading);
        btn_start = findViewById(R.id.btn_start);
        recycler_view_binding = findViewById(R.id.recycler_view_binding);
        recycler_view_other = findViewById(R.id.recycler_view_other);

        bindingBleDeviceAdapter = new BleDeviceAdapter(getContext());
        otherBleDeviceAdapter = new BleDeviceAdapter(getContext());

        // Tapping a row in the bound list starts unbinding, and tapping a row in the scan list
        // starts binding; each listener looks up the item by its adapter position.
        bindingBleDeviceAdapter.setOnItemClickListener((RecyclerView recyclerView, View view, int position) -> {
            unbindingDevice(bindingBleDeviceAdapter.getItem(position));
        });
        otherBleDeviceAdapter.setOnItemClickListener((RecyclerView recyclerView, View view, int position) -> {
            bindingDevice(otherBleDeviceAdapter.getItem(position));
        });

        recycler_view_binding.setAdapter(bindingBleDeviceAdapter);
        recycler_view_other.setAdapter(otherBleDeviceAdapter);

        setOnClickListener(btn_start);

    }

    @Override
    protected void initData() {
        mBluetoothAdapter = getSystemService(BluetoothManager.class).getAdapter();

        loadData();
    }

    BluetoothAdapter mBluetoothAdapter;


    /**
     * When a device is stored it is shown as a one-item list; when none is stored the bound list
     * is left as it is, so a list cleared by unbinding stays empty.
     */
    private void loadData() {
        DeviceInfo deviceInfo = DBUtils.getBindingDevice();
        if (deviceInfo != null) {
            List<DeviceInfo> bindingDevices = new ArrayList<>();
            bindingDevices.add(deviceInfo);
            bindingBleDeviceAdapter.setData(bindingDevices);
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_start) {
            clickStart();
        }
    }

    private void bindingDevice(DeviceInfo deviceInfo) {
        // The current connection is dropped and the old binding is read before connecting, so
        // onFailure can put it back.
        BleUtils.getInstance().disconnect();
        DeviceInfo bindDeviceInfo = DBUtils.getBindingDevice();
        BleUtils.getInstance().connect(deviceInfo, new OnConnectListener() {
            @Override
            public void onStart() {
                // The chosen device replaces the old binding in the database as soon as the
                // connection starts, before success is known.
                bindingBleDeviceAdapter.notifyDataSetChanged();
                showDialog(R.string.ble_connecting);
                DBUtils.deleteBindingDevice();
                deviceInfo.setIsBinding(true);
                DBUtils.saveDevice(deviceInfo);
            }

            @Override
            public void onSuccess() {
                // On success the device leaves the scan list and reappears in the bound list
                // through the database reload, then the activity switches to its page at index 0.
                otherBleDeviceAdapter.removeItem(deviceInfo);
                loadData();
                hideDialog();
                HomeActivity homeActivity = getAttachActivity();
                if(homeActivity!=null){
                    homeActivity.switchFragment(0);
                }
            }

            @Override
            public void onFailure() {
                hideDialog();
                toast(R.string.ble_connect_failure);
                // Undoes the early binding: the new record is removed, the previously bound device
                // is saved back, and the bound list is reloaded.
                DBUtils.deleteBindingDevice();
                DBUtils.saveDevice(bindDeviceInfo);
                loadData();
            }
        });
    }

    private void unbindingDevice(DeviceInfo deviceInfo) {
        // Runs only after the user confirms the dialog: disconnects, deletes the record and
        // empties the bound list.
        DialogUtils.showConfirm(getContext(), R.string.tip_unbinding_device, (dialog) -> {
            BleUtils.getInstance().disconnect();
            DBUtils.deleteDevice(deviceInfo);
            bindingBleDeviceAdapter.clearData();
        });
    }

    /**
     * Each check reports through a callback that starts the next one, so scanning is reached only
     * when permission is granted, location service is on and Bluetooth is on; a false result at
     * any step ends the chain with nothing shown.
     */
    public void clickStart() {

        checkPermission((boolean granted) -> {
            if (granted) {

                checkLocationService((boolean locationEnabled) -> {
                    if (locationEnabled) {

                        checkBleEnabled(bleEnabled -> {
                            if (bleEnabled) {
                                // The same button toggles scanning: when a scan is already
                                // running, a press stops it instead of starting another.
                                if (!BleUtils.getInstance().isScanIng()) {
                                    BleUtils.getInstance().startScan(new OnScanListener() {
                                        @Override
                                        public void onStart() {
                                            updateScanUI(true, null);

                                        }

                                        @Override
                                        public void onEnd(List<DeviceInfo> list) {
                                            updateScanUI(false, null);
                                        }

                                        @Override
                                        public void onScan(DeviceInfo deviceInfo) {
                                            updateScanUI(true, deviceInfo);

                                        }
                                    });
                                } else {
                                    BleUtils.getInstance().stopScan();
                                }
                            }
                        });
                    }
                });
            }
        });

    }


    /**
     * With a device, the code looks for its MAC first in the bound list and then in the scan list,
     * updating that entry's RSSI and row. It appends the device to the scan list only when neither
     * list has it. For example, a bound device with MAC A that is seen again only has its signal
     * value refreshed and is never added to the scan list. With a null device, it switches the
     * status text, button label and loading animation between scanning and idle, and the start of
     * a scan clears the previous results.
     */
    final void updateScanUI(boolean scanning, DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            boolean isBinding = false;
            for (int i = 0; i < bindingBleDeviceAdapter.getData().size(); i++) {
                if (deviceInfo.getMac().equals(bindingBleDeviceAdapter.getData().get(i).getMac())) {
                    bindingBleDeviceAdapter.getData().get(i).setRssi(deviceInfo.getRssi());
                    bindingBleDeviceAdapter.notifyItemChanged(i);
                    isBinding = true;
                    break;
                }
            }

            boolean isFind = false;
            if (!isBinding) {
                for (int i = 0; i < otherBleDeviceAdapter.getData().size(); i++) {
                    if (deviceInfo.getMac().equals(otherBleDeviceAdapter.getData().get(i).getMac())) {
                        otherBleDeviceAdapter.getData().get(i).setRssi(deviceInfo.getRssi());
                        otherBleDeviceAdapter.notifyItemChanged(i);
                        isFind = true;
                        break;
                    }
                }
            }
            if (!isBinding && !isFind) {
                otherBleDeviceAdapter.addItem(deviceInfo);
            }


        } else {
            if (scanning) {
                tv_ble_status.setText(R.string.ble_status_scaning);
                btn_start.setText(R.string.stop_scan);
                lottie_loading.setVisibility(View.VISIBLE);
                otherBleDeviceAdapter.clearData();
            } else {
                tv_ble_status.setText(R.string.ble_status_scan);
                btn_start.setText(R.string.start_scan);
                lottie_loading.setVisibility(View.GONE);
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();

        // Stopping on pause ensures a scan does not keep running while the fragment is in the
        // background.
        BleUtils.getInstance().stopScan();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is created in initView, so the null check guards a resume before the views
        // exist; the refresh redraws the bound row.
        if (bindingBleDeviceAdapter != null) {
            bindingBleDeviceAdapter.notifyDataSetChanged();
        }
    }

}
