package com.lanvinex.miracle.testing;

import com.facebook.soloader.SoLoader;
import com.lanvinex.miracle.app.MiracleApp;

import java.lang.reflect.Field;

/** The app under Robolectric: Fresco's SoLoader has no native library folder there, so it runs in test mode. */
public class TestApp extends MiracleApp {
	/**
	 * The app's singletons that keep the Context (and files) they were made with. Each test gets a
	 * new application, so they are dropped and made afresh from it, as in a new process.
	 */
	private static final String[] SINGLETONS = {"sql.DaoMasterManager", "util.AppLaunchGuideContext",
			"nets.PushManager", "db.MomentCacheManager", "db.LogDatabase", "db.PatchCacheDatabase",
			"util.location.LocationHelper", "share.ShareApiImpl"};

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		for (String name : SINGLETONS) {
			try {
				Field instance = Class.forName("com.lanvinex.miracle." + name).getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// FileProvider keeps each authority's folders in a static cache: this test's app has new ones.
		try {
			Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((java.util.Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
