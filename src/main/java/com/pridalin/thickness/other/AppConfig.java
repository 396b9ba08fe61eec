package com.pridalin.thickness.other;

/**
 * desc: 包配置
 */
public final class AppConfig {

    public static String getBuildType() {
        return "release";
    }

    public static String getPackageName() {
        return "com.pridalin.hardness";
    }

    public static int getVersionCode() {
        return 25;
    }

    public static String getVersionName() {
        return "1.9.4";
    }

    /**
     * 是否为 Debug 版本
     */
    public static boolean isDebug() {
        // Because this is false, BleService plays R.raw.keep instead of R.raw.test and shows no
        // content text in its notification.
        return false;
    }

    /**
     * 是否启用日志打印
     */
    public static boolean isLogEnable() {
        return false;
    }

    /**
     * 主机地址
     */
    public static String getHostUrl() {
        return  "https://www.baidu.com/";
    }

    /**
     * 崩溃日志上报
     */
    public static String getBuglyId(){
        return  "YOUR_BUGLY_APP_ID";
    }

}
