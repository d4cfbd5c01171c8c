/*
 * Keeps a local cache of list items in one SQLite table, miraclelog, where each row holds a save
 * id, a class bitmask, a topic id, the item's JSON and a time. The query and write methods first
 * poll waitForUnlock, then open the writable database. getLogs, insertLog, updateLog and deleteLog
 * close the database when they finish, so the next call reopens it. getLogs adds filters through
 * buildWhereClause and returns rows newest first, one page at a time. hasItems and getLogCount
 * swallow exceptions and report false or 0, which looks the same as an empty result.
 */
package com.lanvinex.miracle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanvinex.miracle.db.model.SaveItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库,缓存动态列表项
 */
public class LogDatabase extends SQLiteOpenHelper {

    public final static String DB_NAME = "miraclelog.db";
    private static int DB_VERSION = 2;

    /**
     * nsaveid has no unique constraint, so callers keep one row per id by checking hasItems before
     * they insert.
     */
    private static final String CREATE_LOG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS miraclelog(logId integer primary key autoincrement,nsaveid INTEGER,nclass INTEGER,ntopicid INTEGER,strjson varchar(256),ntime INTEGER)";

    private LogDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    private static LogDatabase instance;

    /**
     * 每次调用都会创建新的实例
     */
    public static LogDatabase getInstance(Context context) {

        // The static field only remembers the most recent helper. Earlier callers keep their own
        // separate helpers.
        instance = new LogDatabase(context);

        return instance;
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a move to version 2 rebuilds the table, and the rebuild drops every cached row. Any
        // other target version leaves the table as it is.
        if (newVersion == 2) {
            db.execSQL("DROP TABLE IF EXISTS miraclelog");
            db.execSQL(CREATE_LOG_TABLE_SQL);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LOG_TABLE_SQL);

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Running CREATE IF NOT EXISTS on every open recreates the table if it was removed. When
        // the table already exists, the statement does nothing.
        db.execSQL(CREATE_LOG_TABLE_SQL);
        super.onOpen(db);
    }


    /**
     * Unlike the other writes, this does not wait for the lock first. It deletes every row and
     * then closes the connection.
     */
    public void clearLogs() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.execSQL("DELETE FROM miraclelog");
        sqLiteDatabase.close();
    }

    /**
     * 数据库中是否已有项目
     */
    public boolean hasItems(int nSaveID) {

        waitForUnlock("isHaveItems");

        SQLiteDatabase db = this.getWritableDatabase();


        try {
            // The result is the number of rows with this save id. Any failure, such as a query
            // error, falls through to false. This method does not close the database.
            Cursor c = db.rawQuery("select * from miraclelog where nsaveid=?;", new String[]{String.valueOf(nSaveID)});
            int count = c.getCount();
            c.close();
            if (count >0 ){
                return true;
            }
        } catch (Exception e) {

        }


        return false;
    }


    /**
     * 获取数据库的长度
     */
    public int getLogCount() {
        waitForUnlock("getDBLength");


        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // The count comes from selecting every row. An exception returns 0, so a failure
            // cannot be told apart from an empty table.
            Cursor c = db.rawQuery("select * from miraclelog;", new String[]{});
            int count = c.getCount();
            c.close();
            return count;
        } catch (Exception e) {

        }

        return 0;
    }

    /**
     * 分页查询
     *
     * @param currentPage    页码,从1开始
     * @param everyPageCount 每页条数
     * @param classFilter    分类筛选,0为不筛选
     * @param topicId        话题筛选,0为不筛选
     */
    public List<SaveItem> getLogs(int currentPage, int everyPageCount, int classFilter, int topicId) {

        waitForUnlock("getmiracle");
        List<SaveItem> saveItems = new ArrayList<SaveItem>();


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;

        try {
            // Example: page 3 with 20 items per page binds limit 40,20, which skips the 40 newest
            // rows. Page 1 gives offset 0.
            String strQuery = "select * from miraclelog" + buildWhereClause(classFilter, topicId) + " order by ntime desc limit ?,?;";

            Log.v("db", strQuery);
            cursor = db.rawQuery(strQuery, new String[]{String.valueOf((currentPage - 1) * everyPageCount), String.valueOf(everyPageCount)});

            if (cursor == null) return null;

            // Only nsaveid, ntime and strjson are copied back. The class, topic and status fields
            // stay at the SaveItem defaults.
            while (cursor.moveToNext()) {
                SaveItem saveItem = new SaveItem();
                saveItem.setnSaveID(cursor.getInt(cursor.getColumnIndex("nsaveid")));
                saveItem.setnTime(cursor.getInt(cursor.getColumnIndex("ntime")));
                saveItem.setStrJson(cursor.getString(cursor.getColumnIndex("strjson")));
                saveItems.add(saveItem);
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        // An empty page or a failed query returns null instead of an empty list, so callers must
        // check for null.
        if (saveItems != null && saveItems.size() > 0) {
            return saveItems;
        }

        return null;
    }

    /**
     * 将分类转换为nclass的位掩码,并拼接where条件
     */
    private String buildWhereClause(int forum, int topicId) {
        // Filter value 1 means no class filter. The values 2, 3 and 4 become the bits 4, 2 and 1,
        // and any other non-zero value is used directly as the mask. Example: filter 3 with topic
        // 7 gives " where nclass&2=2 and ntopicid=7". Filter 0 or 1 with topic 0 gives an empty
        // string.
        StringBuffer buffer = new StringBuffer();

        if (forum == 1) forum = 0;

        if (forum != 0 || topicId != 0) {

            switch (forum) {
                default:
                    break;
                case 2:
                    forum = 4;
                    break;
                case 3:
                    forum = 2;
                    break;
                case 4:
                    forum = 1;
            }

            buffer.append(" where ");

            if (forum != 0) {
                // This matches rows whose nclass has every bit of the mask set. Only integers are
                // concatenated here.
                buffer.append("nclass&" + forum + "=" + forum);
            }

            if (forum != 0 && topicId != 0) {
                buffer.append(" and ");
            }

            if (topicId != 0) {
                buffer.append("ntopicid=" + topicId);
            }
        }

        return buffer.toString();
    }


    /**
     * 存储本地项目
     */
    public long insertLog(SaveItem saveItem) {
        waitForUnlock("insertItem");

        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues values = new ContentValues();
        // nclass and ntopicid are stored only on insert. They are what buildWhereClause filters on
        // later.
        values.put("nsaveid", saveItem.getnSaveID());
        values.put("strjson", saveItem.getStrJson());
        values.put("ntime", saveItem.getnTime());
        values.put("ntopicid", saveItem.getnTopic());
        values.put("nclass", saveItem.getnClass());

        long res = 0;
        try {
            // The insert returns the new row id, or -1 if SQLite rejects the row. res stays 0 if
            // an exception is thrown.
            res = db.insert("miraclelog", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }


        return res;
    }

    /**
     * 根据Saveid更新项目
     */
    public boolean updateLog(SaveItem saveItem) {

        waitForUnlock("updateItem");

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues args = new ContentValues();
            // Only the JSON and the time are rewritten, and the class and topic stay as first
            // inserted. The method returns true even when no row matches, because the number of
            // updated rows is ignored.
            args.put("strjson", saveItem.getStrJson());
            args.put("ntime", saveItem.getnTime());
            db.update("miraclelog", args, "nsaveid=?", new String[]{String.valueOf(saveItem.getnSaveID())});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }


        return true;
    }


    /**
     * 删除项目
     */
    public Boolean deleteLog(SaveItem saveItem) {

        waitForUnlock("deleteItem");


        int nSaveID = saveItem.getnSaveID();

        // A save id of 0 is rejected before the database is opened.
        if (nSaveID == 0) {
            return false;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("delete from miraclelog where nsaveid =?", new String[]{String.valueOf(saveItem.getnSaveID())});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }


        return true;
    }

    /**
     * 同步代码，等待数据库释放
     */
    private void waitForUnlock(String action) {
        // Polls every 50 ms, with no time limit, while another thread holds the database lock. An
        // interrupt is only printed, and the polling continues. Calling getWritableDatabase here
        // also opens the database.
        while (getWritableDatabase().isDbLockedByOtherThreads()) {
            Log.w("miracleSQLiteHelper", action + " 数据库正被锁");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.i("miracleSQLiteHelper", action + " 开始干活");

    }
}
