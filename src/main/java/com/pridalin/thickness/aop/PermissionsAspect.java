/*
 * Intercepts methods annotated with Permissions and runs their body only after every listed
 * permission is granted. It first picks an Activity to request from, then rewrites storage
 * permissions into media permissions when MyUtils.isApi33() is true. It requests the resulting
 * list through XXPermissions and calls proceed() from the grant callback. Because proceed() runs
 * later from that callback, the advice returns nothing and any return value of the annotated
 * method is discarded.
 */
package com.pridalin.thickness.aop;

import android.app.Activity;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.pridalin.thickness.manager.ActivityManager;
import com.pridalin.thickness.other.MyUtils;
import com.pridalin.thickness.other.PermissionCallback;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

import timber.log.Timber;

@Aspect
public class PermissionsAspect {

    /**
     * 带有权限注解的方法
     */
    @Pointcut("execution(@com.pridalin.thickness.aop.Permissions * *(..))")
    public void method() {
    }


    @Around("method() && @annotation(permissions)")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint, Permissions permissions) {
        // 第一步：判断申请权限的 Activity 是否为空，如果为空就获取栈顶的 Activity
        Activity activity = null;
        for (Object object : joinPoint.getArgs()) {
            // 从参数列表中获取 Activity 对象
            if (object instanceof Activity) {
                activity = ((Activity) object);
                break;
            }
        }
        if ((activity == null) || activity.isFinishing() || activity.isDestroyed()) {
            // 如果这个 Activity 对象是空或者已经被销毁了，就从堆中重新获取一个 activity 来请求权限
            activity = ActivityManager.getInstance().getTopActivity();
        }
        // This check runs again after the fallback to the top Activity. If no usable Activity
        // remains, the annotated method is skipped entirely, not deferred.
        if ((activity == null) || activity.isFinishing() || activity.isDestroyed()) {
            // 防止 Activity 状态异常导致的问题
            Timber.e("The activity has been destroyed and permission requests cannot be made");
            return;
        }
        // 第二步：申请权限
        requestPermissions(joinPoint, activity, permissions.value());
    }

    private void requestPermissions(ProceedingJoinPoint joinPoint, Activity activity, String[] permissions) {
        List<String> list = new ArrayList<>();
        // Example when MyUtils.isApi33() is true: {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
        // CAMERA} becomes [READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, CAMERA]. The contains checks stop
        // the two storage entries from adding the media pair twice, while other permissions are
        // added exactly as given.
        for (String permission : permissions) {
            // Android 13 及以上用媒体权限替代存储读写权限
            if ((permission.equals(Permission.READ_EXTERNAL_STORAGE)
                    || permission.equals(Permission.WRITE_EXTERNAL_STORAGE)) && MyUtils.isApi33()) {
                if (!list.contains(Permission.READ_MEDIA_IMAGES)) {
                    list.add(Permission.READ_MEDIA_IMAGES);
                }
                if (!list.contains(Permission.READ_MEDIA_VIDEO)) {
                    list.add(Permission.READ_MEDIA_VIDEO);
                }
            } else {
                list.add(permission);
            }
        }
        XXPermissions.with(activity)
                .permission(list)
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> list, boolean all) {
                        // A partial grant leaves the method unrun. Exceptions thrown by the method
                        // body are handed to CrashReport.postCatchedException and do not reach the
                        // original caller.
                        if (all) {
                            try {
                                joinPoint.proceed();
                            } catch (Throwable e) {
                                CrashReport.postCatchedException(e);
                            }
                        }
                    }
                });
    }

}
