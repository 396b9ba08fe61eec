/*
 * Groups the app's fixed values into nested holder classes. These cover the default group name and
 * result limits, three sets of Bluetooth LE service, write and notify UUIDs, direction codes,
 * limit-check result codes and event type ids. They also hold fixed command strings and
 * SharedPreferences key names. All are static final primitives or strings, so they are
 * compile-time constants that callers inline.
 */
package com.pridalin.thickness.app;

/**
 *    desc   : 常量
 */
public class AppConstant {

    // UUID相关配置
    public static class Config {
        public static final String DEFAULT_GROUP_NAME = "Group";

        // 默认简易模式 最多条数
        public static final int DEFAULT_SIMPLE_MAX_COUNT = 50;
        /**
         * Default upper and lower limits, 1000 and 0, used unless other values are configured.
         */
        public static final float DEFAULT_OUT_UP_LIMIT = 1000f;
        public static final float DEFAULT_OUT_DOWN_LIMIT = 0f;
        /**
         * First UUID set: service, write characteristic and notify characteristic each have their
         * own UUID.
         */
        public static final String SERVICE_UUID_1 = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
        public static final String WRITE_UUID_1 = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
        public static final String NOTIFY_UUID_1 = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

        /**
         * In this set and the next, the write and notify UUIDs are identical, so a single
         * characteristic serves both directions.
         */
        public static final String SERVICE_UUID_2 = "0000fff0-0000-1000-8000-00805f9b34fb";
        public static final String WRITE_UUID_2 = "0000fff1-0000-1000-8000-00805f9b34fb";
        public static final String NOTIFY_UUID_2 = "0000fff1-0000-1000-8000-00805f9b34fb";

        public static final String SERVICE_UUID_3 = "00001001-0000-1000-8000-00805f9b34fb";
        public static final String WRITE_UUID_3 = "00001002-0000-1000-8000-00805f9b34fb";
        public static final String NOTIFY_UUID_3 = "00001002-0000-1000-8000-00805f9b34fb";
    }

    // 角度
    public static class Angle {
        public static final int UP = 4;
        public static final int RIGHT_UP_45 = 3;
        public static final int LEFT = 2;
        public static final int LEFT_DOWN_45 = 1;
        public static final int DOWN = 0;

        /**
         * INVALID sits far outside the 0 to 4 range of the direction codes, so it cannot be
         * mistaken for a real direction.
         */
        public static final int INVALID = 255;
    }

    // 测量结果超出设置的限制
    public static class MeasureResultLimit {
        public static final int NORMAL = 0;
        public static final int OUT_UP_LIMIT = 1;
        public static final int OUT_DOWN_LIMIT = 2;
        /**
         * UNKNOWN is -1, so it cannot collide with the non-negative result codes above.
         */
        public static final int UNKNOWN = -1;
    }

    public static class EventType {
        /**
         * The four ids are distinct values starting at 1001, so a handler can switch on them
         * without ambiguity.
         */
        public static final int DEVICE_INFO = 1001;
        public static final int DEVICE_SETTING = 1002;
        public static final int MEASURE_DATA = 1003;
        public static final int BLE_CONNECT_CHANGE = 1004;

    }

    public static class Command {
        /**
         * Fixed command strings, treated as opaque values and used exactly as written.
         */
        public static final String READ_INFO = "AB2005001200946B";
        public static final String READ_SETTING = "AB202100040090FB";
        public static final String NO_PROBE = "ABA00879E6";
    }

    // SP保存的key
    public static class SPKey {
        public static final String IS_INIT_PRESET_DATA = "IS_INIT_PRESET_DATA";
        public static final String GROUP_NAME_INDEX = "group_name_index";
        public static final String MEASURE_MODE_INDEX = "measure_mode_index";
        public static final String SETTING_SOUND_MEASURE = "setting_sound_measure";
        public static final String SETTING_SOUND_ALARM = "setting_sound_alarm";
        public static final String SETTING_VIBRATE_MEASURE = "setting_vibrate_measure";
        public static final String SETTING_VIBRATE_ALARM = "setting_vibrate_alarm";
    }
}
