// Stand-in for the permission library (com.hjq.permissions) that no registry serves: the request
// builder, written from this app's callers on top of androidx's permission API.
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求：已授予的立即回调，其余经 Activity 向系统申请，按结果回调
 */
public final class XXPermissions {

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(String permission) {
        if (!mPermissions.contains(permission)) {
            mPermissions.add(permission);
        }
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        for (String permission : permissions) {
            permission(permission);
        }
        return this;
    }

    /**
     * 不做清单和版本检查
     */
    public XXPermissions unchecked() {
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (isGranted(mContext, permission)) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        // The context must itself be a FragmentActivity or this cast throws ClassCastException,
        // whereas the library finds the activity behind a wrapped context.
        PermissionFragment.request((FragmentActivity) mContext, granted, missing, callback);
    }

    /**
     * 当前系统没有的权限（如 API 31 以下的蓝牙扫描/连接，API 33 以下的媒体读取）视为已授予
     */
    static boolean isGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < getSinceSdk(permission)) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only these four permissions count as granted below their API level in this stub; the library
     * knows many more.
     */
    private static int getSinceSdk(String permission) {
        switch (permission) {
            case Permission.BLUETOOTH_SCAN:
            case Permission.BLUETOOTH_CONNECT:
                return Build.VERSION_CODES.S;
            case Permission.READ_MEDIA_IMAGES:
            case Permission.READ_MEDIA_VIDEO:
                return Build.VERSION_CODES.TIRAMISU;
            default:
                return 0;
        }
    }
}
