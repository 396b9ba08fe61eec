/*
 * Static helpers over the two DAOs of the application's shared DaoSession, one for measurement
 * groups and one for Bluetooth devices. Each call fetches its DAO from AppApplication, so the
 * session must exist before any method here runs. initPresetData uses a stored preference flag to
 * seed a single default group once. The group queries return the open group and all groups in
 * creation-time order.
 */
package com.pridalin.thickness.db;

import com.blankj.utilcode.util.SPUtils;
import com.pridalin.thickness.app.AppApplication;
import com.pridalin.thickness.app.AppConstant;
import com.pridalin.thickness.db.dao.DeviceInfo;
import com.pridalin.thickness.db.dao.DeviceInfoDao;
import com.pridalin.thickness.db.dao.GroupInfo;
import com.pridalin.thickness.db.dao.GroupInfoDao;
import com.pridalin.thickness.other.MyUtils;

import java.util.List;

/**
 * 数据库操作
 */
public final class DBUtils {

    private static GroupInfoDao getGroupInfoDao() {
        return AppApplication.getInstance().mDaoSession.getGroupInfoDao();
    }

    private static DeviceInfoDao getDeviceInfoDao() {
        return AppApplication.getInstance().mDaoSession.getDeviceInfoDao();
    }

    /**
     * 首次启动时创建一个打开的默认分组
     */
    public static void initPresetData() {
        // The flag is written only after the group is saved, so if saving throws, the next start
        // tries again.
        if (SPUtils.getInstance().getBoolean(AppConstant.SPKey.IS_INIT_PRESET_DATA, false)) {
            return;
        }
        GroupInfo info = MyUtils.createGroupInfo(MyUtils.getNewGroupName(true), AppConstant.Config.DEFAULT_SIMPLE_MAX_COUNT);
        saveGroupInfo(info);
        SPUtils.getInstance().put(AppConstant.SPKey.IS_INIT_PRESET_DATA, true);
    }

    /**
     * 当前打开的分组
     */
    public static GroupInfo getGroupInfoOpen() {
        // If several groups are marked open, the one with the latest crateTime is returned; with
        // none, unique returns null.
        return getGroupInfoDao().queryBuilder()
                .where(GroupInfoDao.Properties.IsOpen.eq(true))
                .orderDesc(GroupInfoDao.Properties.CrateTime)
                .limit(1)
                .unique();
    }

    public static void saveGroupInfo(GroupInfo info) {
        // insertOrReplace updates the row with the same id or inserts a new one; in SQLite, a row
        // with the same unique crateTime but another id is also replaced.
        getGroupInfoDao().insertOrReplace(info);
    }

    public static void saveGroupInfo(GroupInfo info, boolean isOpen) {
        info.setIsOpen(isOpen);
        saveGroupInfo(info);
    }

    /**
     * 所有分组，按创建时间排序
     */
    public static List<GroupInfo> getGroupInfoList() {
        return getGroupInfoDao().queryBuilder()
                .orderAsc(GroupInfoDao.Properties.CrateTime)
                .list();
    }

    public static void deleteGroupInfo(GroupInfo info) {
        getGroupInfoDao().delete(info);
    }

    /**
     * 已绑定的设备，没有时为 null
     */
    public static DeviceInfo getBindingDevice() {
        return getDeviceInfoDao().queryBuilder()
                .where(DeviceInfoDao.Properties.IsBinding.eq(true))
                .limit(1)
                .unique();
    }

    /**
     * 保存设备，null 时不做处理（之前没有绑定设备）
     */
    public static void saveDevice(DeviceInfo info) {
        if (info == null) {
            return;
        }
        getDeviceInfoDao().insertOrReplace(info);
    }

    public static void deleteBindingDevice() {
        // Removes every row marked as bound in one SQL delete; entities already loaded into the
        // session keep their state.
        getDeviceInfoDao().queryBuilder()
                .where(DeviceInfoDao.Properties.IsBinding.eq(true))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public static void deleteDevice(DeviceInfo info) {
        getDeviceInfoDao().delete(info);
    }
}
