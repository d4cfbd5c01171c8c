/*
 * Stores downloaded hot-fix patch details in miraclepatch (version, download url, file name, info,
 * size) and local cache records in miraclecache (version, type, time). One shared helper comes
 * from getInstance, and resetInstance clears it so that the next call builds a fresh helper. The
 * public constructors allow a different name, version, cursor factory or error handler. Most
 * methods poll waitForUnlock, open the writable database, do one operation and close it.
 * insertPatch empties the patch table before adding a row, while insertCache only appends. The
 * list queries return null instead of an empty list.
 */
package com.lanvinex.miracle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.lanvinex.miracle.db.model.SaveItem;
import com.lanvinex.miracle.model.FixData;
import com.lanvinex.miracle.model.OptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 热修复补丁及本地缓存的数据库
 */
public class PatchCacheDatabase extends SQLiteOpenHelper {

	public final static String DB_NAME = "miraclepatchcache.db";
	/**
	 * Version 1 has a no-op onUpgrade, so onCreate is the only place the two tables are created.
	 */
	private static int DB_VERSION = 1;

	private static final String CREATE_PATCH_TABLE_SQL = "CREATE TABLE IF NOT EXISTS miraclepatch(logId integer primary key autoincrement,version varchar(256),downloadurl varchar(256),filename varchar(256),downloadinfo varchar(256),size INTEGER)";
	private static final String CREATE_CACHE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS miraclecache(logId integer primary key autoincrement,version varchar(256),strtype varchar(256),ntime varchar(256))";


	private static PatchCacheDatabase instance;

	/**
	 * This helper is created lazily and then reused until resetInstance clears it. The context
	 * from the call that creates it is the one kept.
	 */
	public static PatchCacheDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new PatchCacheDatabase(context);
		}
		return instance;
	}

	private PatchCacheDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public PatchCacheDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * 可指定数据库损坏时的异常处理
	 */
	public PatchCacheDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_PATCH_TABLE_SQL);
		db.execSQL(CREATE_CACHE_TABLE_SQL);
	}


	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}



	public void createTable(String strTableName) {

		String strSQl = "CREATE TABLE IF NOT EXISTS " + strTableName + "(logId integer primary key autoincrement,nsaveid INTEGER,nclass INTEGER,strjson varchar(256),ntime INTEGER)";
	}

	/**
	 * Deletes every patch row without waiting for the lock, then closes the connection.
	 */
	public void clearPatches() {
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		sqLiteDatabase.execSQL("DELETE FROM miraclepatch");
		sqLiteDatabase.close();
	}

	/**
	 * 数据库中是否已有项目
	 */
	public boolean hasItems(int nSaveID) {

		waitForUnlock("isHaveItems");

		SQLiteDatabase db = this.getWritableDatabase();


		try {
			Cursor c = db.rawQuery("select * from miraclepatch where nsaveid=?;", new String[]{String.valueOf(nSaveID)});
			try {
				if (c.getCount() >0 ){
					return true;
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {

		}


		return false;
	}


	/**
	 * 获取数据库的长度
	 */
	public int getPatchCount() {
		waitForUnlock("getDBLength");


		SQLiteDatabase db = this.getWritableDatabase();

		try {
			Cursor c = db.rawQuery("select * from miraclepatch;", new String[]{});
			try {
				// The inner finally closes the cursor even on this return path. An exception while
				// querying gives 0.
				return c.getCount();
			} finally {
				c.close();
			}
		} catch (Exception e) {

		}

		return 0;
	}

	/**
	 * 按版本查询补丁
	 */
	public List<FixData> getPatchesByVersion(String version) {

		// A null or empty version returns null before the database is touched.
		if (TextUtils.isEmpty(version)) return null;

		waitForUnlock("getmiracle");
		List<FixData> fixdatas = new ArrayList<FixData>();


		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;

		try {
			String strQuery = "select * from miraclepatch where version=?";

			Log.v("db", strQuery);
			cursor = db.rawQuery(strQuery, new String[]{version});

			if (cursor == null) return null;

			// Each matching row becomes one FixData. All columns except logId are copied.
			while (cursor.moveToNext()) {
				FixData fixData = new FixData();
				fixData.setStrVsersion(cursor.getString(cursor.getColumnIndex("version")));
				fixData.setStrDownUrl(cursor.getString(cursor.getColumnIndex("downloadurl")));
				fixData.setStrDownInfo(cursor.getString(cursor.getColumnIndex("downloadinfo")));
				fixData.setnFileSize(cursor.getInt(cursor.getColumnIndex("size")));
				fixData.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
				fixdatas.add(fixData);
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		// No matching patch gives null, so callers must check for null.
		if (fixdatas != null && fixdatas.size() > 0) {
			return fixdatas;
		}

		return null;
	}


	/**
	 * 按版本查询缓存
	 */
	public List<OptionItem> getCacheByVersion(String version) {

		// Unlike getPatchesByVersion, this method does not check the version for emptiness first.
		waitForUnlock("getmiracle");
		List<OptionItem> optionItems = new ArrayList<OptionItem>();


		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;

		try {
			String strQuery = "select * from miraclecache where version=?";

			Log.v("db", strQuery);
			cursor = db.rawQuery(strQuery, new String[]{version});

			if (cursor == null) return null;

			while (cursor.moveToNext()) {
				OptionItem optionItem = new OptionItem();
				optionItem.setVersion(cursor.getString(cursor.getColumnIndex("version")));
				optionItem.setType(cursor.getString(cursor.getColumnIndex("strtype")));
				// The ntime column is declared as varchar but is read back as an int.
				optionItem.setTime(cursor.getInt(cursor.getColumnIndex("ntime")));
				optionItems.add(optionItem);
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		if (optionItems != null && optionItems.size() > 0) {
			return optionItems;
		}

		return null;
	}


	/**
	 * 存储补丁信息(先清空旧记录)
	 */
	public long insertPatch(FixData fixdata){
		waitForUnlock("insertItem");

		SQLiteDatabase db = this.getWritableDatabase();


		ContentValues values = new ContentValues();
		values.put("version",fixdata.getStrVsersion());
		values.put("downloadurl",fixdata.getStrDownUrl());
		values.put("filename",fixdata.getFileName());
		values.put("downloadinfo",fixdata.getStrDownInfo());
		values.put("size",fixdata.getnFileSize());

		long res = 0;
		try {
			// The delete and the insert are not in one transaction, so a failed insert after the
			// delete leaves the patch table empty. On success, the table holds only the new row.
			db.delete("miraclepatch", null, null);
			// The insert returns the new row id, or -1 if SQLite rejects the row. res stays 0 if
			// an exception is thrown.
			res = db.insert("miraclepatch", null, values);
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
	 * 存储本地缓存记录
	 */
	public long insertCache(OptionItem optionItem){
		waitForUnlock("insertItem");

		SQLiteDatabase db = this.getWritableDatabase();


		ContentValues values = new ContentValues();
		values.put("version",optionItem.getVersion());
		values.put("strtype", optionItem.getType());
		values.put("ntime",optionItem.getTime());

		long res = 0;
		try {
			// Rows are only appended, so several records can share a version, and
			// getCacheByVersion returns all of them.
			res = db.insert("miraclecache", null, values);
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
	public boolean updatePatch(SaveItem saveItem) {

		waitForUnlock("updateItem");

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			ContentValues args = new ContentValues();
			args.put("strjson", saveItem.getStrJson());
			args.put("ntime", saveItem.getnTime());
			db.update("miraclepatch", args, "nsaveid=?", new String[]{String.valueOf(saveItem.getnSaveID())});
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
	public Boolean deletePatch(SaveItem saveItem) {

		waitForUnlock("deleteItem");


		int nSaveID = saveItem.getnSaveID();

		if (nSaveID == 0) {
			return false;
		}

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("delete from miraclepatch where nsaveid =?", new String[]{String.valueOf(saveItem.getnSaveID())});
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
	 * 删除热修复的内容
	 */
	public boolean deletePatchContent() {
		// Clears every row in the patch table. The table itself is kept.
		return deleteTableContent("miraclepatch");
	}


	/**
	 * 删除本地缓存
	 */
	public boolean deleteCacheContent() {
		// Clears every row in the cache table. The table itself is kept.
		return deleteTableContent("miraclecache");
	}

	/**
	 * Returns false only if the delete throws. Clearing a table that is already empty still
	 * returns true.
	 */
	private boolean deleteTableContent(String strTableName) {
		waitForUnlock("deleteTableContent");

		SQLiteDatabase db = this.getWritableDatabase();
		boolean b = true;
		try {
			db.delete(strTableName, null, null);
		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return b;
	}

	/**
	 * 同步代码，等待数据库释放
	 */
	private void waitForUnlock(String str) {
		// Polls every 50 ms, with no time limit, while another thread holds the lock. An interrupt
		// is only printed, and the polling continues.
		while (getWritableDatabase().isDbLockedByOtherThreads()) {
			Log.w("miracleSQLiteHelper", str + " 数据库正被锁");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Log.i("miracleSQLiteHelper", str + " 开始干活");

	}

	/**
	 * Only the static reference is dropped, and the old helper is not closed here. The next
	 * getInstance call builds a new helper with its own context.
	 */
	public static void resetInstance() {
		instance = null;
	}
}
