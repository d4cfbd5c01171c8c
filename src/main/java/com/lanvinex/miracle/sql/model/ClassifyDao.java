/*
 * Maps Classify objects onto a fourteen-column SQLite table through greenDAO's AbstractDao:
 * bindValues fills an insert or update statement from an entity, readKey and the two readEntity
 * forms rebuild an entity from a cursor row, and getKey and updateKeyAfterInsert tie classifyid to
 * the row id. The column order in createTable, the Properties ordinals, the bind positions 1 to 14
 * and the cursor offsets 0 to 13 form one sequence, so adding or moving a column means changing
 * all four together. upsert and upsertAll build a merge on top of the inherited load,
 * insertWithoutSettingPk and update.
 */
package com.lanvinex.miracle.sql.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvinex.miracle.sql.DaoSession;
import com.lanvinex.miracle.util.Logger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "qj_news_classify", keyed by classifyid. News.getClassify fills it, and the home
 * tabs and the group pickers read it.
 */
public class ClassifyDao extends AbstractDao<Classify, Long> {

    public static final String TABLENAME = "qj_news_classify";

    /**
     * Properties of entity Classify.<br/>
     * Can be used for QueryBuilder and for referencing column names. The ordinal is the cursor
     * column index and the bind position is ordinal + 1.
     */
    public static class Properties {
        /**
         * The true flag marks classifyid as the primary key, which the base class uses for load,
         * update and delete by key.
         */
        public final static Property classifyid = new Property(0, Long.class, "classifyid", true, "classifyid");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property pic = new Property(2, String.class, "pic", false, "pic");
        public final static Property url = new Property(3, String.class, "url", false, "url");
        public final static Property activityid = new Property(4, String.class, "activityid", false, "activityid");
        public final static Property status = new Property(5, Integer.class, "status", false, "status");
        public final static Property isnew = new Property(6, int.class, "isnew", false, "isnew");
        public final static Property isselected = new Property(7, Integer.class, "isselected", false, "isselected");
        public final static Property isshow = new Property(8, int.class, "isshow", false, "isshow");
        public final static Property ishide = new Property(9, int.class, "ishide", false, "ishide");
        public final static Property isdeleted = new Property(10, int.class, "isdeleted", false, "isdeleted");
        public final static Property link = new Property(11, Integer.class, "link", false, "link");
        /**
         * Code referring to this column goes through Properties.tableName, although the entity
         * field and the column are both table_name.
         */
        public final static Property tableName = new Property(12, String.class, "table_name", false, "table_name");
        public final static Property updatetime = new Property(13, Long.class, "updatetime", false, "updatetime");
    };

    public ClassifyDao(DaoConfig config) {
        super(config);
    }

    public ClassifyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement succeeds when the table is already there instead of
        // throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // classifyid is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the SQLite row id
        // itself; isnew, isshow, ishide and isdeleted are NOT NULL because their Java fields are
        // ints and are always bound.
        db.execSQL("CREATE TABLE " + constraint + "'qj_news_classify' (" + //
                "'classifyid' INTEGER PRIMARY KEY ," + // 0: classifyid
                "'name' TEXT," + // 1: name
                "'pic' TEXT," + // 2: pic
                "'url' TEXT," + // 3: url
                "'activityid' TEXT," + // 4: activityid
                "'status' INTEGER," + // 5: status
                "'isnew' INTEGER NOT NULL ," + // 6: isnew
                "'isselected' INTEGER," + // 7: isselected
                "'isshow' INTEGER NOT NULL ," + // 8: isshow
                "'ishide' INTEGER NOT NULL ," + // 9: ishide
                "'isdeleted' INTEGER NOT NULL ," + // 10: isdeleted
                "'link' INTEGER," + // 11: link
                "'table_name' TEXT," + // 12: table_name
                "'updatetime' INTEGER);"); // 13: updatetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'qj_news_classify'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Classify entity) {
        // Clearing first is needed because the statement is reused: a null field skips its bind
        // below, and without this it would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();

        Long classifyid = entity.getClassifyid();
        if (classifyid != null) {
            stmt.bindLong(1, classifyid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(3, pic);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }

        String activityid = entity.getActivityid();
        if (activityid != null) {
            stmt.bindString(5, activityid);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
        // isnew is an int, so it is bound on every call with no null check, matching its NOT NULL
        // column; the same holds for isshow, ishide and isdeleted below.
        stmt.bindLong(7, entity.getIsnew());

        Integer isselected = entity.getIsselected();
        if (isselected != null) {
            stmt.bindLong(8, isselected);
        }
        stmt.bindLong(9, entity.getIsshow());
        stmt.bindLong(10, entity.getIshide());
        stmt.bindLong(11, entity.getIsdeleted());

        Integer link = entity.getLink();
        if (link != null) {
            stmt.bindLong(12, link);
        }

        String table_name = entity.getTable_name();
        if (table_name != null) {
            stmt.bindString(13, table_name);
        }

        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(14, updatetime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, 0 for a plain query of this
        // table; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Classify readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull before reading, so NULL comes back as Java
        // null rather than a number; with offset 0, status is read from column 5 and updatetime
        // from column 13.
        Classify entity = new Classify( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // classifyid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pic
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // activityid
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.getInt(offset + 6), // isnew
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // isselected
            cursor.getInt(offset + 8), // isshow
            cursor.getInt(offset + 9), // ishide
            cursor.getInt(offset + 10), // isdeleted
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // link
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // table_name
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // updatetime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Classify entity, int offset) {
        // Refills an existing object in place with the same offsets as the constructor form,
        // replacing every field including the key.
        entity.setClassifyid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPic(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setActivityid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setIsnew(cursor.getInt(offset + 6));
        entity.setIsselected(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIsshow(cursor.getInt(offset + 8));
        entity.setIshide(cursor.getInt(offset + 9));
        entity.setIsdeleted(cursor.getInt(offset + 10));
        entity.setLink(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setTable_name(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUpdatetime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Classify entity, long rowId) {
        // Because classifyid is the row id, the rowId SQLite reports after an insert is the
        // classifyid and is written back into the entity.
        entity.setClassifyid(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Classify entity) {
        if(entity != null) {
            return entity.getClassifyid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Updates the row with this classifyid, or inserts one. A row already stored keeps its local
     * isselected and status (the user's own tab choice and order) unless the server sends them.
     */
    public void upsert(Classify classify) {
        // Reading the stored row first decides between insert and update and supplies the values
        // to carry over.
        Classify stored = load(classify.getClassifyid());
        if (stored == null) {
            insertWithoutSettingPk(classify);
        } else {
            Logger.debug("before", classify.getName() + "-" + classify.getUpdatetime());
            // For example, if the server sends isselected null and the stored row has 0, the
            // entity takes 0 and the group stays among the home tabs; a server value of 1 is kept
            // and overrides the stored choice.
            if (classify.getIsselected() == null) {
                classify.setIsselected(stored.getIsselected());
            }
            // Same rule for the tab order: a stored status of 3 survives a reply that sends null.
            if (classify.getStatus() == null) {
                classify.setStatus(stored.getStatus());
            }
            // update rewrites all fourteen columns from the entity, so any other field the server
            // left null, such as pic, becomes NULL in the row.
            update(classify);
        }
    }

    /**
     * A null list is ignored. Rows are upserted one by one in list order.
     */
    public void upsertAll(List<Classify> classifyList) {
        if (classifyList == null) {
            return;
        }
        // Order matters when an id appears twice: the second entry loads the row the first one
        // just wrote, wins on every column, and takes the first entry's isselected or status where
        // its own are null.
        for (Classify classify : classifyList) {
            upsert(classify);
        }
    }
}
