package com.lanvinex.miracle.sql.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvinex.miracle.sql.DaoSession;
import com.lanvinex.miracle.util.Logger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "54qj_category_area". Provinces have parentid 0; cities and counties point at
 * their parent through parentid and at their province through topid.
 */
public class AreaDao extends AbstractDao<Area, Long> {

    public static final String TABLENAME = "54qj_category_area";

    /**
     * Properties of entity Area.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property topid = new Property(1, Integer.class, "topid", false, "topid");
        public final static Property parentid = new Property(2, Integer.class, "parentid", false, "parentid");
        public final static Property name = new Property(3, String.class, "name", false, "name");
        public final static Property isdeleted = new Property(4, Integer.class, "isdeleted", false, "isdeleted");
        public final static Property updatetime = new Property(5, Long.class, "updatetime", false, "updatetime");
    };

    public AreaDao(DaoConfig config) {
        super(config);
    }

    public AreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'54qj_category_area' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'topid' INTEGER," + // 1: topid
                "'parentid' INTEGER," + // 2: parentid
                "'name' TEXT," + // 3: name
                "'isdeleted' INTEGER," + // 4: isdeleted
                "'updatetime' INTEGER);"); // 5: updatetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'54qj_category_area'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Area entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer topid = entity.getTopid();
        if (topid != null) {
            stmt.bindLong(2, topid);
        }

        Integer parentid = entity.getParentid();
        if (parentid != null) {
            stmt.bindLong(3, parentid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        Integer isdeleted = entity.getIsdeleted();
        if (isdeleted != null) {
            stmt.bindLong(5, isdeleted);
        }

        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(6, updatetime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Area readEntity(Cursor cursor, int offset) {
        Area entity = new Area( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // topid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // parentid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // isdeleted
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // updatetime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Area entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTopid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setParentid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsdeleted(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUpdatetime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Area entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Area entity) {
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
     * Updates the row with this id, or inserts it with the id it carries.
     */
    public void upsert(Area area) {
        if (queryBuilder().where(Properties.id.eq(area.getId())).list().isEmpty()) {
            insertWithoutSettingPk(area);
        } else {
            Logger.debug("before", area.getName() + "-" + area.getUpdatetime());
            update(area);
        }
    }

    /**
     * A null list is a no-op; otherwise each element is upserted in list order.
     */
    public void upsertAll(List<Area> areaList) {
        if (null == areaList) {
            return;
        }
        for (Area area : areaList) {
            upsert(area);
        }
    }

    /**
     * The areas not deleted whose parentid is parentId, by ascending id, each copied into the
     * model.db Area with the number of its own children that are not deleted. Parent id 0 gives
     * the provinces. No match gives an empty list, never null.
     */
    public List<com.lanvinex.miracle.model.db.Area> queryByParentId(Integer parentId) {
        List<com.lanvinex.miracle.model.db.Area> areaList = new ArrayList<com.lanvinex.miracle.model.db.Area>();
        List<Area> myList = queryBuilder().where(Properties.parentid.eq(parentId))
                .where(Properties.isdeleted.eq(0)).orderAsc(Properties.id).list();
        for (Area area : myList) {
            com.lanvinex.miracle.model.db.Area resArea = new com.lanvinex.miracle.model.db.Area();
            resArea.setId(area.getId().intValue());
            resArea.setName(area.getName());
            resArea.setParentid(area.getParentid() == null ? 0 : area.getParentid());
            resArea.setTopid(area.getTopid() == null ? 0 : area.getTopid());
            resArea.setChildCount((int) queryBuilder().where(Properties.parentid.eq(area.getId()))
                    .where(Properties.isdeleted.eq(0)).count());
            areaList.add(resArea);
        }
        return areaList;
    }

    public List<com.lanvinex.miracle.model.db.Area> listChildren(int parentId) {
        return queryByParentId(parentId);
    }

    /**
     * The id of the first area not deleted with exactly this name, or 0 when there is none.
     */
    public int getCityId(String name) {
        List<Area> myList = queryBuilder().where(Properties.name.eq(name))
                .where(Properties.isdeleted.eq(0)).limit(1).list();
        if (myList.isEmpty()) {
            return 0;
        }
        return myList.get(0).getId().intValue();
    }
}
