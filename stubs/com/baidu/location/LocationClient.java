/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. The
 * location client is a device: once started, it reports the fix that fix.properties (next to this
 * file, read from the class path) gives to its listeners on the main thread, or null when that
 * file gives none.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation fix = readFix();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	/** The fix of fix.properties, or null when it gives no latitude or longitude. */
	private static BDLocation readFix() {
		Properties p = new Properties();
		InputStream in = LocationClient.class.getResourceAsStream("fix.properties");
		try {
			if (in == null) {
				return null;
			}
			p.load(in);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
				// nothing to do
			}
		}
		String lat = p.getProperty("latitude", "").trim();
		String lng = p.getProperty("longitude", "").trim();
		if (lat.isEmpty() || lng.isEmpty()) {
			return null;
		}
		BDLocation fix = new BDLocation();
		fix.setLatitude(Double.parseDouble(lat));
		fix.setLongitude(Double.parseDouble(lng));
		return fix;
	}
}
