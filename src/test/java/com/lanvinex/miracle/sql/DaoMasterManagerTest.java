/*
 * Checks DaoMasterManager's dictionary syncs against the test server. Before each test the
 * singleton is cleared and reopened on the bundled database. Each sync runs on FileUtil's
 * executor, and sync() waits for exactly one more completed task. The local tables must then match
 * the server's rows in content and order. With the server stopped, the bundled rows stay as they
 * were and the classify table stays empty.
 */
package com.lanvinex.miracle.sql;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.model.FleaMarketType;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.sql.model.ClassifyDao;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.util.FileUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;

import backend.ReplacementServer;

public class DaoMasterManagerTest extends ServerTest {
	/**
	 * A fresh manager for each test, opened by openDatabase.
	 */
	private DaoMasterManager db;

	@Before
	public void openDatabase() throws Exception {
		// A process-wide singleton: each test's app opens its own database.
		Field instance = DaoMasterManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static instance makes getInstance build a new manager for this test's
		// context.
		instance.set(null, null);
		db = DaoMasterManager.getInstance();
		// The database bundled with a fresh install (src/main/assets) holds one old row per dictionary.
		db.init(context);
	}

	/** Runs a sync and waits for FileUtil's executor to finish it. */
	private static void sync(Runnable start) {
		ThreadPoolExecutor worker = (ThreadPoolExecutor) FileUtil.getExecutor();
		// The target is taken before the sync starts, so only this sync's task counts. This
		// assumes a sync submits a single task.
		long done = worker.getCompletedTaskCount() + 1;
		start.run();
		await(() -> worker.getCompletedTaskCount() >= done);
	}

	private List<String> sent(String table, Predicate<JSONObject> which) {
		List<String> names = new ArrayList<>();
		// Names in the server table's order, compared below with the local query results in order.
		for (JSONObject row : server.table(table).where(which)) {
			names.add(row.getString("name"));
		}
		return names;
	}

	@Test
	public void tableSyncStoresWhatTheServerSent() {
		sync(db::syncTableData);
		DaoSession s = db.getDaoSession();

		List<String> provinces = new ArrayList<>();
		for (com.lanvinex.miracle.model.db.Area a : s.getAreaDao().queryByParentId(0)) {
			provinces.add(a.getName());
		}
		// Provinces are the areas with parentid 0; schools below are the agencies in city 2.
		assertEquals(sent("areas", r -> r.getIntValue("parentid") == 0), provinces);
		List<String> schools = new ArrayList<>();
		for (com.lanvinex.miracle.model.db.Agency a : s.getAgencyDao().listByCityid(2)) {
			schools.add(a.getName());
		}
		assertEquals(sent("agencies", r -> r.getIntValue("cityid") == 2), schools);
		List<String> categories = new ArrayList<>();
		for (FleaMarketType t : s.getFleaCategoryDao().queryAll()) {
			categories.add(t.getName());
		}
		assertEquals(sent("flea_categories", r -> true), categories);
		// Row counts for every synced dictionary must equal the server's table sizes.
		assertEquals(server.table("areas").size(), s.getAreaDao().count());
		assertEquals(server.table("agencies").size(), s.getAgencyDao().count());
		assertEquals(server.table("majors").size(), s.getEduMajorDao().count());
		assertEquals(server.table("job_types").size(), s.getJobTypeDao().count());
		assertEquals(server.table("salaries").size(), s.getSalaryDao().count());
		assertEquals(server.table("trades").size(), s.getTradeDao().count());
		assertEquals(server.table("mobile_sn").size(), s.getMobilesnDao().count());
	}

	@Test
	public void classifySyncStoresTheServersGroups() {
		sync(db::syncClassifyData);
		List<String> groups = new ArrayList<>();
		for (Classify c : db.getDaoSession().getClassifyDao().queryBuilder().where(ClassifyDao.Properties.isdeleted.eq(0))
				.where(ClassifyDao.Properties.ishide.eq(0)).list()) {
			groups.add(c.getName());
		}
		assertEquals(sent("categories", r -> true), groups);
	}

	@Test
	public void failedSyncLeavesTheTablesAsTheyWere() {
		// With the server stopped, both syncs fail, and the executor still counts their tasks as
		// completed.
		ReplacementServer.stop();
		sync(db::syncTableData);
		sync(db::syncClassifyData);
		DaoSession s = db.getDaoSession();
		// Area 1 keeps its bundled updatetime of 0, so nothing was overwritten.
		assertEquals(0L, (long) s.getAreaDao().load(1L).getUpdatetime());
		assertEquals(1, s.getAreaDao().count());
		assertEquals(1, s.getAgencyDao().count());
		// Only one bundled row each remains in areas and agencies, and the classify table stays
		// empty.
		assertEquals(0, s.getClassifyDao().count());
	}
}
