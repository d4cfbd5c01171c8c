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
import org.robolectric.android.controller.ActivityController;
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
	public static Activity follow(Activity from, long timeoutMs) throws ClassNotFoundException {
		return shown(followController(from, timeoutMs).get());
	}

	/** As follow, but hands back the started one's controller, with which a test can pause, stop and destroy it. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> followController(Activity from, long timeoutMs) throws ClassNotFoundException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, next[0]).setup();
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

	/** The first shown view with this id under a view (a list row, a header), or null. */
	public static View shown(View root, int id) {
		return find(root, id);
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

	/** Scrolls the list until a row shows this text (waiting for it to come), then taps that row as a user does. */
	public static void tapRow(android.widget.AdapterView<?> list, String text) {
		View row = scrollTo(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Scrolls the list until a row shows this text (waiting for it to come) and returns that row. */
	public static View scrollTo(android.widget.AdapterView<?> list, String text) {
		waitFor(() -> {
			if (row(list, text) != null) {
				return true;
			}
			int last = list.getLastVisiblePosition();
			list.setSelection(last < list.getCount() - 1 ? Math.max(last, list.getFirstVisiblePosition() + 1) : 0);
			return false;
		}, 10000);
		return row(list, text);
	}

	/** The shown row of the list that shows this text, or null. */
	public static View row(android.widget.AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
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
		if (!(guide instanceof com.lanvinex.miracle.ui.main.GuideActivity)) {
			return guide; // an earlier test in this JVM saw the guide (AppLaunchGuideContext keeps its first context)
		}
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
		return registerToMain(login, phone, password, false);
	}

	/** As above; with pickAll it ticks "select all" on the people, group and interest pages once they have loaded. */
	public static Activity registerToMain(Activity login, String phone, String password, boolean pickAll) throws Exception {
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
		if (pickAll) {
			pickAll(recommend, R.id.frag_recommend_qj_talents_gv_user, R.id.frag_recommend_qj_talents_cb_all);
		}
		tap(recommend, R.id.frag_recommend_qj_talents_bt_next);
		if (pickAll) {
			pickAll(recommend, R.id.recommend_group_gridview, R.id.all_select);
		}
		tap(recommend, R.id.next_part_btn);
		View groupNext = shown(recommend, R.id.next_part_btn);
		waitFor(() -> shown(recommend, R.id.next_part_btn) != null && shown(recommend, R.id.next_part_btn) != groupNext, 10000);
		if (pickAll) {
			pickAll(recommend, R.id.recommend_intereting_gridview, R.id.all_select);
		}
		tap(recommend, R.id.next_part_btn);
		return follow(recommend, 20000);
	}

	private static void pickAll(Activity recommend, int grid, int all) {
		waitFor(() -> shown(recommend, grid) != null && ((android.widget.AdapterView<?>) shown(recommend, grid)).getCount() > 0, 10000);
		((android.widget.CheckBox) shown(recommend, all)).setChecked(true);
	}

	/** The texts of the visible text views under a view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	/**
	 * The texts of every row a list's adapter holds (headers and footers included), each row drawn
	 * by the adapter as the list draws it: rows off the (small) test screen count too.
	 */
	public static List<List<String>> rows(android.widget.AdapterView<?> list) {
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/** The texts of every item a recycler view's adapter holds, each bound as the view binds it. */
	public static List<List<String>> rows(android.support.v7.widget.RecyclerView list) {
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
			out.add(texts(item(list, i)));
		}
		return out;
	}

	/** The item view of a recycler view at position: the shown one, or one bound as the view binds it (off the small test screen). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static View item(android.support.v7.widget.RecyclerView list, int position) {
		android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
		android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		if (holder == null) {
			holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
			adapter.bindViewHolder(holder, position);
		}
		return holder.itemView;
	}

	/** The position of the first recycler view item whose texts include text, or -1. */
	public static int rowWith(android.support.v7.widget.RecyclerView list, String text) {
		List<List<String>> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Every view with this id under root, shown or not (pages of a pager, rows off the screen). */
	public static List<View> views(View root, int id) {
		List<View> out = new ArrayList<>();
		if (root.getId() == id) {
			out.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	/** The position of the first row whose texts include text, or -1. */
	public static int rowWith(android.widget.AdapterView<?> list, String text) {
		List<List<String>> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * What the display does for a video view on screen (Robolectric draws no hardware layers): gives
	 * the first texture view under root a surface and tells its listener, so a waiting player starts.
	 */
	public static void surfaceReady(View root) {
		android.view.TextureView texture = findTexture(root);
		android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(0);
		texture.setSurfaceTexture(surface);
		if (texture.getSurfaceTextureListener() != null) {
			texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 480);
		}
	}

	private static android.view.TextureView findTexture(View view) {
		if (view instanceof android.view.TextureView) {
			return (android.view.TextureView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			android.view.TextureView found = findTexture(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the row at position as a user does (the list's item-click listener). */
	public static void tapRow(android.widget.AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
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

	/**
	 * Answers the photo picker (gallery or camera) that the activity, or a fragment of it, started
	 * last with this picture, as the picker app would: the camera writes it where it was told, the
	 * gallery hands back its address. A permission request on the way is granted, as the user would.
	 */
	public static void pickPicture(Activity host, File picture) throws java.io.IOException {
		Intent[] request = new Intent[1];
		waitFor(() -> (request[0] = shadowOf(host).getNextStartedActivity()) != null, 10000);
		if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(request[0].getAction())) {
			String[] names = request[0].getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
			shadowOf(host).receiveResult(request[0], Activity.RESULT_OK, new Intent()
					.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
					.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
			waitFor(() -> (request[0] = shadowOf(host).getNextStartedActivity()) != null, 10000);
		}
		Intent data = null;
		if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request[0].getAction())) {
			android.net.Uri out = request[0].getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
			try (java.io.OutputStream o = host.getContentResolver().openOutputStream(out)) {
				java.nio.file.Files.copy(picture.toPath(), o);
			}
		} else {
			data = new Intent().setData(android.net.Uri.fromFile(picture));
		}
		shadowOf(host).receiveResult(request[0], Activity.RESULT_OK, data);
	}

	/** Hands the result a finished screen set (a picker started for a result) back to the screen that started it. */
	public static void returnResult(Activity host, Activity started) {
		waitFor(started::isFinishing, 10000);
		shadowOf(host).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** Starts SubActivity with this FragmentID and extras, as the screens that send that ID do. */
	public static Activity open(int fragmentId, android.os.Bundle extras) {
		android.os.Bundle args = extras == null ? new android.os.Bundle() : extras;
		args.putInt("FragmentID", fragmentId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.lanvinex.miracle.ui.base.SubActivity.class).putExtras(args);
		return shown(Robolectric.buildActivity(com.lanvinex.miracle.ui.base.SubActivity.class, intent).setup().get());
	}

	/**
	 * A screen that nothing opens, placed as a host would place it: in the content of a SubActivity
	 * started without a FragmentID (which then shows nothing of its own).
	 */
	public static Activity host(android.support.v4.app.Fragment screen) {
		com.lanvinex.miracle.ui.base.SubActivity sub = Robolectric.buildActivity(com.lanvinex.miracle.ui.base.SubActivity.class).setup().get();
		sub.getSupportFragmentManager().beginTransaction().replace(R.id.sub_content, screen).commitNow();
		return shown(sub);
	}
}
