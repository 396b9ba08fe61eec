// Stand-in for the permission library (com.hjq.permissions) that no registry serves: the result
// callback of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * 有权限被授予时回调
     *
     * @param permissions 已授予的权限
     * @param all         是否全部授予
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * 有权限被拒绝时回调
     *
     * @param permissions 被拒绝的权限
     * @param never       是否有权限被永久拒绝
     */
    default void onDenied(List<String> permissions, boolean never) {}
}
