/*
 * Base fragment that lets screens use the host activity's loading dialog and run three
 * asynchronous pre-checks before Bluetooth work: runtime permissions, whether Bluetooth is on and
 * whether location services are on. Each check reports its outcome through OnCheckListener.onCheck
 * rather than a return value. Where the user can still fix a problem, it re-prompts through a
 * confirm dialog or a system screen.
 */
package com.pridalin.thickness.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.base.BaseDialog;
import com.hjq.base.BaseFragment;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.pridalin.thickness.R;
import com.pridalin.thickness.action.ToastAction;
import com.pridalin.thickness.other.DialogUtils;
import com.pridalin.thickness.other.MyUtils;
import com.pridalin.thickness.other.PermissionCallback;
import com.pridalin.thickness.other.listener.OnCheckListener;
import com.pridalin.thickness.ui.dialog.MessageDialog;

import java.util.List;

/**
 *    desc   : 业务 Fragment
 */
public abstract class AppFragment<A extends AppActivity> extends BaseFragment<A> implements ToastAction {

    /**
     * 是否显示加载对话框
     */
    public boolean isShowDialog() {
        // The dialog helpers forward to the attached AppActivity. When the fragment is not
        // attached they do nothing, and isShowDialog returns false.
        AppActivity activity = getAttachActivity();
        if (activity == null) {
            return false;
        }

        return activity.isShowDialog();
    }

    /**
     * 显示加载对话框
     */
    public void showDialog() {
        showDialog(R.string.common_loading);
    }

    public void showDialog(int resId) {
        AppActivity activity = getAttachActivity();
        if (activity == null) {
            return;
        }

        // The resource id is turned into text through StringUtils before it is handed to the
        // activity.
        activity.showDialog(StringUtils.getString(resId));
    }

    /**
     * 隐藏加载对话框
     */
    public void hideDialog() {
        AppActivity activity = getAttachActivity();
        if (activity == null) {
            return;
        }

        activity.hideDialog();
    }

    public void checkPermission(OnCheckListener onCheckListener) {
        // Location permissions are always requested. Bluetooth scan and connect are added on
        // Android 12 (API 31) and later, and the media read permissions are requested on every
        // version.
        XXPermissions permissionBuilder = XXPermissions.with(this)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .permission(Permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionBuilder
                    .permission(Permission.BLUETOOTH_SCAN)
                    .permission(Permission.BLUETOOTH_CONNECT)
                    .unchecked();
        }
        permissionBuilder
                .permission(Permission.READ_MEDIA_IMAGES)
                .permission(Permission.READ_MEDIA_VIDEO)
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // When only some permissions are granted, a confirm dialog offers a retry.
                        // Confirm runs the whole request again by calling checkPermission
                        // recursively with the same listener, and cancel reports false.
                        if (allGranted) {
                            onCheckListener.onCheck(true);
                            return;
                        }
                        DialogUtils.showConfirm(getContext(), R.string.permission_denied,
                                new MessageDialog.OnListener() {
                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        checkPermission(onCheckListener);
                                    }

                                    @Override
                                    public void onCancel(BaseDialog dialog) {
                                        onCheckListener.onCheck(false);
                                    }
                                });
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A denial shows a toast and reports false without offering a retry.
                        toast(R.string.permission_denied);
                        onCheckListener.onCheck(false);
                    }
                });
    }

    public void checkBleEnabled(OnCheckListener onCheckListener) {
        // If Bluetooth is off, the system enable screen is launched. The result callback ignores
        // resultCode and re-reads the adapter, so the listener receives the adapter's real state,
        // with a toast when it is still off.
        BluetoothManager bluetoothManager = getSystemService(BluetoothManager.class);
        if (!bluetoothManager.getAdapter().isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), (resultCode, data) -> {
                if (!bluetoothManager.getAdapter().isEnabled()) {
                    toast(R.string.error_ble_no_enabled);
                }
                onCheckListener.onCheck(bluetoothManager.getAdapter().isEnabled());
            });
            return;
        }
        onCheckListener.onCheck(true);
    }

    public void checkLocationService(OnCheckListener onCheckListener) {
        // If location is already enabled, the listener gets true at once. Otherwise the system
        // location settings open, and the state is read again when the user returns.
        if (MyUtils.isLocationEnabled()) {
            onCheckListener.onCheck(true);
            return;
        }
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), (resultCode, data) -> {
            if (MyUtils.isLocationEnabled()) {
                onCheckListener.onCheck(true);
                return;
            }
            // If location is still off after returning, confirm loops back into
            // checkLocationService, which opens the settings again, and cancel reports false. True
            // is therefore reported only once location is actually on.
            DialogUtils.showConfirm(getContext(), R.string.location_service_no_open,
                    new MessageDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            checkLocationService(onCheckListener);
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            onCheckListener.onCheck(false);
                        }
                    });
        });
    }

}
