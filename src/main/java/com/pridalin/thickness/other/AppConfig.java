/*
 * Exposes build-time values from the generated BuildConfig through static getters, so the rest of
 * the app reads build type, package, version, debug and logging flags, host and report ID from one
 * place.
 */
package com.pridalin.thickness.other;

import com.pridalin.thickness.BuildConfig;

/**
 * desc: 包配置
 */
public final class AppConfig {

    public static String getBuildType() {
        return BuildConfig.BUILD_TYPE;
    }

    public static String getPackageName() {
        return BuildConfig.APPLICATION_ID;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 是否为 Debug 版本
     */
    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    /**
     * 是否启用日志打印
     */
    public static boolean isLogEnable() {
        // LOG_ENABLE is a separate build field, so logging can be switched per build independently
        // of DEBUG.
        return BuildConfig.LOG_ENABLE;
    }

    /**
     * 主机地址
     */
    public static String getHostUrl() {
        return  BuildConfig.HOST_URL;
    }

    /**
     * 崩溃日志上报
     */
    public static String getBuglyId(){
        return  BuildConfig.BUGLY_ID;
    }

}
