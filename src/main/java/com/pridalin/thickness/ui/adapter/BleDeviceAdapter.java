/*
 * Binds a list of scanned Bluetooth devices to rows showing name, MAC address and signal strength;
 * every row uses the same layout, so onCreateViewHolder ignores viewType.
 */
package com.pridalin.thickness.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.base.BaseAdapter;
import com.pridalin.thickness.R;
import com.pridalin.thickness.app.AppAdapter;
import com.pridalin.thickness.db.dao.DeviceInfo;

/**
 * 蓝牙设备适配器：名称、MAC、信号强度
 */
public final class BleDeviceAdapter extends AppAdapter<DeviceInfo> {

    public BleDeviceAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView tv_name;
        private final TextView tv_mac;
        private final TextView tv_rssi;

        private ViewHolder() {
            // The base holder inflates the row layout, and the three text views are looked up once
            // here and reused on each bind.
            super(R.layout.ble_device_item);
            tv_name = findViewById(R.id.tv_name);
            tv_mac = findViewById(R.id.tv_mac);
            tv_rssi = findViewById(R.id.tv_rssi);
        }

        @Override
        public void onBindView(int position) {
            DeviceInfo deviceInfo = getItem(position);
            tv_name.setText(deviceInfo.getName());
            tv_mac.setText(deviceInfo.getMac());
            // The signal value is passed as an argument to a string resource, so the surrounding
            // text and units come from resources.
            tv_rssi.setText(getContext().getString(R.string.device_rssi, deviceInfo.getRssi()));
        }
    }
}
