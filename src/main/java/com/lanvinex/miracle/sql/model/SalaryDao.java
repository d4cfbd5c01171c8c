/*
 * Maps Salary entities to the five-column salary table and back through greenDAO's AbstractDao.
 * The base class calls bindValues on writes, readKey and readEntity on reads, and
 * updateKeyAfterInsert after inserts, and all of these share one column order with the Properties
 * ordinals. saveAll upserts a batch without looking at the deleted flag, so deleted ranges stay
 * stored. queryAll is where they are filtered out: it selects rows with isdeleted 0, sorts them by
 * sort, and converts each to a FourParameter.
 */
package com.lanvinex.miracle.sql.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvinex.miracle.model.db.FourParameter;
import com.lanvinex.miracle.sql.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "54qj_category_salary".
 * Rows come from Setting.rsyncDtaa; queryAll lists them for the job filter.
 */
public class SalaryDao extends AbstractDao<Salary, Long> {

    /**
     * The name begins with a digit, so it must stay quoted in the SQL below; SQLite does not
     * accept an unquoted identifier that starts with a digit.
     */
    public static final String TABLENAME = "54qj_category_salary";

    /**
     * Properties of entity Salary.<br/>
     * Can be used for QueryBuilder and for referencing column names. The ordinal is the cursor
     * column index and the bind position is ordinal + 1.
     */
    public static class Properties {
        /**
         * The key property; its column is an INTEGER PRIMARY KEY, so SQLite assigns an id when an
         * insert binds none.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property sort = new Property(2, Integer.class, "sort", false, "sort");
        public final static Property isdeleted = new Property(3, Integer.class, "isdeleted", false, "isdeleted");
        public final static Property updatetime = new Property(4, Long.class, "updatetime", false, "updatetime");
    };

    public SalaryDao(DaoConfig config) {
        super(config);
    }

    public SalaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is skipped. With false, execSQL throws if the
        // table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'54qj_category_salary' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'name' TEXT," + // 1: name
                "'sort' INTEGER," + // 2: sort
                "'isdeleted' INTEGER," + // 3: isdeleted
                "'updatetime' INTEGER);"); // 4: updatetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'54qj_category_salary'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Salary entity) {
        // Cleared first because a null field skips its bind, and a reused statement would
        // otherwise keep the previous entity's value there.
        stmt.clearBindings();

        // Positions are one-based, one more than the Properties ordinal: id 1, name 2, sort 3,
        // isdeleted 4, updatetime 5.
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
        // Reads the id from the first of the entity's columns, at offset, or null when that column
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Salary readEntity(Cursor cursor, int offset) {
        // isNull is checked before every read so a NULL column stays null instead of being read as
        // a number.
        Salary entity = new Salary( //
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
    public void readEntity(Cursor cursor, Salary entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSort(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIsdeleted(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUpdatetime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Salary entity, long rowId) {
        // Stores the row id SQLite assigned as the entity's id, so later updates or deletes by key
        // hit this row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Salary entity) {
        // A null entity gives a null key rather than an exception.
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
    public void saveAll(List<Salary> list) {
        if (list == null) {
            return;
        }
        // Unlike MultiLanguageDao.saveAll there is no delete branch: a row with isdeleted 1 is
        // stored as it is, and only queryAll's filter hides it. Each replace overwrites the whole
        // stored row, so a null field clears that column.
        for (Salary entity : list) {
            insertOrReplace(entity);
        }
    }

    /**
     * The ranges not deleted by ascending sort, as FourParameter items.
     */
    public List<FourParameter> queryAll() {
        // In SQL, isdeleted = 0 is false for NULL as well as for 1, so a row stored without the
        // flag never appears. Example: rows (id 3, sort 2) and (id 5, sort 1) come back as id 5,
        // then id 3.
        return toParameters(queryBuilder().where(Properties.isdeleted.eq(0)).orderAsc(Properties.sort).list());
    }

    private List<FourParameter> toParameters(List<Salary> list) {
        // A new list is built each time, and it is empty rather than null when no row matches.
        List<FourParameter> parameters = new ArrayList<FourParameter>();
        for (Salary entity : list) {
            FourParameter parameter = new FourParameter();
            // The id comes from an INTEGER PRIMARY KEY column, which SQLite never leaves NULL for
            // a stored row, so the unboxing here meets a value. intValue narrows it to the int
            // that FourParameter takes.
            parameter.setId(entity.getId().intValue());
            parameter.setName(entity.getName());
            parameter.setIsdeleted(entity.getIsdeleted());
            // sort becomes the item's order. isdeleted is copied as well and, after queryAll's
            // filter, is 0 for every item.
            parameter.setOrder(entity.getSort());
            parameters.add(parameter);
        }
        return parameters;
    }
}
