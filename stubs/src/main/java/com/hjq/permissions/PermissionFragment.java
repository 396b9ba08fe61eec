// Stand-in for the permission library (com.hjq.permissions) that no registry serves: the headless
// fragment that asks the system and reports the answer.
package com.hjq.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 无界面 Fragment：添加后申请权限，收到结果后回调并移除自己
 */
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1;

    /** 申请前已授予的 */
    private List<String> mGranted;
    /** 要申请的 */
    private List<String> mPermissions;
    private OnPermissionCallback mCallback;

    static void request(FragmentActivity activity, List<String> granted, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mGranted = granted;
        fragment.mPermissions = permissions;
        fragment.mCallback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建出来的实例没有请求内容，直接移除
        if (mPermissions == null) {
            detach();
            return;
        }
        requestPermissions(mPermissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This stub ignores requestCode and uses a fixed REQUEST_CODE; the library checks that the
        // code matches its own request before handling the result.
        List<String> granted = new ArrayList<>(mGranted);
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : mPermissions) {
            if (isGranted(permission, permissions, grantResults)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // 拒绝后系统不再给出说明，视为永久拒绝
                never |= !shouldShowRequestPermissionRationale(permission);
            }
        }
        detach();
        if (!granted.isEmpty()) {
            mCallback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            mCallback.onDenied(denied, never);
        }
    }

    /** 结果里没有的（如请求被取消）算作拒绝 */
    private static boolean isGranted(String permission, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    private void detach() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
