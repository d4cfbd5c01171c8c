/*
 * Stores job categories in a seven-column SQLite table through greenDAO's AbstractDao and turns
 * query results into FourParameter items. The overrides map between JobType fields and columns in
 * the fixed order given by the Properties ordinals. saveAll writes a batch, while queryByType and
 * queryByParentId build a QueryBuilder query that drops deleted rows and orders by sort, then pass
 * the rows to toParameters.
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
 * DAO for table "54qj_category_type".
 * Rows come from Setting.rsyncDtaa; the job filter lists them as FourParameter items.
 */
public class JobTypeDao extends AbstractDao<JobType, Long> {

    public static final String TABLENAME = "54qj_category_type";

    /**
     * Properties of entity JobType.<br/>
     * Can be used for QueryBuilder and for referencing column names. The ordinal is the cursor
     * column index and the bind position is ordinal + 1.
     */
    public static class Properties {
        /**
         * The id is the primary key (fourth argument true), which is why JobType uses a Long and
         * AbstractDao is keyed by Long.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property parentid = new Property(2, Integer.class, "parentid", false, "parentid");
        public final static Property type = new Property(3, Integer.class, "type", false, "type");
        public final static Property sort = new Property(4, Integer.class, "sort", false, "sort");
        public final static Property isdeleted = new Property(5, Integer.class, "isdeleted", false, "isdeleted");
        public final static Property updatetime = new Property(6, Long.class, "updatetime", false, "updatetime");
    };

    public JobTypeDao(DaoConfig config) {
        super(config);
    }

    public JobTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets createTable be called again on a database that already has the table
        // without raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'54qj_category_type' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'name' TEXT," + // 1: name
                "'parentid' INTEGER," + // 2: parentid
                "'type' INTEGER," + // 3: type
                "'sort' INTEGER," + // 4: sort
                "'isdeleted' INTEGER," + // 5: isdeleted
                "'updatetime' INTEGER);"); // 6: updatetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'54qj_category_type'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, JobType entity) {
        // The statement is reused between entities, so bindings are cleared before each one. Any
        // null field below is then left unbound and stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, and SQLite then picks a new row id for the INTEGER PRIMARY KEY
        // on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer parentid = entity.getParentid();
        if (parentid != null) {
            stmt.bindLong(3, parentid);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }

        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }

        Integer isdeleted = entity.getIsdeleted();
        if (isdeleted != null) {
            stmt.bindLong(6, isdeleted);
        }

        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(7, updatetime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public JobType readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor; with offset 0 the seven values
        // come from columns 0 to 6 in the order listed.
        JobType entity = new JobType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // parentid
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sort
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // isdeleted
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // updatetime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, JobType entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSort(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsdeleted(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpdatetime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(JobType entity, long rowId) {
        // Writes back the row id SQLite gave the new row, so after an entity with a null id is
        // inserted, its getId returns that id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(JobType entity) {
        // An entity not yet saved has a null id, so its key is null, just as for a null entity.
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
    public void saveAll(List<JobType> list) {
        if (list == null) {
            return;
        }
        for (JobType entity : list) {
            // insertOrReplace runs one statement per entity. An existing row with the same id is
            // overwritten in full, including the columns the entity leaves null.
            insertOrReplace(entity);
        }
    }

    /**
     * The categories not deleted of this type by ascending sort. A negative type means every
     * type.
     */
    public List<FourParameter> queryByType(int type) {
        // Example: queryByType(-1) returns every row with isdeleted 0, while queryByType(0) still
        // filters and returns only rows whose type is 0.
        if (type < 0) {
            return toParameters(queryBuilder().where(Properties.isdeleted.eq(0)).orderAsc(Properties.sort).list());
        }
        // The two where calls are combined with AND. Rows whose isdeleted is NULL fail the eq(0)
        // test and are left out, and rows with a NULL sort come first in SQLite's ascending order.
        return toParameters(queryBuilder().where(Properties.type.eq(type))
                .where(Properties.isdeleted.eq(0)).orderAsc(Properties.sort).list());
    }

    /**
     * The categories not deleted under this parent by ascending sort. A negative parent id means
     * every category.
     */
    public List<FourParameter> queryByParentId(int parentId) {
        // Example: queryByParentId(5) returns the undeleted children of category 5 in sort order,
        // and -1 returns all undeleted categories regardless of parent.
        if (parentId < 0) {
            return toParameters(queryBuilder().where(Properties.isdeleted.eq(0)).orderAsc(Properties.sort).list());
        }
        return toParameters(queryBuilder().where(Properties.parentid.eq(parentId))
                .where(Properties.isdeleted.eq(0)).orderAsc(Properties.sort).list());
    }

    /**
     * Copies the id narrowed to int, the name, isdeleted, and sort (as order) into a new
     * FourParameter per row, keeping the query's order. An empty row list gives an empty result.
     */
    private List<FourParameter> toParameters(List<JobType> list) {
        List<FourParameter> parameters = new ArrayList<FourParameter>();
        for (JobType entity : list) {
            FourParameter parameter = new FourParameter();
            parameter.setId(entity.getId().intValue());
            parameter.setName(entity.getName());
            parameter.setIsdeleted(entity.getIsdeleted());
            parameter.setOrder(entity.getSort());
            parameters.add(parameter);
        }
        return parameters;
    }
}
