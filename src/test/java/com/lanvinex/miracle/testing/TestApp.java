package com.lanvinex.miracle.testing;

import com.facebook.soloader.SoLoader;
import com.lanvinex.miracle.app.MiracleApp;

/** The app under Robolectric: Fresco's SoLoader has no native library folder there, so it runs in test mode. */
public class TestApp extends MiracleApp {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
