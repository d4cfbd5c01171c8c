package com.lanvinex.miracle.sql.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvinex.miracle.model.FleaMarketType;
import com.lanvinex.miracle.sql.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "qj_second_hand_category".
 * Rows come from Setting.rsyncDtaa; queryAll lists them for the market pickers.
 */
public class FleaCategoryDao extends AbstractDao<FleaCategory, Long> {

    public static final String TABLENAME = "qj_second_hand_category";

    /**
     * Properties of entity FleaCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names. The ordinal is the cursor
     * column index and the bind position is ordinal + 1.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property sort = new Property(2, Integer.class, "sort", false, "sort");
        public final static Property isdeleted = new Property(3, Integer.class, "isdeleted", false, "isdeleted");
        public final static Property updatetime = new Property(4, Long.class, "updatetime", false, "updatetime");
    };

    public FleaCategoryDao(DaoConfig config) {
        super(config);
    }

    public FleaCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'qj_second_hand_category' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'name' TEXT," + // 1: name
                "'sort' INTEGER," + // 2: sort
                "'isdeleted' INTEGER," + // 3: isdeleted
                "'updatetime' INTEGER);"); // 4: updatetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'qj_second_hand_category'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FleaCategory entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(3, sort);
        }

        Integer isdeleted = entity.getIsdeleted();
        if (isdeleted != null) {
            stmt.bindLong(4, isdeleted);
        }

        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(5, updatetime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FleaCategory readEntity(Cursor cursor, int offset) {
        FleaCategory entity = new FleaCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sort
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // isdeleted
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // updatetime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FleaCategory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSort(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIsdeleted(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUpdatetime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FleaCategory entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(FleaCategory entity) {
        if(entity != null) {
            return entity.getId();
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
     * Replaces the row with the id each entity carries, or inserts it. A null list is a no-op;
     * rows are saved in list order.
     */
    public void saveAll(List<FleaCategory> list) {
        if (list == null) {
            return;
        }
        for (FleaCategory entity : list) {
            insertOrReplace(entity);
        }
    }

    /**
     * The categories not deleted by ascending sort, as FleaMarketType items whose cateid is the
     * row id. No rows give an empty list, never null.
     */
    public List<FleaMarketType> queryAll() {
        List<FleaMarketType> types = new ArrayList<FleaMarketType>();
        List<FleaCategory> list = queryBuilder().where(Properties.isdeleted.eq(0))
                .orderAsc(Properties.sort).list();
        for (FleaCategory category : list) {
            FleaMarketType type = new FleaMarketType();
            type.setCateid(category.getId().intValue());
            type.setName(category.getName());
            types.add(type);
        }
        return types;
    }
}
