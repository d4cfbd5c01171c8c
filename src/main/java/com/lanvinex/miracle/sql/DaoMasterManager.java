/*
 * Keeps one process-wide holder for the app's greenDAO database. On first init it copies the
 * database file bundled in the APK assets into the app's databases folder, and copies it again
 * when the schema version saved in prefs is lower than DatabaseDaoMaster.SCHEMA_VERSION. It then
 * opens the file through DatabaseUpgradeHelper and builds a DaoMaster and a DaoSession over that
 * one connection. A SharedPreferences file records, per file name, whether the file has been
 * copied, plus the schema version last copied. Init also registers a connectivity receiver; on
 * each connection, two background jobs send the newest update times of lookup tables to the server
 * and write the returned rows back inside a transaction. init must run with a Context before the
 * getters or sync methods are used; after closeDatabase the getters run init again.
 */
package com.lanvinex.miracle.sql;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.receiver.ConnectionChangeReceiver;
import com.lanvinex.miracle.sql.model.Agency;
import com.lanvinex.miracle.sql.model.AgencyDao;
import com.lanvinex.miracle.sql.model.Area;
import com.lanvinex.miracle.sql.model.AreaDao;
import com.lanvinex.miracle.sql.model.ArrUpdateData;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.sql.model.ClassifyDao;
import com.lanvinex.miracle.sql.model.EduMajor;
import com.lanvinex.miracle.sql.model.EduMajorDao;
import com.lanvinex.miracle.sql.model.FleaCategory;
import com.lanvinex.miracle.sql.model.FleaCategoryDao;
import com.lanvinex.miracle.sql.model.JobType;
import com.lanvinex.miracle.sql.model.JobTypeDao;
import com.lanvinex.miracle.sql.model.Mobilesn;
import com.lanvinex.miracle.sql.model.MobilesnDao;
import com.lanvinex.miracle.sql.model.Salary;
import com.lanvinex.miracle.sql.model.SalaryDao;
import com.lanvinex.miracle.sql.model.Trade;
import com.lanvinex.miracle.sql.model.TradeDao;
import com.lanvinex.miracle.util.ActivityStack;
import com.lanvinex.miracle.util.AppConfig;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class DaoMasterManager {
    /**
     * Single instance, created lazily by getInstance.
     */
    private static DaoMasterManager instance;

    /**
     * Used both as the asset name inside the APK and as the file name in the databases folder,
     * because prepareDatabase and replaceFromAssets copy the asset under the same name.
     */
    public static final String DB_NAME = "54qj_new.db";
    private DatabaseDaoMaster daoMaster;
    private DaoSession daoSession;

    /**
     * Connections opened by openDatabase, keyed by file name, so repeat calls reuse the same
     * SQLiteDatabase; closeDatabase only closes the session's connection and leaves this map as it
     * is.
     */
    private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
    private Context context;        // 上下文，需要外部传入

    private static String databasesPathFormat = "/data/data/%s/databases";
    private static String logTag = "DaoMasterManager";

    private static String versionKey = "db_version"; // 存储最新数据库版本的key

    protected DaoMasterManager() { }

    public static DaoMasterManager getInstance() {
        if (instance == null) {
            synchronized (DaoMasterManager.class) {
                if (instance == null) {
                    instance = new DaoMasterManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {

        // Calls return here while the session is open (closeDatabase drops it). The connection
        // receiver is registered by the first init only.
        if (daoSession != null && daoMaster != null) {
            return;
        }
        // Must be stored before prepareDatabase, which reads it for the databases folder, the
        // assets and the prefs.
        this.context = context;

        // Copies the asset only when the file is not marked as copied or is missing; a failure
        // here only logs and returns null, and init carries on.
        instance.prepareDatabase(DB_NAME);

        // Runs after the first copy. On a fresh install prepareDatabase has already saved
        // SCHEMA_VERSION, so nothing is copied twice. If the saved version is lower, the file is
        // replaced from assets and its local rows are lost.
        instance.copyIfVersionOutdated();

        DatabaseDaoMaster.DatabaseUpgradeHelper helper = new DatabaseDaoMaster.DatabaseUpgradeHelper(context, DB_NAME, null);
        // SQLiteOpenHelper compares the file's stored version with SCHEMA_VERSION. It calls
        // onCreate for a new empty file and onUpgrade when the stored version is lower.
        SQLiteDatabase db = helper.getWritableDatabase();
        daoMaster = new DatabaseDaoMaster(db);
        daoSession = daoMaster.createSession();
        // Comes after the session exists, because the receiver's callback starts the sync jobs
        // that use it.
        registerConnectionReceiver();
    }

    /**
     * Opens any database file by name, copying it from assets first if needed, and caches the
     * connection. It returns null when there is no context or when the open fails.
     */
    public SQLiteDatabase openDatabase(String name) {
        if (databases.get(name) != null) {
            Log.i(logTag, String.format("Return a database copy of %s", name));
            return databases.get(name);
        }
        if (context == null) {
            return null;
        }
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // Any exception from the open, including one for a path that prepareDatabase could not
            // prepare, is logged and leaves the result null.
            sqLiteDatabase = SQLiteDatabase.openDatabase(prepareDatabase(name), null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            Log.e(logTag, String.format("Open database %s fail!", name), e);
        }
        if (sqLiteDatabase != null) {
            // Only successful opens are cached, so a name that failed is tried again on the next
            // call.
            databases.put(name, sqLiteDatabase);
        }

        return sqLiteDatabase;
    }

    /**
     * return app database dir
     */
    private String getDatabasesDir() {
        if (context == null) {
            Logger.debug(logTag, "context is null");
            // The fallback context is kept in the field, so later calls and the other methods use
            // it too.
            context = AppConfig.getInstance().getContext();
        }
        // The folder SQLiteOpenHelper opens DB_NAME in ("/data/data/p/databases" on a device for
        // package p), so the copied file is the one the helper opens.
        return context.getDatabasePath(DB_NAME).getParent();
    }

    /**
     * Full path of a file inside the folder from getDatabasesDir; openDatabase and prepareDatabase
     * pass names other than DB_NAME through here too.
     */
    private String getDatabasePath(String name) {
        return getDatabasesDir() + "/" + name;
    }

    /**
     * prepare the database, if database don't exist, copy it from assets
     *
     * @param name database file name
     * @return database file path
     */
    private String prepareDatabase(String name) {
        String databasesDir = getDatabasesDir();
        String databasePath = getDatabasePath(name);
        File databaseFile = new File(databasePath);
        // The prefs file name is Class.toString(), which is "class
        // com.lanvinex.miracle.sql.DaoMasterManager". Renaming or moving this class points at new
        // empty prefs, which forces a fresh copy and version check.
        SharedPreferences prefs = context
                .getSharedPreferences(DaoMasterManager.class.toString(),
                        Context.MODE_PRIVATE);
        /* 数据库未标记为已复制或文件不存在时，从assets重新复制数据库文件 */
        if (!(prefs.getBoolean(name, false) && databaseFile.exists()))
        {
            // From here databaseFile holds the folder, not the database file.
            databaseFile = new File(databasesDir);
            if (!databaseFile.exists()) {
                // create databases dir
                if (!databaseFile.mkdirs()) {
                    Log.i(logTag, "Create \"" + databasesDir + "\" fail!");
                    // Returning null leaves the prefs flag unset, so the next call tries again.
                    return null;
                }
            }

            // copy database file from assets
            if (!copyAssetToFile(name, databasePath)) {
                Log.i(logTag, String.format("Copy %s to %s fail!", name, databasePath));
                return null;
            }

            // The flag and version are written only after a successful copy, so a failed copy is
            // retried on the next call.
            SharedPreferences.Editor edit = prefs.edit();
            // Saving the current schema version here keeps copyIfVersionOutdated from replacing
            // the file straight after a first copy.
            edit.putInt(versionKey, DatabaseDaoMaster.SCHEMA_VERSION);
            edit.putBoolean(name, true);
            edit.apply();
        }

        return databasePath;
    }

    /**
     * copy asset file to a specific file
     */
    private boolean copyAssetToFile(String assetName, String filePath) {
        // Streams the asset in 1 KB chunks. On any exception it closes whichever streams were
        // opened and returns false, and any bytes already written stay in filePath.
        Log.i(logTag, "Copy " + assetName + " to " + filePath);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
            outputStream = new FileOutputStream(filePath);
            byte[] buffer = new byte[1024];
            int length;
            // The loop stops when read returns -1 at end of stream; it also stops on 0.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Unlike prepareDatabase, it always deletes and copies again, whatever the prefs say. It does
     * not close the open session; init calls it before the helper opens the file. It returns false
     * if any step throws.
     */
    public boolean replaceFromAssets(String assetName) {
        boolean result = true;
        // 复制数据库
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            String path = getDatabasesDir() + "/" + assetName;
            File destDir = new File(getDatabasesDir());
            if (!destDir.exists()) {
                // mkdir creates only the last folder level, whereas prepareDatabase uses mkdirs.
                destDir.mkdir();
            }
            // 如果数据库文件已经存在则先删除再复制
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            inputStream = context.getAssets().open(assetName);
            outputStream = new FileOutputStream(path);
            byte[] buffer = new byte[2048];
            int count = 0;
            while ((count = inputStream.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, count);
            }

            // Uses the same prefs file and keys as prepareDatabase, so afterwards
            // copyIfVersionOutdated sees the current version and prepareDatabase sees the file as
            // copied.
            SharedPreferences.Editor editor = context.getSharedPreferences(DaoMasterManager.class.toString(),
                    Context.MODE_PRIVATE).edit();
            editor.putInt(versionKey, DatabaseDaoMaster.SCHEMA_VERSION);
            editor.putBoolean(assetName, true);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Both streams are closed in finally on success and on failure; a failure to close is
            // printed and does not change result.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("tag", "result1:" + result);
        return result;
    }

    /**
     * copy the database from assets if the stored version is outdated
     */
    private void copyIfVersionOutdated() {
        // A missing key reads as -1, which is below any schema version, so it forces a copy. For
        // example, a saved 9 against SCHEMA_VERSION 10 gives 9 < 10, so the file is copied again.
        int oldVersion = context.getSharedPreferences(DaoMasterManager.class.toString(),
                Context.MODE_PRIVATE).getInt(versionKey, -1);
        if (oldVersion < DatabaseDaoMaster.SCHEMA_VERSION)
        {
            replaceFromAssets(DB_NAME);
        }
    }

    /**
     * 取得DaoMaster
     */
    public DatabaseDaoMaster getDaoMaster() {
        // Without a context, non-release builds throw so that a missing init shows up early;
        // release builds finish all activities instead.
        if (context == null) {
            if (!MiracleApp.isReleaseBuild())
                throw new NullPointerException("GreenDao:please init the context");
            else {
                ActivityStack.getInstance().finishAll();
            }
        }
        // A null master, after closeDatabase or before any init, makes init open the database
        // again with the stored context.
        if (daoMaster == null) {
            init(context);
        }
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        // Same context check as getDaoMaster. A null session makes init reopen the database, and
        // init then sets both fields together.
        if (context == null) {
            if (!MiracleApp.isReleaseBuild())
                throw new NullPointerException("GreenDao:please init the context");
            else {
                ActivityStack.getInstance().finishAll();
            }
        }
        if (daoSession == null) {
            init(context);
        }
        return daoSession;
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDatabase() {
        // This closes the connection and drops daoMaster and daoSession, so the next access opens it again.
        if (daoSession != null) {
            SQLiteDatabase db = daoSession.getDatabase();
            db.close();
        }
        daoSession = null;
        daoMaster = null;
    }

    /**
     * The work runs on the FileUtil executor. It sends the newest update time and id of each
     * lookup table, then writes each returned list inside one transaction. An empty result at any
     * step returns without writing.
     */
    public void syncTableData() {
        if (context == null) {
            Log.e("DaoMasterManager", "context is null, please init it");
            return;
        }

        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Fetched before the lock is taken; this may call init and reopen the database.
                final DaoSession daoSession = getDaoSession();
                // Keeps two syncTableData runs from reading versions and writing rows at the same
                // time; syncClassifyData does not take this lock.
                lock.lock();
                try {
                    String strTableJson = buildTableVersionJson();

                Logger.debug("DaoMaster", "strTableJson : " + strTableJson);
                // The JSON is null when every table is empty, and then no request is sent.
                if (TextUtils.isEmpty(strTableJson))
                    return;

				PackageInfo packageInfo = null;
				try {
					packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					return;
				}

				// A TreeMap keeps the request parameters sorted by key.
				TreeMap<String, String> params = new TreeMap<String, String>();
				params.put("nUserID", NetClient.getUserId());
				params.put("nVersionCode", Integer.toString(packageInfo.versionCode));
				params.put("strVersion", packageInfo.versionName);
				params.put("strTableJson", strTableJson);
                Logger.debug("DaoMaster", "strTableJson:" + strTableJson);

                // Blocking network call, which is why all of this runs off the calling thread.
                String strResult = NetClient.postParams(context, "Setting.rsyncDtaa", params);
                Logger.debug("DaoMaster", "Result:" + strResult);
                if (TextUtils.isEmpty(strResult))
                    return;

                final ArrUpdateData updateData = ResultParser.parseArrUpdateData(strResult);

                if (updateData == null)
                    return;
                // All eight list writes commit together. If any write throws,
                // setTransactionSuccessful is skipped and endTransaction in finally rolls them all
                // back.
                daoSession.getDatabase().beginTransaction();

                AgencyDao agencyDao = daoSession.getAgencyDao();
                // Agency, Area and Trade rows go through upsertAll; the other five lists go
                // through saveAll.
                agencyDao.upsertAll(updateData.getAgencyList());

                AreaDao areaDao = daoSession.getAreaDao();
                areaDao.upsertAll(updateData.getAreaList());

                EduMajorDao edumajorDao = daoSession.getEduMajorDao();
                edumajorDao.saveAll(updateData.getEduMajorList());

                FleaCategoryDao fleaDao = daoSession.getFleaCategoryDao();
                fleaDao.saveAll(updateData.getFleaCategoryList());

                SalaryDao salaryDao = daoSession.getSalaryDao();
                salaryDao.saveAll(updateData.getSalaryList());

                JobTypeDao jobDao = daoSession.getJobTypeDao();
                jobDao.saveAll(updateData.getJobTypeList());

                TradeDao tradeDao = daoSession.getTradeDao();
                tradeDao.upsertAll(updateData.getTradeList());

                MobilesnDao mobilesnDao = daoSession.getMobilesnDao();
                mobilesnDao.saveAll(updateData.getMobilesnList());

                daoSession.getDatabase().setTransactionSuccessful();


			} finally {
				// The early returns above also pass through this block, so the lock is released on
				// every path.
				if (lock.isLocked()) {
					lock.unlock();
				}
				// The early returns happen before beginTransaction, so this check keeps
				// endTransaction from running without a transaction.
				if (daoSession.getDatabase().inTransaction()) {
					daoSession.getDatabase().endTransaction();
				}
			}
            }
        });
    }

    /**
     * Same pattern for the Classify table alone. It sends its newest updatetime, or 0 when the
     * table is empty, and upserts the reply in one transaction. It takes no lock.
     */
    public void syncClassifyData()
    {
        if (context == null) {
            Log.e("DaoMasterManager", "context is null, please init it");
            return;
        }
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final DaoSession daoSession = getDaoSession();

                try {
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                    TreeMap<String, String> params = new TreeMap<String, String>();

                    List<Classify> querylist = daoSession.getClassifyDao().queryBuilder().orderDesc(ClassifyDao.Properties.updatetime).limit(1).list();
                    if (!querylist.isEmpty()) {
                        // Sent as text; for example, an updatetime of 1500 is sent as "1500".
                        params.put("nUpdateTime", "" + querylist.get(0).getUpdatetime());
                        Logger.debug("DaoMaster", "Classify time:" + querylist.get(0).getUpdatetime());
                    } else {
                        params.put("nUpdateTime", "" + 0);
                        Logger.debug("DaoMaster", "Classify time: " + 0);
                    }

                    String strResult = NetClient.postParams(context, "News.getClassify", params);
                    Logger.debug("DaoMaster", "Classify Result:" + strResult);
                    if (TextUtils.isEmpty(strResult))
                        return;

                    List<Classify> updateList = ResultParser.parseClassifyList(strResult);

                    if (updateList == null) {
                        // A reply that fails to parse returns here, before any transaction is
                        // begun.
                        return;
                    }

                    Logger.error("", "updateData size = " + updateList.size());
                    // The transaction commits the whole list at once; if upsertAll throws,
                    // endTransaction in finally rolls it back.
                    daoSession.getDatabase().beginTransaction();
                    ClassifyDao classifyDao = daoSession.getClassifyDao();
                    classifyDao.upsertAll(updateList);
                    daoSession.getDatabase().setTransactionSuccessful();

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (daoSession.getDatabase().inTransaction()) {
                        daoSession.getDatabase().endTransaction();
                    }
                }
            }
        });
    }

    /**
     * 建立表版本号JSON字符串
     *
     * @return 各表最新记录的JSON，无数据时为null
     */
    private String buildTableVersionJson() {
        // For each table, orderDesc on the update time with limit 1 fetches only the single newest
        // row, or an empty list.
        List<Agency> querylist =
                daoSession.getAgencyDao().queryBuilder().orderDesc(AgencyDao.Properties.updatetime).limit(1).list();
        List<Area> arealist = daoSession.getAreaDao().queryBuilder().orderDesc(AreaDao.Properties.updatetime).limit(1)
                .list();
        List<EduMajor> edulist =
                daoSession.getEduMajorDao().queryBuilder().orderDesc(EduMajorDao.Properties.updatetime).limit(1)
                        .list();
        List<FleaCategory> fleacatelist =
                daoSession.getFleaCategoryDao().queryBuilder().orderDesc(FleaCategoryDao.Properties.updatetime).limit(1)
                        .list();
        List<JobType> jobTypelist =
                daoSession.getJobTypeDao().queryBuilder().orderDesc(JobTypeDao.Properties.updatetime).limit(1).list();
        List<Salary> salist = daoSession.getSalaryDao().queryBuilder().orderDesc(SalaryDao.Properties.updatetime)
                .limit(1).list();
        List<Trade> tradelist =
                daoSession.getTradeDao().queryBuilder().orderDesc(TradeDao.Properties.UpdateTime).limit(1).list();
        List<Mobilesn> mobilesnlist = daoSession.getMobilesnDao().queryBuilder().orderDesc(MobilesnDao.Properties.updatetime).limit(1).list();

        // Each non-empty table adds one entry under its fixed table key. The entry holds that
        // row's update time and id, keyed by the DAO column names.
        JSONObject jobj = new JSONObject();
        try {
            if (!querylist.isEmpty())
            {
                JSONObject json = new JSONObject();
                Agency data = querylist.get(0);
                json.put(AgencyDao.Properties.updatetime.name, data.getUpdatetime());
                json.put(AgencyDao.Properties.id.name, data.getId());
                jobj.put("category_deu_agency_mobile_2014_6_4", json);
            }
            if (!arealist.isEmpty())
            {
                JSONObject json = new JSONObject();
                Area data = arealist.get(0);
                json.put(AreaDao.Properties.updatetime.name, data.getUpdatetime());
                json.put(AreaDao.Properties.id.name, data.getId());
                jobj.put("54qj_category_area", json);
            }
            if (!edulist.isEmpty())
            {
                JSONObject json = new JSONObject();
                EduMajor data = edulist.get(0);
                json.put(EduMajorDao.Properties.updatetime.name, data.getUpdatetime());
                json.put(EduMajorDao.Properties.id.name, data.getId());
                jobj.put("54qj_category_edu_major", json);
            }
            if (!fleacatelist.isEmpty())
            {
                JSONObject json = new JSONObject();
                FleaCategory data = fleacatelist.get(0);
                json.put(FleaCategoryDao.Properties.updatetime.name, data.getUpdatetime());
                json.put(FleaCategoryDao.Properties.id.name, data.getId());
                jobj.put("qj_second_hand_category", json);
            }
            if (!jobTypelist.isEmpty())
            {
                JSONObject json = new JSONObject();
                JobType data = jobTypelist.get(0);
                json.put(JobTypeDao.Properties.updatetime.name, data.getUpdatetime());
                json.put(JobTypeDao.Properties.id.name, data.getId());
                jobj.put("54qj_category_type", json);
            }
            if (!salist.isEmpty())
            {
                JSONObject json = new JSONObject();
                Salary data = salist.get(0);
                json.put(SalaryDao.Properties.updatetime.name, data.getUpdatetime());
                json.put(SalaryDao.Properties.id.name, data.getId());
                jobj.put("54qj_category_salary", json);
            }
            if (!tradelist.isEmpty())
            {
                JSONObject json = new JSONObject();
                Trade data = tradelist.get(0);
                // The Trade DAO names these properties UpdateTime and Id, unlike the other tables.
                json.put(TradeDao.Properties.UpdateTime.name, data.getUpdatetime());
                json.put(TradeDao.Properties.Id.name, data.getId());
                jobj.put("54qj_category_trade", json);
            }

            if (!mobilesnlist.isEmpty())
            {
                JSONObject json = new JSONObject();
                Mobilesn data = mobilesnlist.get(0);
                json.put(MobilesnDao.Properties.updatetime.name, data.getUpdatetime());
                json.put(MobilesnDao.Properties.id.name, data.getId());
                jobj.put("mobile_sn".toString(), json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The result lists are cleared whether or not building the JSON threw.
            querylist.clear();
            arealist.clear();
            edulist.clear();
            fleacatelist.clear();
            jobTypelist.clear();
            salist.clear();
            tradelist.clear();
            mobilesnlist.clear();
        }

        // Returns null when no table had a row, which makes syncTableData skip the request. If a
        // JSONException is thrown midway, the entries added before it are still returned.
        if (jobj.length() == 0)
            return null;
        return jobj.toString();
    }

    /**
     * Used only by syncTableData, to serialise its runs on the executor.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Set on the first registration, so an init after closeDatabase does not register a second
     * receiver.
     */
    private boolean receiverRegistered;

    private void registerConnectionReceiver() {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        ConnectionChangeReceiver receiver = new ConnectionChangeReceiver(context, new ConnectionChangeReceiver
                .NetworkListener() {
            @Override
            public void onConnected() {
                // Both syncs hand their work to the executor, so this callback returns at once.
                DaoMasterManager.this.syncTableData();
                DaoMasterManager.this.syncClassifyData();
            }

            @Override
            public void onDisconnected() {

            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the context that was stored when init ran for the first time.
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Null before init, unless getDatabasesDir has already filled it from AppConfig.
     */
    public Context getContext() {
        return context;
    }
}
