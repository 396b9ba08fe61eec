package com.pridalin.thickness;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pridalin.hardness";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pridalin";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "1.9.4";
  public static final boolean LOG_ENABLE = false;
  public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
  public static final String HOST_URL = "https://www.baidu.com/";
  public static final int appType = 1;
}
