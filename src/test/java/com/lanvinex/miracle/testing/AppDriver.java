package com.lanvinex.miracle.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.lanvinex.miracle.R;

import backend.ReplacementServer;

/** Drives the app as a user does: starts the launcher, follows the screens it opens, waits for replies. */
public final class AppDriver {
	private AppDriver() {
	}

	/** Told of each screen the driver starts (the start command prints and saves them). */
	public static java.util.function.Consumer<Activity> onScreen = activity -> {
	};

	/** Starts the replacement server (once per JVM) and returns it. */
	public static ReplacementServer server() {
		return ReplacementServer.start();
	}

	/** Starts the manifest's launcher activity. */
	@SuppressWarnings("unchecked")
	public static Activity launch() throws ClassNotFoundException {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return shown(Robolectric.buildActivity(type, intent).setup().get());
	}

	/** Runs the main looper (and the clock) until the activity starts another one, and starts that one. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from, long timeoutMs) throws ClassNotFoundException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
		return shown(Robolectric.buildActivity(type, next[0]).setup().get());
	}

	/** Idles the main looper in small steps, letting background threads answer, until the condition holds. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static Activity shown(Activity activity) {
		onScreen.accept(activity);
		return activity;
	}

	/** The first shown view with this id in the activity's window, or null. */
	public static View shown(Activity activity, int id) {
		return find(activity.getWindow().getDecorView(), id);
	}

	private static View find(View view, int id) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types text into the shown edit field with this id. */
	public static void type(Activity activity, int id, String text) {
		((TextView) shown(activity, id)).setText(text);
	}

	/** Waits until the view with this id is shown, then taps it. */
	public static void tap(Activity activity, int id) {
		waitFor(() -> shown(activity, id) != null, 10000);
		shown(activity, id).performClick();
	}

	/**
	 * From the first launch: the splash and the guide pages, then the screen the guide opens: the
	 * login screen, or the main screen for a user who is logged in (ServerTest.signUp).
	 */
	public static Activity firstLaunch() throws Exception {
		Activity guide = follow(launch(), 10000);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) shown(guide, R.id.vp_guide);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		tap(guide, R.id.bt_guide);
		return follow(guide, 10000);
	}

	/**
	 * On the login screen: registers a new account by phone with the SMS code the server keeps,
	 * which logs it in, then walks the first-login recommendation pages to the main screen.
	 */
	public static Activity registerToMain(Activity login, String phone, String password) throws Exception {
		tap(login, R.id.tv_login_register);
		Activity register = follow(login, 10000);
		type(register, R.id.et_register_phone, phone);
		tap(register, R.id.register_tv_send_vercode);
		waitFor(() -> ReplacementServer.latestSmsCode(phone) != null, 10000);
		type(register, R.id.et_version, ReplacementServer.latestSmsCode(phone));
		type(register, R.id.et_register_password, password);
		((android.widget.CheckBox) shown(register, R.id.cb_register_notice_agree)).setChecked(true);
		tap(register, R.id.bt_register);
		Activity recommend = follow(register, 20000);
		tap(recommend, R.id.frag_recommend_qj_talents_bt_next);
		tap(recommend, R.id.next_part_btn);
		View groupNext = shown(recommend, R.id.next_part_btn);
		waitFor(() -> shown(recommend, R.id.next_part_btn) != null && shown(recommend, R.id.next_part_btn) != groupNext, 10000);
		tap(recommend, R.id.next_part_btn);
		return follow(recommend, 20000);
	}

	/** The texts of the visible text views under a view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into target/screens/NAME.png (needs native graphics). */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		bitmap.eraseColor(0);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
