/*
 * Stores organisation type records in a six-column SQLite table through greenDAO's AbstractDao.
 * Each CategoryRecord field maps to a column with a different name: recordId to id, recordName to
 * name, parentId to parentid, sortOrder to weight, and createTime and updateTime to lower-case
 * columns. The base class drives the methods below: bindValues for writes, readKey and the
 * readEntity pair for reads, and updateKeyAfterInsert after an insert. Here createtime comes
 * before updatetime, the reverse of the multi-language table.
 */
package com.lanvinex.miracle.sql.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvinex.miracle.sql.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "qj_organization_type": the organisation (club) types of the community filter,
 * held as CategoryRecord rows whose sortOrder is the weight column.
 */
public class OrgTypeDao extends AbstractDao<CategoryRecord, Long> {

    public static final String TABLENAME = "qj_organization_type";

    /**
     * Properties of entity CategoryRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names. The ordinal is the cursor
     * column index and the bind position is ordinal + 1.
     */
    public static class Properties {
        /**
         * The third argument is the entity property name and the last is the column name.
         * QueryBuilder conditions built on these constants therefore use the column, so ordering
         * by Properties.weight sorts on the column that holds sortOrder.
         */
        public final static Property id = new Property(0, Long.class, "recordId", true, "id");
        public final static Property name = new Property(1, String.class, "recordName", false, "name");
        public final static Property parentid = new Property(2, Integer.class, "parentId", false, "parentid");
        public final static Property weight = new Property(3, Integer.class, "sortOrder", false, "weight");
        public final static Property createtime = new Property(4, Long.class, "createTime", false, "createtime");
        public final static Property updatetime = new Property(5, Long.class, "updateTime", false, "updatetime");
    };

    public OrgTypeDao(DaoConfig config) {
        super(config);
    }

    public OrgTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone. With false, a second call makes
        // execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'qj_organization_type' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'name' TEXT," + // 1: name
                "'parentid' INTEGER," + // 2: parentid
                "'weight' INTEGER," + // 3: weight
                "'createtime' INTEGER," + // 4: createtime
                "'updatetime' INTEGER);"); // 5: updatetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'qj_organization_type'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CategoryRecord entity) {
        // Cleared first because a null field skips its bind, and a reused statement would
        // otherwise keep the value from the previous entity.
        stmt.clearBindings();

        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }

        String recordName = entity.getRecordName();
        if (recordName != null) {
            stmt.bindString(2, recordName);
        }

        Integer parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }

        // sortOrder is bound at position 4, the weight column. createTime follows at 5 and
        // updateTime at 6, matching the column order in createTable.
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(4, sortOrder);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CategoryRecord readEntity(Cursor cursor, int offset) {
        // Cursor columns follow the CREATE order, so offset+3 (weight) fills sortOrder and
        // offset+4 (createtime) fills createTime. Each column is tested with isNull so a NULL
        // stays null.
        CategoryRecord entity = new CategoryRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // parentid
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // weight
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // createtime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // updatetime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CategoryRecord entity, int offset) {
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSortOrder(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUpdateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CategoryRecord entity, long rowId) {
        // The row id SQLite assigned is written into recordId, the field getKey reads, so a later
        // update or delete by key finds this row.
        entity.setRecordId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CategoryRecord entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
