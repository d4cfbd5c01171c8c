package com.lanvinex.miracle.sql.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvinex.miracle.model.db.FiveParameter;
import com.lanvinex.miracle.sql.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "54qj_category_edu_major".
 * Rows come from Setting.rsyncDtaa; a school's majors are listed through queryByAgencyId.
 */
public class EduMajorDao extends AbstractDao<EduMajor, Long> {

    public static final String TABLENAME = "54qj_category_edu_major";

    /**
     * Properties of entity EduMajor.<br/>
     * Can be used for QueryBuilder and for referencing column names. The ordinal is the cursor
     * column index and the bind position is ordinal + 1.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property agencyid = new Property(2, Integer.class, "agencyid", false, "agencyid");
        public final static Property isdeleted = new Property(3, Integer.class, "isdeleted", false, "isdeleted");
        public final static Property updatetime = new Property(4, Long.class, "updatetime", false, "updatetime");
    };

    public EduMajorDao(DaoConfig config) {
        super(config);
    }

    public EduMajorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'54qj_category_edu_major' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'name' TEXT," + // 1: name
                "'agencyid' INTEGER," + // 2: agencyid
                "'isdeleted' INTEGER," + // 3: isdeleted
                "'updatetime' INTEGER);"); // 4: updatetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'54qj_category_edu_major'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EduMajor entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer agencyid = entity.getAgencyid();
        if (agencyid != null) {
            stmt.bindLong(3, agencyid);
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
    public EduMajor readEntity(Cursor cursor, int offset) {
        EduMajor entity = new EduMajor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // agencyid
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // isdeleted
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // updatetime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EduMajor entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAgencyid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIsdeleted(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUpdatetime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EduMajor entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(EduMajor entity) {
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
    public void saveAll(List<EduMajor> list) {
        if (list == null) {
            return;
        }
        for (EduMajor entity : list) {
            insertOrReplace(entity);
        }
    }

    /**
     * The majors not deleted of this agency by ascending id, as FiveParameter items. No match
     * gives an empty list, never null.
     */
    public List<FiveParameter> queryByAgencyId(int agencyId) {
        List<FiveParameter> parameters = new ArrayList<FiveParameter>();
        List<EduMajor> list = queryBuilder().where(Properties.agencyid.eq(agencyId))
                .where(Properties.isdeleted.eq(0)).orderAsc(Properties.id).list();
        for (EduMajor major : list) {
            FiveParameter parameter = new FiveParameter();
            parameter.setId(major.getId().intValue());
            parameter.setName(major.getName());
            parameters.add(parameter);
        }
        return parameters;
    }
}
