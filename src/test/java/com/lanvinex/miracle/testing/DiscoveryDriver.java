package com.lanvinex.miracle.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** The discovery tab and the screens its server-configured menu opens, driven as a user does. */
public final class DiscoveryDriver {
	private DiscoveryDriver() {
	}

	/** Taps the discovery tab of the main screen and waits until its menu has come from the server. */
	public static ListView open(Activity main) {
		AppDriver.tap(main, R.id.ll_bottom_bar_discovery);
		AppDriver.waitFor(() -> AppDriver.shown(main, R.id.lv_discovery) != null
				&& !entries((ListView) AppDriver.shown(main, R.id.lv_discovery)).isEmpty(), 20000);
		return (ListView) AppDriver.shown(main, R.id.lv_discovery);
	}

	/** The names of the menu entries the list shows, in order. */
	public static List<String> entries(ListView menu) {
		List<String> names = new ArrayList<>();
		ListAdapter rows = menu.getAdapter();
		for (int i = menu.getHeaderViewsCount(); rows != null && i < rows.getCount() - menu.getFooterViewsCount(); i++) {
			View row = rows.getView(i, null, menu);
			names.add(((TextView) row.findViewById(R.id.listitem_discovery_tv_function_name)).getText().toString());
		}
		return names;
	}

	/** The texts each row of the list shows (headers included), as its adapter draws them, rows off screen too. */
	public static List<List<String>> rows(AbsListView list) {
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** Whether some row of the list shows a text containing this one. */
	public static boolean rowShows(AbsListView list, String text) {
		for (List<String> row : rows(list)) {
			for (String t : row) {
				if (t.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The row of a list (a RecyclerView or an AdapterView) that shows a text containing this one,
	 * scrolled into view from the top; null when no row does.
	 */
	public static View row(ViewGroup list, String text) {
		int count = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter() == null ? 0 : ((RecyclerView) list).getAdapter().getItemCount()
				: ((AdapterView<?>) list).getCount();
		for (int i = 0; i <= count; i++) {
			for (int c = 0; c < list.getChildCount(); c++) {
				for (String t : AppDriver.texts(list.getChildAt(c))) {
					if (t.contains(text)) {
						return list.getChildAt(c);
					}
				}
			}
			if (i < count) {
				if (list instanceof RecyclerView) {
					((RecyclerView) list).scrollToPosition(i);
				} else {
					((AdapterView<?>) list).setSelection(i);
				}
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			}
		}
		return null;
	}

	/** Waits until a row of the list shows the text, then taps the view with this id in that row (the row itself for 0). */
	public static void tapIn(ViewGroup list, String text, int id) {
		AppDriver.waitFor(() -> row(list, text) != null, 10000);
		View row = row(list, text);
		(id == 0 ? row : row.findViewById(id)).performClick();
	}

	/** Opens the discovery tab, taps the menu entry with this name and starts the screen it opens. */
	public static Activity openEntry(Activity main, String name) throws Exception {
		ListView menu = open(main);
		int position = menu.getHeaderViewsCount() + entries(menu).indexOf(name);
		menu.setSelection(position);
		AppDriver.waitFor(() -> menu.getChildAt(position - menu.getFirstVisiblePosition()) != null, 5000);
		menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position, menu.getItemIdAtPosition(position));
		return AppDriver.follow(main, 10000);
	}

	/** The first added fragment of this type in the activity, child fragments included, or null. */
	public static <T> T fragment(Activity activity, Class<T> type) {
		return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
	}

	private static <T> T find(FragmentManager fm, Class<T> type) {
		for (Fragment f : fm.getFragments()) {
			if (f == null || !f.isAdded()) {
				continue;
			}
			if (type.isInstance(f)) {
				return type.cast(f);
			}
			T inner = find(f.getChildFragmentManager(), type);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** Waits until the activity holds a fragment of this type with its view made, and returns it. */
	public static <T extends Fragment> T await(Activity activity, Class<T> type) {
		AppDriver.waitFor(() -> fragment(activity, type) != null && fragment(activity, type).getView() != null, 10000);
		return fragment(activity, type);
	}

	/** Taps the view with this id under the fragment's view. */
	public static void tap(Fragment fragment, int id) {
		View v = fragment.getView().findViewById(id);
		v.performClick();
	}

	/** Hands the result the opened screen finished with back to the screen that opened it for a result. */
	public static void answer(Activity from, Activity opened) {
		shadowOf(from).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	/** Gives the device an accelerometer (Robolectric has none), so screens that listen for shakes register. */
	public static void accelerometer() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
	}

	/** One jerk of the phone: an accelerometer reading well past what gravity alone gives. */
	public static void shake() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {3f, 21f, 9.8f}).setTimestamp(System.nanoTime()).build());
	}
}
