/*
 * Maps DeviceInfo objects to rows of the DEVICE_INFO table and back. Writing goes through
 * bindValues, which binds each field to a 1-based statement slot in column order. Reading goes
 * through readEntity, which takes the columns from a cursor offset in the same order, and
 * Properties exposes the same columns to query builders. The primary key is the _id column, held
 * in the entity's id and filled in from the row id after insert.
 */
package com.pridalin.thickness.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DEVICE_INFO".
 */
public class DeviceInfoDao extends AbstractDao<DeviceInfo, Long> {

    public static final String TABLENAME = "DEVICE_INFO";

    /**
     * Properties of entity DeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal is the column's position in the table and in readEntity, and
         * ordinal plus one is its bind slot; for example, IsBinding has ordinal 4, cursor column
         * offset+4 and slot 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Mac = new Property(2, String.class, "mac", false, "MAC");
        public final static Property Rssi = new Property(3, String.class, "rssi", false, "RSSI");
        public final static Property IsBinding = new Property(4, boolean.class, "isBinding", false, "IS_BINDING");
        public final static Property PN = new Property(5, int.class, "PN", false, "PN");
        public final static Property Materials = new Property(6, int.class, "materials", false, "MATERIALS");
        public final static Property Units = new Property(7, int.class, "units", false, "UNITS");
        public final static Property SoundSpeed = new Property(8, int.class, "soundSpeed", false, "SOUND_SPEED");
    }


    public DeviceInfoDao(DaoConfig config) {
        super(config);
    }

    public DeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement skips creation when the table already exists instead
        // of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"MAC\" TEXT," + // 2: mac
                "\"RSSI\" TEXT," + // 3: rssi
                "\"IS_BINDING\" INTEGER NOT NULL ," + // 4: isBinding
                "\"PN\" INTEGER NOT NULL ," + // 5: PN
                "\"MATERIALS\" INTEGER NOT NULL ," + // 6: materials
                "\"UNITS\" INTEGER NOT NULL ," + // 7: units
                "\"SOUND_SPEED\" INTEGER NOT NULL );"); // 8: soundSpeed
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceInfo entity) {
        // A reused statement would otherwise keep the previous entity's value in any slot skipped
        // below for a null field, instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, so SQLite assigns the AUTOINCREMENT key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(3, mac);
        }

        String rssi = entity.getRssi();
        if (rssi != null) {
            stmt.bindString(4, rssi);
        }
        // The boolean is stored as 1 or 0 in the NOT NULL INTEGER column.
        stmt.bindLong(5, entity.getIsBinding() ? 1L : 0L);
        stmt.bindLong(6, entity.getPN());
        stmt.bindLong(7, entity.getMaterials());
        stmt.bindLong(8, entity.getUnits());
        stmt.bindLong(9, entity.getSoundSpeed());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceInfo entity) {
        // Same bindings as the DatabaseStatement version, for direct SQLiteStatement use; the two
        // must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(3, mac);
        }

        String rssi = entity.getRssi();
        if (rssi != null) {
            stmt.bindString(4, rssi);
        }
        stmt.bindLong(5, entity.getIsBinding() ? 1L : 0L);
        stmt.bindLong(6, entity.getPN());
        stmt.bindLong(7, entity.getMaterials());
        stmt.bindLong(8, entity.getUnits());
        stmt.bindLong(9, entity.getSoundSpeed());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceInfo readEntity(Cursor cursor, int offset) {
        // offset is the cursor column holding this entity's first column; each column is read at
        // offset plus its ordinal, with NULL text kept as null.
        DeviceInfo entity = new DeviceInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mac
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // rssi
                cursor.getShort(offset + 4) != 0, // isBinding
                cursor.getInt(offset + 5), // PN
                cursor.getInt(offset + 6), // materials
                cursor.getInt(offset + 7), // units
                cursor.getInt(offset + 8) // soundSpeed
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceInfo entity, int offset) {
        // Refills an existing object from the row at offset, in the same column order as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMac(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRssi(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsBinding(cursor.getShort(offset + 4) != 0);
        entity.setPN(cursor.getInt(offset + 5));
        entity.setMaterials(cursor.getInt(offset + 6));
        entity.setUnits(cursor.getInt(offset + 7));
        entity.setSoundSpeed(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(DeviceInfo entity, long rowId) {
        // The new row id becomes the entity's id, so a later insertOrReplace updates this row
        // instead of adding another.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceInfo entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls on this entity type.
        return true;
    }

}
