/*
 * Database entity for one measurement group, holding its settings, limits, summary statistics and
 * list of readings. The list is stored in a single TEXT column through MeasureDataConverter. The
 * nested MeasureData is one immutable reading, or a blank slot. It checks itself against the
 * group's upper and lower limits to give a result code and the matching display text.
 */
package com.pridalin.thickness.db.dao;

import com.blankj.utilcode.util.StringUtils;
import com.pridalin.thickness.R;
import com.pridalin.thickness.app.AppConstant.MeasureResultLimit;
import com.pridalin.thickness.db.MeasureDataConverter;
import com.pridalin.thickness.other.MyUtils;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

import java.util.List;

/**
 * 测量分组
 */
@Entity
public class GroupInfo {

    /**
     * Autoincrement primary key; left null on a new group so the database picks it.
     */
    @Id(autoincrement = true)
    private Long id;

    // 创建时间，唯一
    @Index(unique = true)
    private long crateTime;

    // 是否为当前打开的分组
    private boolean isOpen;

    private String groupName;

    // 最多条数
    private int maxCount;

    // 最后一条测量数据的位置
    private int currentPosition;

    // 上/下限值
    private float out_up_limit;
    /**
     * A reading equal to either limit still counts as normal in MeasureData.getResult.
     */
    private float out_down_limit;

    // 探头、材质、单位、声速
    private int PN;
    private int materials;
    private int units;
    private int soundSpeed;

    // 平均值、标准差、最大值、最小值
    private float average_value;
    private float standard_value;
    private float max_value;
    private float min_value;

    // 测量数据
    @Convert(converter = MeasureDataConverter.class, columnType = String.class)
    private List<MeasureData> data;

    /**
     * Sets every field directly in column order, including the readings list by reference.
     */
    public GroupInfo(Long id, long crateTime, boolean isOpen, String groupName, int maxCount,
            int currentPosition, float out_up_limit, float out_down_limit, int PN, int materials,
            int units, int soundSpeed, float average_value, float standard_value, float max_value,
            float min_value, List<MeasureData> data) {
        this.id = id;
        this.crateTime = crateTime;
        this.isOpen = isOpen;
        this.groupName = groupName;
        this.maxCount = maxCount;
        this.currentPosition = currentPosition;
        this.out_up_limit = out_up_limit;
        this.out_down_limit = out_down_limit;
        this.PN = PN;
        this.materials = materials;
        this.units = units;
        this.soundSpeed = soundSpeed;
        this.average_value = average_value;
        this.standard_value = standard_value;
        this.max_value = max_value;
        this.min_value = min_value;
        this.data = data;
    }

    /**
     * Leaves id and data null and every number 0, so isOpen is false until set.
     */
    public GroupInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCrateTime() {
        return this.crateTime;
    }

    public void setCrateTime(long crateTime) {
        this.crateTime = crateTime;
    }

    public boolean getIsOpen() {
        return this.isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public float getOut_up_limit() {
        return this.out_up_limit;
    }

    public void setOut_up_limit(float out_up_limit) {
        this.out_up_limit = out_up_limit;
    }

    public float getOut_down_limit() {
        return this.out_down_limit;
    }

    public void setOut_down_limit(float out_down_limit) {
        this.out_down_limit = out_down_limit;
    }

    public int getPN() {
        return this.PN;
    }

    public void setPN(int PN) {
        this.PN = PN;
    }

    public int getMaterials() {
        return this.materials;
    }

    public void setMaterials(int materials) {
        this.materials = materials;
    }

    public int getUnits() {
        return this.units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public int getSoundSpeed() {
        return this.soundSpeed;
    }

    public void setSoundSpeed(int soundSpeed) {
        this.soundSpeed = soundSpeed;
    }

    public float getAverage_value() {
        return this.average_value;
    }

    public void setAverage_value(float average_value) {
        this.average_value = average_value;
    }

    public float getStandard_value() {
        return this.standard_value;
    }

    public void setStandard_value(float standard_value) {
        this.standard_value = standard_value;
    }

    public float getMax_value() {
        return this.max_value;
    }

    public void setMax_value(float max_value) {
        this.max_value = max_value;
    }

    public float getMin_value() {
        return this.min_value;
    }

    public void setMin_value(float min_value) {
        this.min_value = min_value;
    }

    public List<MeasureData> getData() {
        // Returns the stored list itself, so changes to it alter this group; it is null on a new
        // group until set.
        return this.data;
    }

    public void setData(List<MeasureData> data) {
        this.data = data;
    }

    /**
     * 分组列表和提示中显示分组名
     */
    @Override
    public String toString() {
        // Returns null when no name has been set.
        return groupName;
    }

    /**
     * 一条测量数据，空白的占位项没有测量值
     */
    public static class MeasureData {

        /**
         * All three fields are final, so a reading never changes after creation; a new entry has
         * to replace it in the list.
         */
        private final boolean mBlank;
        private final byte mGroup;
        private final float mValue;

        /**
         * 空白数据
         */
        public MeasureData() {
            // Group and value are 0 here but carry no meaning; only isBlank marks the slot as
            // empty.
            mBlank = true;
            mGroup = 0;
            mValue = 0f;
        }

        /**
         * Used for real readings; group is a byte, so the converter narrows the stored number with
         * a cast when reading it.
         */
        public MeasureData(byte group, float value) {
            mBlank = false;
            mGroup = group;
            mValue = value;
        }

        /**
         * Checked by the converter, which writes a blank slot as JSON null, and by getResult and
         * getValueText.
         */
        public boolean isBlank() {
            return mBlank;
        }

        public byte getGroup() {
            return mGroup;
        }

        public float getValue() {
            return mValue;
        }

        /**
         * 与分组的上/下限比较
         */
        public int getResult(GroupInfo info) {
            // A blank slot has no value to compare, so it gets UNKNOWN before the limits are read.
            if (mBlank) {
                return MeasureResultLimit.UNKNOWN;
            }
            // The upper limit is checked first and both tests are strict: with limits 5.0 and 2.0,
            // readings of 5.0 and 2.0 give NORMAL, 5.1 gives OUT_UP_LIMIT and 1.9 gives
            // OUT_DOWN_LIMIT.
            if (mValue > info.getOut_up_limit()) {
                return MeasureResultLimit.OUT_UP_LIMIT;
            }
            if (mValue < info.getOut_down_limit()) {
                return MeasureResultLimit.OUT_DOWN_LIMIT;
            }
            return MeasureResultLimit.NORMAL;
        }

        public String getValueText(int units) {
            // Blank slots show a fixed string; other values are formatted by MyUtils.formatValue
            // for the given units code.
            return mBlank ? StringUtils.getString(R.string.data_value_blank) : MyUtils.formatValue(units, mValue);
        }

        public String getResultText(GroupInfo info) {
            // UNKNOWN falls to the default branch, as does any other code.
            switch (getResult(info)) {
                case MeasureResultLimit.NORMAL:
                    return StringUtils.getString(R.string.data_result_normal);
                case MeasureResultLimit.OUT_UP_LIMIT:
                    return StringUtils.getString(R.string.data_result_out_up_limit);
                case MeasureResultLimit.OUT_DOWN_LIMIT:
                    return StringUtils.getString(R.string.data_result_out_down_limit);
                default:
                    return StringUtils.getString(R.string.data_result_unknown);
            }
        }

        @Override
        public String toString() {
            // Debug text only; blank entries print no group or value.
            return mBlank ? "MeasureData{blank}" : "MeasureData{group=" + mGroup + ", value=" + mValue + "}";
        }
    }
}
