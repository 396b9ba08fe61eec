/*
 * Maps GroupInfo entities to rows of the GROUP_INFO SQLite table for greenDAO. It creates and
 * drops the table, with a unique index on CRATE_TIME, and writes an entity's seventeen fields into
 * statements by bind position. It also rebuilds entities from cursor columns by offset. Property
 * ordinals, bind indices (ordinal + 1) and cursor offsets (offset + ordinal) must stay aligned
 * across createTable, both bindValues and both readEntity methods. The data list is stored as one
 * TEXT column through a shared MeasureDataConverter, and the nullable Long id is the key, filled
 * from the row id after insert.
 */
package com.pridalin.thickness.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pridalin.thickness.db.MeasureDataConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP_INFO".
 */
public class GroupInfoDao extends AbstractDao<GroupInfo, Long> {

    public static final String TABLENAME = "GROUP_INFO";

    /**
     * Properties of entity GroupInfo.< br/> Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and its cursor offset; the bind
         * index used in bindValues is ordinal + 1, so Id is bound at 1 and Data at 17. Only Id is
         * marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CrateTime = new Property(1, long.class, "crateTime", false, "CRATE_TIME");
        public final static Property IsOpen = new Property(2, boolean.class, "isOpen", false, "IS_OPEN");
        public final static Property GroupName = new Property(3, String.class, "groupName", false, "GROUP_NAME");
        public final static Property MaxCount = new Property(4, int.class, "maxCount", false, "MAX_COUNT");
        public final static Property CurrentPosition = new Property(5, int.class, "currentPosition", false, "CURRENT_POSITION");
        public final static Property Out_up_limit = new Property(6, float.class, "out_up_limit", false, "OUT_UP_LIMIT");
        public final static Property Out_down_limit = new Property(7, float.class, "out_down_limit", false, "OUT_DOWN_LIMIT");
        public final static Property PN = new Property(8, int.class, "PN", false, "PN");
        public final static Property Materials = new Property(9, int.class, "materials", false, "MATERIALS");
        public final static Property Units = new Property(10, int.class, "units", false, "UNITS");
        public final static Property SoundSpeed = new Property(11, int.class, "soundSpeed", false, "SOUND_SPEED");
        public final static Property Average_value = new Property(12, float.class, "average_value", false, "AVERAGE_VALUE");
        public final static Property Standard_value = new Property(13, float.class, "standard_value", false, "STANDARD_VALUE");
        public final static Property Max_value = new Property(14, float.class, "max_value", false, "MAX_VALUE");
        public final static Property Min_value = new Property(15, float.class, "min_value", false, "MIN_VALUE");
        public final static Property Data = new Property(16, String.class, "data", false, "DATA");
    }

    /**
     * One converter instance serves both bindValues methods and both readEntity methods, so the
     * list is written and read with the same String form.
     */
    private final MeasureDataConverter dataConverter = new MeasureDataConverter();

    public GroupInfoDao(DaoConfig config) {
        super(config);
    }

    public GroupInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index statement, so with ifNotExists true both the
        // table and its index are skipped when they already exist.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CRATE_TIME\" INTEGER NOT NULL ," + // 1: crateTime
                "\"IS_OPEN\" INTEGER NOT NULL ," + // 2: isOpen
                "\"GROUP_NAME\" TEXT," + // 3: groupName
                "\"MAX_COUNT\" INTEGER NOT NULL ," + // 4: maxCount
                "\"CURRENT_POSITION\" INTEGER NOT NULL ," + // 5: currentPosition
                "\"OUT_UP_LIMIT\" REAL NOT NULL ," + // 6: out_up_limit
                "\"OUT_DOWN_LIMIT\" REAL NOT NULL ," + // 7: out_down_limit
                "\"PN\" INTEGER NOT NULL ," + // 8: PN
                "\"MATERIALS\" INTEGER NOT NULL ," + // 9: materials
                "\"UNITS\" INTEGER NOT NULL ," + // 10: units
                "\"SOUND_SPEED\" INTEGER NOT NULL ," + // 11: soundSpeed
                "\"AVERAGE_VALUE\" REAL NOT NULL ," + // 12: average_value
                "\"STANDARD_VALUE\" REAL NOT NULL ," + // 13: standard_value
                "\"MAX_VALUE\" REAL NOT NULL ," + // 14: max_value
                "\"MIN_VALUE\" REAL NOT NULL ," + // 15: min_value
                "\"DATA\" TEXT);"); // 16: data
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GROUP_INFO_CRATE_TIME" +
                " ON \"GROUP_INFO\"" +
                " (\"CRATE_TIME\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupInfo entity) {
        // The statement is reused between rows, so stale values must be cleared: without this, a
        // null id, groupName or data would leave the previous entity's value bound instead of
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves column 1 as NULL, so the AUTOINCREMENT primary key assigns the next
            // row id on insert.
            stmt.bindLong(1, id);
        }
        // CRATE_TIME has a unique index, so inserting a second group with an equal crateTime makes
        // the insert fail.
        stmt.bindLong(2, entity.getCrateTime());
        // The boolean is stored as 1 or 0; readEntity turns it back with getShort(...) != 0, so
        // any nonzero value reads as true.
        stmt.bindLong(3, entity.getIsOpen() ? 1L : 0L);

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(4, groupName);
        }
        stmt.bindLong(5, entity.getMaxCount());
        stmt.bindLong(6, entity.getCurrentPosition());
        // Float getters are bound with bindDouble into REAL columns and read back with getFloat,
        // so values round-trip at float precision.
        stmt.bindDouble(7, entity.getOut_up_limit());
        stmt.bindDouble(8, entity.getOut_down_limit());
        stmt.bindLong(9, entity.getPN());
        stmt.bindLong(10, entity.getMaterials());
        stmt.bindLong(11, entity.getUnits());
        stmt.bindLong(12, entity.getSoundSpeed());
        stmt.bindDouble(13, entity.getAverage_value());
        stmt.bindDouble(14, entity.getStandard_value());
        stmt.bindDouble(15, entity.getMax_value());
        stmt.bindDouble(16, entity.getMin_value());

        List<GroupInfo.MeasureData> data = entity.getData();
        if (data != null) {
            // The list is serialised to a single String; a null list leaves DATA as NULL, and
            // readEntity then restores null rather than an empty list.
            stmt.bindString(17, dataConverter.convertToDatabaseValue(data));
        }
    }

    /**
     * Mirrors the DatabaseStatement version for the Android SQLiteStatement type, so any column
     * change must be made in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCrateTime());
        stmt.bindLong(3, entity.getIsOpen() ? 1L : 0L);

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(4, groupName);
        }
        stmt.bindLong(5, entity.getMaxCount());
        stmt.bindLong(6, entity.getCurrentPosition());
        stmt.bindDouble(7, entity.getOut_up_limit());
        stmt.bindDouble(8, entity.getOut_down_limit());
        stmt.bindLong(9, entity.getPN());
        stmt.bindLong(10, entity.getMaterials());
        stmt.bindLong(11, entity.getUnits());
        stmt.bindLong(12, entity.getSoundSpeed());
        stmt.bindDouble(13, entity.getAverage_value());
        stmt.bindDouble(14, entity.getStandard_value());
        stmt.bindDouble(15, entity.getMax_value());
        stmt.bindDouble(16, entity.getMin_value());

        List<GroupInfo.MeasureData> data = entity.getData();
        if (data != null) {
            stmt.bindString(17, dataConverter.convertToDatabaseValue(data));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block; offset lets the block start later in
        // a cursor, for example at offset 5 the id is read from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public GroupInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order, which matches the Property ordinals; nullable
        // columns (id, groupName, data) are checked with isNull, while NOT NULL primitives are
        // read directly.
        GroupInfo entity = new GroupInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // crateTime
                cursor.getShort(offset + 2) != 0, // isOpen
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupName
                cursor.getInt(offset + 4), // maxCount
                cursor.getInt(offset + 5), // currentPosition
                cursor.getFloat(offset + 6), // out_up_limit
                cursor.getFloat(offset + 7), // out_down_limit
                cursor.getInt(offset + 8), // PN
                cursor.getInt(offset + 9), // materials
                cursor.getInt(offset + 10), // units
                cursor.getInt(offset + 11), // soundSpeed
                cursor.getFloat(offset + 12), // average_value
                cursor.getFloat(offset + 13), // standard_value
                cursor.getFloat(offset + 14), // max_value
                cursor.getFloat(offset + 15), // min_value
                cursor.isNull(offset + 16) ? null : dataConverter.convertToEntityProperty(cursor.getString(offset + 16)) // data
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, GroupInfo entity, int offset) {
        // Refreshes an existing instance in place from the same column layout as the constructor
        // path, so both readEntity methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCrateTime(cursor.getLong(offset + 1));
        entity.setIsOpen(cursor.getShort(offset + 2) != 0);
        entity.setGroupName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMaxCount(cursor.getInt(offset + 4));
        entity.setCurrentPosition(cursor.getInt(offset + 5));
        entity.setOut_up_limit(cursor.getFloat(offset + 6));
        entity.setOut_down_limit(cursor.getFloat(offset + 7));
        entity.setPN(cursor.getInt(offset + 8));
        entity.setMaterials(cursor.getInt(offset + 9));
        entity.setUnits(cursor.getInt(offset + 10));
        entity.setSoundSpeed(cursor.getInt(offset + 11));
        entity.setAverage_value(cursor.getFloat(offset + 12));
        entity.setStandard_value(cursor.getFloat(offset + 13));
        entity.setMax_value(cursor.getFloat(offset + 14));
        entity.setMin_value(cursor.getFloat(offset + 15));
        entity.setData(cursor.isNull(offset + 16) ? null : dataConverter.convertToEntityProperty(cursor.getString(offset + 16)));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(GroupInfo entity, long rowId) {
        // Copies the SQLite row id produced by the insert into the entity, so after insert getKey
        // returns the new id. For example, row id 12 becomes id 12.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(GroupInfo entity) {
        // Returns null for a null entity, and also for an entity whose id has not been set yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(GroupInfo entity) {
        // Requires a non-null entity; a null id means the entity has no key yet.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for this entity type, not only
        // inserts and deletes.
        return true;
    }

}
