/*
 * Defines the greenDAO schema as version 10. The same list of fourteen table DAOs is used to
 * create the tables, drop them and register them with the master, so a new table has to be added
 * in all three places. SchemaOpenHelper creates every table when SQLiteOpenHelper finds a new
 * database. DatabaseUpgradeHelper adds onUpgrade, which rebuilds only selected tables. Sessions
 * are built over the master's connection and the configs of the registered DAOs.
 */
package com.lanvinex.miracle.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanvinex.miracle.sql.model.AgencyDao;
import com.lanvinex.miracle.sql.model.AreaDao;
import com.lanvinex.miracle.sql.model.ClassifyDao;
import com.lanvinex.miracle.sql.model.ContactDao;
import com.lanvinex.miracle.sql.model.EduMajorDao;
import com.lanvinex.miracle.sql.model.FileDownDao;
import com.lanvinex.miracle.sql.model.FleaCategoryDao;
import com.lanvinex.miracle.sql.model.JobTypeDao;
import com.lanvinex.miracle.sql.model.LanguageRecordDao;
import com.lanvinex.miracle.sql.model.MobilesnDao;
import com.lanvinex.miracle.sql.model.MultiLanguageDao;
import com.lanvinex.miracle.sql.model.OrgTypeDao;
import com.lanvinex.miracle.sql.model.SalaryDao;
import com.lanvinex.miracle.sql.model.TradeDao;
import com.lanvinex.miracle.util.Logger;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
 */
public class DatabaseDaoMaster extends AbstractDaoMaster {
    /**
     * DaoMasterManager compares this number with the version saved in prefs and copies the asset
     * again when it is higher. SQLiteOpenHelper calls onUpgrade when the opened file's version is
     * lower.
     */
    public static final int SCHEMA_VERSION = 10;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set to true, running this again leaves existing tables and their rows
        // untouched.
        AreaDao.createTable(db, ifNotExists);
        EduMajorDao.createTable(db, ifNotExists);
        AgencyDao.createTable(db, ifNotExists);
        FleaCategoryDao.createTable(db, ifNotExists);
        JobTypeDao.createTable(db, ifNotExists);
        SalaryDao.createTable(db, ifNotExists);
        TradeDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        FileDownDao.createTable(db, ifNotExists);
        ClassifyDao.createTable(db, ifNotExists);
        MobilesnDao.createTable(db, ifNotExists);

        MultiLanguageDao.createTable(db, ifNotExists);
        LanguageRecordDao.createTable(db, ifNotExists);
        OrgTypeDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AreaDao.dropTable(db, ifExists);
        EduMajorDao.dropTable(db, ifExists);
        AgencyDao.dropTable(db, ifExists);
        FleaCategoryDao.dropTable(db, ifExists);
        JobTypeDao.dropTable(db, ifExists);
        SalaryDao.dropTable(db, ifExists);
        TradeDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        FileDownDao.dropTable(db, ifExists);
        ClassifyDao.dropTable(db, ifExists);
        MobilesnDao.dropTable(db, ifExists);

        MultiLanguageDao.dropTable(db, ifExists);
        LanguageRecordDao.dropTable(db, ifExists);
        OrgTypeDao.dropTable(db, ifExists);
    }

    public static abstract class SchemaOpenHelper extends SQLiteOpenHelper {
        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Passing SCHEMA_VERSION here is what makes SQLiteOpenHelper choose between onCreate
            // and onUpgrade.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, true);
        }
    }

    public static class DatabaseUpgradeHelper extends SchemaOpenHelper{

        public DatabaseUpgradeHelper(Context context, String name,
                                     SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            // Worked cases: upgrading from 4 to 10 runs both blocks below, from 6 to 10 runs only
            // the second block, and from 8 to 10 runs neither.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            Logger.debug("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

            // This runs when upgrading from below version 5 to version 5 or later, and it recreates
            // the table empty.
            if(oldVersion< 5 && newVersion >= 5){
                ClassifyDao.dropTable(db, true);
                ClassifyDao.createTable(db, true);
            }

            // This runs when upgrading from below version 7 to version 7 or later, and it recreates
            // both tables empty.
            // Tables not named in onUpgrade keep their schema and rows.
            if(oldVersion<7 && newVersion>=7){
                MobilesnDao.dropTable(db, true);
                MobilesnDao.createTable(db, true);

                AreaDao.dropTable(db, true);
                AreaDao.createTable(db, true);
            }
        }
    }

    @Override
    public AbstractDaoSession newSession() {
        // Both overrides return the typed DaoSession built by createSession.
        return createSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return createSession(type);
    }

    public DatabaseDaoMaster(SQLiteDatabase db) {
        // Each registerDaoClass adds that DAO's config to daoConfigMap, which createSession passes
        // to every new session.
        super(db, SCHEMA_VERSION);
        registerDaoClass(AreaDao.class);
        registerDaoClass(EduMajorDao.class);
        registerDaoClass(AgencyDao.class);
        registerDaoClass(FleaCategoryDao.class);
        registerDaoClass(JobTypeDao.class);
        registerDaoClass(SalaryDao.class);
        registerDaoClass(TradeDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(FileDownDao.class);
        registerDaoClass(ClassifyDao.class);
        registerDaoClass(MobilesnDao.class);

        registerDaoClass(MultiLanguageDao.class);
        registerDaoClass(LanguageRecordDao.class);
        registerDaoClass(OrgTypeDao.class);
    }

    public DaoSession createSession() {
        // The Session identity scope caches entities per session, so loading the same row twice in
        // one session gives the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession createSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
