/*
 * Base class for permission-request callbacks that answers any denial with the same toast, whether
 * or not the user chose never to be asked again.
 */
package com.pridalin.thickness.other;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.toast.ToastUtils;
import com.pridalin.thickness.R;

import java.util.List;

/**
 * 权限申请回调：被拒绝时提示
 */
public abstract class PermissionCallback implements OnPermissionCallback {

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        ToastUtils.show(R.string.permission_denied);
    }
}
