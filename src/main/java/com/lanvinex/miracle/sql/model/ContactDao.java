/*
 * Maps Contact objects onto the nine-column contact table through greenDAO's AbstractDao:
 * createTable's column order, the Properties ordinals, the bind positions 1 to 9 and the cursor
 * offsets 0 to 8 must all agree. The id here is generated by SQLite's AUTOINCREMENT and copied
 * back into the entity after each insert. tableExists and resetSequence are extra helpers: the
 * first checks the schema, and the second rewinds id numbering once the table is empty.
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
 * DAO for table "contact".
 * The phone book of this device: ContactsReader fills it, and the contact screen adds what the
 * server knows of each number (state 2 = only in the phone book).
 */
public class ContactDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "contact";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names. The ordinal is the cursor
     * column index and the bind position is ordinal + 1.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property telphone = new Property(2, String.class, "telphone", false, "telphone");
        public final static Property nickname = new Property(3, String.class, "nickname", false, "nickname");
        public final static Property photo = new Property(4, String.class, "photo", false, "photo");
        public final static Property school = new Property(5, String.class, "school", false, "school");
        public final static Property userid = new Property(6, Long.class, "userid", false, "userid");
        public final static Property state = new Property(7, Integer.class, "state", false, "state");
        public final static Property updatetime = new Property(8, Long.class, "updatetime", false, "updatetime");
    };

    public ContactDao(DaoConfig config) {
        super(config);
    }

    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite record the highest id used in sqlite_sequence and never hand
        // out a lower one, even after deletes; resetSequence edits that record.
        db.execSQL("CREATE TABLE " + constraint + "'contact' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'name' TEXT," + // 1: name
                "'telphone' TEXT," + // 2: telphone
                "'nickname' TEXT," + // 3: nickname
                "'photo' TEXT," + // 4: photo
                "'school' TEXT," + // 5: school
                "'userid' INTEGER," + // 6: userid
                "'state' INTEGER," + // 7: state
                "'updatetime' INTEGER);"); // 8: updatetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'contact'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // Cleared first so that a null field, which skips its bind, goes in as NULL instead of the
        // previous contact's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A new contact has a null id, so the key is left unbound and SQLite assigns the next
            // AUTOINCREMENT value.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String telphone = entity.getTelphone();
        if (telphone != null) {
            stmt.bindString(3, telphone);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }

        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(5, photo);
        }

        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(6, school);
        }

        Long userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(7, userid);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(8, state);
        }

        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(9, updatetime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Every column is nullable here, so each read is guarded by isNull; with offset 0, userid
        // comes from column 6 and state from column 7.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // telphone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // photo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // school
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // userid
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // state
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // updatetime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Refills a given Contact in place, using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTelphone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoto(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSchool(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserid(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setState(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUpdatetime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // rowId is the id AUTOINCREMENT just generated; storing it lets the caller update or
        // delete the same contact later by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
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
     * Whether the contact table exists in db, asked of sqlite_master with the name as a parameter.
     */
    public boolean tableExists(SQLiteDatabase db) {
        // count(*) always yields exactly one row, so the result rests on the number; TABLENAME is
        // bound as a parameter rather than written into the SQL.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{TABLENAME});
        try {
            // A count of 0 means no table named contact exists in this database.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            // Closing in finally releases the cursor even if reading it throws.
            cursor.close();
        }
    }

    /**
     * Only when the table is empty, sets the AUTOINCREMENT counter back so the next id is 1.
     */
    public void resetSequence() {
        // count() is the number of rows in contact; any row left makes this return without
        // touching the counter.
        if (count() > 0) {
            return;
        }
        // Example: the last id used was 57 and all contacts were deleted; the next insert would
        // get 58, but after this it gets 1. If no contact was ever inserted, sqlite_sequence has
        // no row for the table and the update changes nothing.
        db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = ?", new Object[]{TABLENAME});
    }
}
