/*
 * Maps LanguageRecord entities to the qjapp_language_record SQLite table through greenDAO's
 * AbstractDao, which calls the overridden hooks. bindValues writes an entity into a prepared
 * statement, readKey and readEntity rebuild one from a cursor row, and updateKeyAfterInsert and
 * getKey tie the ID column to the entity's id. Properties, createTable, the bind positions and the
 * cursor offsets all share one column order, so they must change together. saveAll and saveRecord
 * add a write path on top of this: each record's name is unpacked from JSON, then the record is
 * deleted, updated or inserted under its own id, depending on its isdeleted flag and on whether
 * that id already exists.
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

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageRecordDao extends AbstractDao<LanguageRecord, Long> {

    public static final String TABLENAME = "qjapp_language_record";

    /**
     * Properties of entity LanguageRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 are the cursor column positions used in readEntity, and each ordinal
         * plus one is the statement parameter position used in bindValues; id is the only
         * primary-key property.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property languageId = new Property(1, Long.class, "language_id", false, "LANGUAGE_ID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property tableName = new Property(3, String.class, "table_name", false, "TABLE_NAME");
        /**
         * A value of 1 makes saveRecord delete the row instead of storing it.
         */
        public final static Property isdeleted = new Property(4, Integer.class, "isdeleted", false, "ISDELETED");
        public final static Property link = new Property(5, Integer.class, "link", false, "LINK");
        public final static Property updatetime = new Property(6, Long.class, "updatetime", false, "UPDATETIME");
        public final static Property createtime = new Property(7, Long.class, "createtime", false, "CREATETIME");
    };

    public LanguageRecordDao(DaoConfig config) {
        super(config);
    }
    
    public LanguageRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert that leaves it NULL gets a fresh
        // id that is not reused; every other column is nullable, which matches the null checks in
        // bindValues.
        db.execSQL("CREATE TABLE " + constraint + "'qjapp_language_record' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LANGUAGE_ID' INTEGER," + // 1: language_id
                "'NAME' TEXT," + // 2: name
                "'TABLE_NAME' TEXT," + // 3: table_name
                "'ISDELETED' INTEGER," + // 4: isdeleted
                "'LINK' INTEGER," + // 5: link
                "'UPDATETIME' INTEGER," + // 6: updatetime
                "'CREATETIME' INTEGER);"); // 7: createtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'qjapp_language_record'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LanguageRecord entity) {
        // The compiled statement is reused by the base class, so clearing first makes a field
        // skipped below for being null bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter positions are the Properties ordinals plus one; a null id stays unbound,
            // which lets SQLite choose the key on insert.
            stmt.bindLong(1, id);
        }
 
        Long language_id = entity.getLanguage_id();
        if (language_id != null) {
            stmt.bindLong(2, language_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String table_name = entity.getTable_name();
        if (table_name != null) {
            stmt.bindString(4, table_name);
        }
 
        Integer isdeleted = entity.getIsdeleted();
        if (isdeleted != null) {
            stmt.bindLong(5, isdeleted);
        }
 
        Integer link = entity.getLink();
        if (link != null) {
            stmt.bindLong(6, link);
        }
 
        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(7, updatetime);
        }
 
        Long createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(8, createtime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; offset is nonzero when this entity's columns
        // follow other columns in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LanguageRecord readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL comes back as Java null rather
        // than a numeric or empty default.
        LanguageRecord entity = new LanguageRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // language_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // table_name
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // isdeleted
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // link
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // updatetime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // createtime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LanguageRecord entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the
        // constructor-based version above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLanguage_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTable_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsdeleted(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLink(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpdatetime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCreatetime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LanguageRecord entity, long rowId) {
        // Because ID is an INTEGER PRIMARY KEY, the row id returned by the insert is the ID value,
        // so it is copied onto the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LanguageRecord entity) {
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
     * Stores a record whose name holds a JSON object after replacing the name with that object's
     * name string. A null entity, a null name or unparsable JSON leaves the table untouched; the
     * last two cases are logged.
     */
    public void saveRecord(LanguageRecord entity){
        if (entity==null)
            return;
        try {
            if (entity.getName() == null) {
                Logger.debug(getClass().getSimpleName(),"languageRecord name is null");
                return;
            }
            // Example: a name of {"name":"English"} becomes English, and a missing name key also
            // throws JSONException and ends the call. The caller's object is changed, so passing
            // the same object again parses the extracted value, which fails unless that value is
            // itself such an object.
            JSONObject jobj = new JSONObject(entity.getName().toString());
            entity.setName(jobj.getString("name"));
        }catch (JSONException ex){
            Logger.debug(getClass().getSimpleName(),"languageRecord json exception = "+ex.getMessage());
            return;
        }

        // An isdeleted value of 1 takes precedence: the row with this id is deleted and nothing is
        // written, while null or any other value falls through to the update-or-insert branches.
        if( entity.getIsdeleted() != null && entity.getIsdeleted() == 1) {
            Logger.debug("before",getClass().getSimpleName()+"delete "+ entity.getName()+"-"+ entity.getUpdatetime()+"-"+entity.getIsdeleted());
            Logger.debug("before",getClass().getSimpleName()+"delete "+ entity.getLink()+"-"+entity.getLanguage_id()+" -"+entity.getTable_name());
            delete(entity);

        }else if(!queryBuilder().where(Properties.id.eq(entity.getId())).list().isEmpty()) {
            // Reached when a row with this id already exists; the whole entity replaces that row
            // by key.
            Logger.debug("before",getClass().getSimpleName()+ entity.getName()+"-"+ entity.getUpdatetime());
            update(entity);
        }else{
            // No row has this id, so the record is inserted with the id it carries;
            // insertWithoutSettingPk skips updateKeyAfterInsert, so the entity keeps that id.
            insertWithoutSettingPk(entity);
            Logger.debug("before",getClass().getSimpleName()+" "+ entity.getName()+"-"+ entity.getUpdatetime());
            Logger.debug("before",getClass().getSimpleName()+" "+ entity.getLink()+"-"+entity.getLanguage_id()+" -"+entity.getTable_name());
        }
    }

    /**
     * A null list is ignored. Records go through saveRecord one at a time in list order with no
     * transaction opened here, so a record whose name fails to parse is skipped while the rest are
     * still stored.
     */
    public void saveAll(List<LanguageRecord> lanuages) {
        if(lanuages == null) {
            return;
        }
        for (LanguageRecord languageRecord : lanuages) {
            saveRecord(languageRecord);
        }
    }
}
