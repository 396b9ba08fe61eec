/*
 * Holds one DeviceInfoDao and one GroupInfoDao bound to a database, each with its own copy of the
 * master's DAO config. Cloning the config and setting the identity scope per session keeps the
 * entity caches of different sessions apart.
 */
package com.pridalin.thickness.db.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig deviceInfoDaoConfig;
    private final DaoConfig groupInfoDaoConfig;

    private final DeviceInfoDao deviceInfoDao;
    private final GroupInfoDao groupInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold both DAO classes, as DaoMaster registers them; a missing entry fails
        // here with a NullPointerException.
        deviceInfoDaoConfig = daoConfigMap.get(DeviceInfoDao.class).clone();
        deviceInfoDaoConfig.initIdentityScope(type);

        groupInfoDaoConfig = daoConfigMap.get(GroupInfoDao.class).clone();
        groupInfoDaoConfig.initIdentityScope(type);

        deviceInfoDao = new DeviceInfoDao(deviceInfoDaoConfig, this);
        groupInfoDao = new GroupInfoDao(groupInfoDaoConfig, this);

        // Registering by entity class lets the base session find the right DAO in its generic
        // insert, update and delete methods.
        registerDao(DeviceInfo.class, deviceInfoDao);
        registerDao(GroupInfo.class, groupInfoDao);
    }

    public DeviceInfoDao getDeviceInfoDao() {
        return deviceInfoDao;
    }

    public GroupInfoDao getGroupInfoDao() {
        return groupInfoDao;
    }

}
