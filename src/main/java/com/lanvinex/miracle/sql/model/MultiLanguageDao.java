/*
 * Maps MultiLanguage entities to rows of a six-column SQLite table and back, through the greenDAO
 * AbstractDao base class. The base class calls bindValues to fill insert and update statements,
 * readKey and the two readEntity methods to turn cursor rows into entities, and
 * updateKeyAfterInsert to copy the new row id back. Bind positions, cursor offsets and the
 * Properties ordinals all follow the same column order, so a column change must touch all of them
 * together. saveAll applies a synced batch one row at a time, either deleting or upserting each
 * row.
 */
package com.lanvinex.miracle.sql.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvinex.miracle.sql.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "qjapp_multi_language".
 * Rows come in News.getNewsList (arrSyncData.qjapp_multi_language).
 */
public class MultiLanguageDao extends AbstractDao<MultiLanguage, Long> {

    /**
     * The CREATE and DROP statements below write the table name out as a literal, so renaming the
     * table means changing all three places.
     */
    public static final String TABLENAME = "qjapp_multi_language";

    /**
     * Properties of entity MultiLanguage.<br/>
     * Can be used for QueryBuilder and for referencing column names. The ordinal is the cursor
     * column index and the bind position is ordinal + 1.
     */
    public static class Properties {
        /**
         * The fourth argument marks id as the primary key. As an INTEGER PRIMARY KEY column in
         * SQLite it aliases the rowid, so an insert with no id bound gets one assigned.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property ch_name = new Property(1, String.class, "ch_name", false, "ch_name");
        public final static Property en_name = new Property(2, String.class, "en_name", false, "en_name");
        public final static Property isdeleted = new Property(3, Integer.class, "isdeleted", false, "isdeleted");
        public final static Property updatetime = new Property(4, Long.class, "updatetime", false, "updatetime");
        public final static Property createtime = new Property(5, Long.class, "createtime", false, "createtime");
    };

    public MultiLanguageDao(DaoConfig config) {
        super(config);
    }

    public MultiLanguageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is skipped. With false,
        // execSQL throws on a second call.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'qjapp_multi_language' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'ch_name' TEXT," + // 1: ch_name
                "'en_name' TEXT," + // 2: en_name
                "'isdeleted' INTEGER," + // 3: isdeleted
                "'updatetime' INTEGER," + // 4: updatetime
                "'createtime' INTEGER);"); // 5: createtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'qjapp_multi_language'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MultiLanguage entity) {
        // Clearing comes first because a null field skips its bind below. If the statement is
        // reused, that position would otherwise keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        // Bind positions are one-based, one more than the Properties ordinal: id goes to 1 and
        // createtime to 6. A null id leaves position 1 NULL, so SQLite picks the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ch_name = entity.getCh_name();
        if (ch_name != null) {
            stmt.bindString(2, ch_name);
        }

        String en_name = entity.getEn_name();
        if (en_name != null) {
            stmt.bindString(3, en_name);
        }

        Integer isdeleted = entity.getIsdeleted();
        if (isdeleted != null) {
            stmt.bindLong(4, isdeleted);
        }

        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(5, updatetime);
        }

        Long createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(6, createtime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, read at offset. The offset lets this
        // method read a row whose columns start at any index of the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MultiLanguage readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so a NULL column stays null in the
        // wrapper field instead of being read as a number.
        MultiLanguage entity = new MultiLanguage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ch_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // en_name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // isdeleted
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // updatetime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // createtime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MultiLanguage entity, int offset) {
        // Uses the same column mapping as the method above, but fills an entity the caller already
        // holds rather than creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCh_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEn_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsdeleted(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUpdatetime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCreatetime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MultiLanguage entity, long rowId) {
        // The row id SQLite assigned on insert becomes the entity's id, so later updates and
        // deletes by key find the same row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MultiLanguage entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class the entity is mutable, so it may set the key after
        // insert and fill existing instances in place.
        return true;
    }

    /**
     * A row with isdeleted 1 is removed; any other row replaces the stored row with its id or is
     * inserted. A null list is a no-op.
     */
    public void saveAll(List<MultiLanguage> list) {
        if (list == null) {
            return;
        }
        for (MultiLanguage entity : list) {
            // The null test must come first because getIsdeleted returns an Integer, and unboxing
            // null for the == 1 comparison would throw. Example: isdeleted 1 with id 7 removes row
            // 7, while isdeleted 0 or null with id 7 stores the entity as row 7.
            if (entity.getIsdeleted() != null && entity.getIsdeleted() == 1) {
                deleteByKey(entity.getId());
            } else {
                // insertOrReplace uses SQLite's INSERT OR REPLACE. When the id is already stored,
                // every column is overwritten, including ones this entity leaves null.
                insertOrReplace(entity);
            }
        }
    }
}
