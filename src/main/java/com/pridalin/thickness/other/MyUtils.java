/*
 * Collects helpers shared across the app: posting EventBus messages, beep and vibration feedback
 * driven by saved settings, decoding big-endian bytes, building and checking measurement groups,
 * and formatting values, units and result colours for display. Group-name numbering and the
 * feedback switches are stored in SPUtils preferences, so they survive restarts. The only mutable
 * in-memory state is one ToneGenerator, created on first use and reused for every beep.
 */
package com.pridalin.thickness.other;

import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.ColorRes;
import androidx.core.location.LocationManagerCompat;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.pridalin.thickness.R;
import com.pridalin.thickness.app.AppConstant;
import com.pridalin.thickness.app.AppConstant.MeasureResultLimit;
import com.pridalin.thickness.app.AppConstant.SPKey;
import com.pridalin.thickness.db.DBUtils;
import com.pridalin.thickness.db.dao.DeviceInfo;
import com.pridalin.thickness.db.dao.GroupInfo;
import com.pridalin.thickness.db.dao.GroupInfo.MeasureData;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 工具类
 */
public final class MyUtils {

    /** 单位：0 毫米，1 英寸 */
    private static final int UNITS_INCH = 1;

    /** 提示音、振动时长（毫秒） */
    private static final int SOUND_DURATION = 150;
    /**
     * long because the Vibrator APIs take durations as long milliseconds.
     */
    private static final long VIBRATE_DURATION = 200;

    /**
     * Kept for the life of the process so each beep reuses the same generator.
     */
    private static ToneGenerator sToneGenerator;

    /**
     * 发送事件
     */
    public static void postEvent(int type, Object data) {
        // Every event uses the one MessageEvent class, so subscribers must check type to tell
        // messages apart.
        EventBus.getDefault().post(new MessageEvent(type, data));
    }

    /**
     * 提示音和振动，超限（alarm）默认开启，普通测量默认关闭
     */
    public static void showSoundVibrate(boolean alarm) {
        SPUtils sp = SPUtils.getInstance();
        // The fallback passed to getBoolean is alarm itself, which produces the defaults described
        // above; a saved setting overrides it.
        boolean sound = sp.getBoolean(alarm ? SPKey.SETTING_SOUND_ALARM : SPKey.SETTING_SOUND_MEASURE, alarm);
        boolean vibrate = sp.getBoolean(alarm ? SPKey.SETTING_VIBRATE_ALARM : SPKey.SETTING_VIBRATE_MEASURE, alarm);
        if (sound) {
            if (sToneGenerator == null) {
                sToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            sToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, SOUND_DURATION);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) Utils.getApp().getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists only from API 26 (O), so older devices use vibrate(long).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_DURATION, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    /**
     * 字节数组转 int，高位在前
     */
    public static int toInt(byte[] bytes) {
        // Starting from 0 means an empty array returns 0.
        int value = 0;
        for (byte b : bytes) {
            // Each byte shifts the total left by 8 bits, e.g. {0x01, 0x02} gives 0x0102 = 258; &
            // 0xFF stops sign extension, so byte -1 adds 255 rather than -1. With more than four
            // bytes only the last four remain, because earlier bits shift out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * 定位服务是否开启
     */
    public static boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        // LocationManagerCompat gives the same check across API levels.
        return LocationManagerCompat.isLocationEnabled(locationManager);
    }

    public static boolean isApi33() {
        // API 33 is Android 13.
        return Build.VERSION.SDK_INT >= 33;
    }

    /**
     * 新建一个打开的分组：默认上/下限，maxCount 条空白数据，已绑定设备的设置
     */
    public static GroupInfo createGroupInfo(String name, int maxCount) {
        GroupInfo info = new GroupInfo();
        info.setCrateTime(System.currentTimeMillis());
        info.setIsOpen(true);
        info.setGroupName(name);
        info.setMaxCount(maxCount);
        info.setCurrentPosition(-1);
        info.setOut_up_limit(AppConstant.Config.DEFAULT_OUT_UP_LIMIT);
        info.setOut_down_limit(AppConstant.Config.DEFAULT_OUT_DOWN_LIMIT);
        List<MeasureData> list = new ArrayList<>();
        // Fills data with exactly maxCount blank entries; a maxCount of zero or less leaves the
        // list empty.
        for (int i = 0; i < maxCount; i++) {
            list.add(new MeasureData());
        }
        info.setData(list);
        // Without a bound device, PN, materials, units and sound speed keep GroupInfo's defaults.
        DeviceInfo device = DBUtils.getBindingDevice();
        if (device != null) {
            info.setPN(device.getPN());
            info.setMaterials(device.getMaterials());
            info.setUnits(device.getUnits());
            info.setSoundSpeed(device.getSoundSpeed());
        }
        return info;
    }

    /**
     * 新分组名：默认名 + 序号，update 为 true 时序号加一
     */
    public static String getNewGroupName(boolean update) {
        // The index defaults to 1 and is read before any increment: with 3 stored, this returns
        // the default name plus "3" and, if update is true, stores 4.
        String name = AppConstant.Config.DEFAULT_GROUP_NAME + SPUtils.getInstance().getInt(SPKey.GROUP_NAME_INDEX, 1);
        if (update) {
            updateGroupNameIndex();
        }
        return name;
    }

    public static void updateGroupNameIndex() {
        SPUtils sp = SPUtils.getInstance();
        // With no stored value this writes 2, since the default of 1 is incremented.
        sp.put(SPKey.GROUP_NAME_INDEX, sp.getInt(SPKey.GROUP_NAME_INDEX, 1) + 1);
    }

    /**
     * 分组还没有测量数据时返回 true，可以直接使用新的设置
     */
    public static boolean checkGroupInfoSetting(GroupInfo info) {
        // An empty data list also counts as having no measurements and returns true.
        for (MeasureData item : info.getData()) {
            if (!item.isBlank()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 设备的材质、单位、声速与分组相同时返回 true，没有设备时返回 defaultValue
     */
    public static boolean checkDeviceInfoSetting(DeviceInfo device, GroupInfo info, boolean defaultValue) {
        if (device == null) {
            return defaultValue;
        }
        // All three must match; any single difference returns false.
        return device.getMaterials() == info.getMaterials()
                && device.getUnits() == info.getUnits()
                && device.getSoundSpeed() == info.getSoundSpeed();
    }

    /**
     * 毫米保留两位小数，英寸保留三位
     */
    public static String formatValue(int units, float value) {
        // Locale.ENGLISH keeps the decimal point a dot on every device: 2.5 gives "2.500" for
        // units 1 and "2.50" for any other units value, which is treated as millimetres.
        return String.format(Locale.ENGLISH, units == UNITS_INCH ? "%.3f" : "%.2f", value);
    }

    @ColorRes
    public static int getResultColor(int result) {
        // Any result other than the three listed, including UNKNOWN, gets the unknown colour.
        switch (result) {
            case MeasureResultLimit.NORMAL:
                return R.color.result_normal;
            case MeasureResultLimit.OUT_UP_LIMIT:
                return R.color.result_out_up_limit;
            case MeasureResultLimit.OUT_DOWN_LIMIT:
                return R.color.result_out_down_limit;
            default:
                return R.color.result_unknown;
        }
    }

    public static String getProbeText(GroupInfo info) {
        return StringUtils.getString(R.string.data_probe_text, info.getPN());
    }

    public static String getMaterialsText(GroupInfo info) {
        return StringUtils.getString(R.string.data_materials_text, info.getMaterials());
    }

    public static String getUnitsText(GroupInfo info) {
        // As in formatValue, only units 1 counts as inches; every other value shows millimetres.
        return StringUtils.getString(info.getUnits() == UNITS_INCH ? R.string.data_units_inch : R.string.data_units_mm);
    }
}
