/*
 * Maps Mobilesn entities to the mobile_sn table through greenDAO's AbstractDao hooks, with name
 * and sn as required columns. Properties ordinals, createTable, the bind positions and the cursor
 * offsets all share one column order. saveAll and saveMobilesn add an upsert: an unknown id is
 * inserted as given, while for a known id the existing row with the same name is overwritten.
 * resetSequence rewinds the AUTOINCREMENT counter when the table is empty, so ids restart at 1.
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
 * DAO for table "mobile_sn".
 */
public class MobilesnDao extends AbstractDao<Mobilesn, Long> {

    public static final String TABLENAME = "mobile_sn";

    /**
     * Properties of entity Mobilesn.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is a cursor position for readEntity, and the ordinal plus one is the
         * parameter position for bindValues.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property sn = new Property(2, String.class, "sn", false, "SN");
        public final static Property photo = new Property(3, String.class, "photo", false, "PHOTO");
        public final static Property updatetime = new Property(4, Integer.class, "updatetime", false, "UPDATETIME");
        public final static Property createtime = new Property(5, Integer.class, "createtime", false, "CREATETIME");
    };


    public MobilesnDao(DaoConfig config) {
        super(config);
    }
    
    public MobilesnDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NAME and SN are NOT NULL, which is why bindValues and readEntity handle them without
        // null checks.
        db.execSQL("CREATE TABLE " + constraint + "'mobile_sn' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'SN' TEXT NOT NULL ," + // 2: sn
                "'PHOTO' TEXT," + // 3: photo
                "'UPDATETIME' INTEGER," + // 4: updatetime
                "'CREATETIME' INTEGER);"); // 5: createtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'mobile_sn'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Mobilesn entity) {
        // Clears the previous bindings so that optional fields skipped below are written as NULL
        // instead of keeping values from the last entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These are bound unconditionally, so a null name or sn makes bindString throw
        // IllegalArgumentException before any SQL runs.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getSn());
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(4, photo);
        }
 
        Integer updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(5, updatetime);
        }
 
        Integer createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(6, createtime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Mobilesn readEntity(Cursor cursor, int offset) {
        // name and sn are read without isNull checks because their columns cannot hold NULL; the
        // other columns map NULL to null.
        Mobilesn entity = new Mobilesn( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // sn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // photo
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // updatetime
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // createtime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Mobilesn entity, int offset) {
        // Uses the same mapping as the constructor-based version above, but writes into an
        // existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setSn(cursor.getString(offset + 2));
        entity.setPhoto(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdatetime(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCreatetime(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Mobilesn entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the insert's row id equals ID, so it becomes the
        // entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Mobilesn entity) {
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
     * If this thread already holds the database lock, the reset runs directly; otherwise it runs
     * while synchronized on the db object.
     */
    public void resetSequence() {
        if (db.isDbLockedByCurrentThread()) {
            resetSequenceIfEmpty();
        } else {
            synchronized (db) {
                resetSequenceIfEmpty();
            }
        }
    }
    
    /**
     * Does nothing while any row exists, and loads the whole table just to test for emptiness. On
     * an empty table it sets seq to 0 in sqlite_sequence, where SQLite keeps the AUTOINCREMENT
     * high-water mark. Example: after ids 1 to 5 are all deleted the next insert would get 6, and
     * after this reset it gets 1.
     */
    private void resetSequenceIfEmpty() {
        List<Mobilesn> mobilesnList = super.queryBuilder().list();
        if (mobilesnList != null && !mobilesnList.isEmpty()) {
            return;
        }
        db.execSQL("update sqlite_sequence SET seq = 0 where name = 'mobile_sn'");
    }


    /**
     * mobilesn must not be null, since its getId is called first. When no row has that id, the
     * object is inserted under its own id.
     */
    public void saveMobilesn(Mobilesn mobilesn) {
        if (super.queryBuilder().where(Properties.id.eq(mobilesn.getId())).list().isEmpty()) {
            mobilesn.setName(mobilesn.getName());
            mobilesn.setSn(mobilesn.getSn());
            mobilesn.setPhoto(mobilesn.getPhoto());
            // insertWithoutSettingPk does not call updateKeyAfterInsert, and the id bound from the
            // entity becomes the row's ID.
            insertWithoutSettingPk(mobilesn);
        } else {
            Logger.debug("before",mobilesn.getName()+"-"+mobilesn.getUpdatetime());
            // For an existing id the match is made by name, not by id: the first row with the same
            // name takes every incoming field except id and is updated under its own key. Example:
            // if the incoming object has id 7 and name A, row 7 is named B and row 3 is named A,
            // then row 3 is updated and row 7 stays unchanged; if no row is named A, nothing
            // changes.
            List<Mobilesn> mobilesnList = super.queryBuilder().where(Properties.name.eq(mobilesn.getName()))
                    .limit(1).list();
            if (mobilesnList.size()>0) {
                Mobilesn newMobile = mobilesnList.get(0);
                newMobile.setUpdatetime(mobilesn.getUpdatetime());
                newMobile.setPhoto(mobilesn.getPhoto());
                newMobile.setSn(mobilesn.getSn());
                newMobile.setName(mobilesn.getName());
                newMobile.setCreatetime(mobilesn.getCreatetime());
                newMobile.setUpdatetime(mobilesn.getUpdatetime());
                update(newMobile);
            }
        }

        // Reads the row back by the incoming id only to log its updatetime, or to log null when no
        // row has that id; nothing is returned.
        List<Mobilesn> mobilesnList = super.queryBuilder().where(Properties.id.eq(mobilesn.getId())).list();
        if(mobilesnList!=null&&mobilesnList.size()>0){
            Mobilesn mobilesn0 = super.queryBuilder().where(Properties.id.eq(mobilesn.getId())).list().get(0);
            Logger.debug("after",mobilesn0.getUpdatetime()+"");
        }else{
            Logger.debug("after","null");
        }

    }

    /**
     * A null list is ignored. Elements are saved one by one through saveMobilesn with no
     * transaction opened here, and a null element throws on its getId call.
     */
    public void saveAll(List<Mobilesn> mobilesnList) {
        if (mobilesnList == null) {
            return;
        }
        for (Mobilesn mobilesn : mobilesnList) {
            saveMobilesn(mobilesn);
        }
    }

}
