/*
 * Maps FileDown objects to rows of a three-column SQLite table through greenDAO's AbstractDao,
 * which calls these overrides. bindValues fills an insert or update statement, readKey and the two
 * readEntity methods turn cursor columns back into objects, and updateKeyAfterInsert copies the
 * new row id onto the entity. The column order id, url, path is fixed by the Properties ordinals
 * and must stay the same in createTable, in the bind indexes and in the cursor offsets.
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
 * DAO for table "file_down".
 * One row per downloaded file: where it came from and where it was saved.
 */
public class FileDownDao extends AbstractDao<FileDown, Long> {

    public static final String TABLENAME = "file_down";

    /**
     * Properties of entity FileDown.<br/>
     * Can be used for QueryBuilder and for referencing column names. The ordinal is the cursor
     * column index and the bind position is ordinal + 1.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property url = new Property(1, String.class, "url", false, "url");
        public final static Property path = new Property(2, String.class, "path", false, "path");
    };

    public FileDownDao(DaoConfig config) {
        super(config);
    }

    public FileDownDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'file_down' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'url' TEXT," + // 1: url
                "'path' TEXT);"); // 2: path
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'file_down'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FileDown entity) {
        // greenDAO reuses compiled statements, so old values are cleared first. A null field is
        // then left unbound, which SQLite treats as NULL, and a null id lets the INTEGER PRIMARY
        // KEY column take a new row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FileDown readEntity(Cursor cursor, int offset) {
        // Example: with offset 3 the id comes from column 3, url from 4 and path from 5, and each
        // NULL column gives a null field.
        FileDown entity = new FileDown( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // path
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FileDown entity, int offset) {
        // Fills an existing object in place instead of allocating one, using the same column
        // layout as the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FileDown entity, long rowId) {
        // Called after an insert with the row id SQLite assigned, so an entity saved with a null
        // id carries its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(FileDown entity) {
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
}
