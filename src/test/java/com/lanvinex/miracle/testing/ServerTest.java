package com.lanvinex.miracle.testing;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.main.user.LoginManager;
import com.lanvinex.miracle.view.LoadingDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ReplacementServer;

/**
 * Each test gets a fresh replacement server and a logged-out app. The app's replies arrive on the
 * main looper (AsyncTask, OkHttp + Rx), so waits idle it until the awaited thing has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected Context context;
	protected ReplacementServer server;

	@Before
	public void freshServer() {
		context = RuntimeEnvironment.getApplication();
		ReplacementServer.stop();
		server = ReplacementServer.start();
		NetClient.resetSession();
		NetClient.setServerTimeOffset(0);
		freshEventBus();
	}

	/** Screens of an earlier test stay registered on the app-wide event bus: each test gets a new one. */
	public static void freshEventBus() {
		try {
			java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The app's queued AsyncTasks end in this test, against its server and looper, not in the next test's setup;
	 * the chat client, one for the whole run, stops polling and forgets this test's users and messages, whose ids
	 * the next test's server gives again. This test's chat screens stay resumed: their watchers go too, or they
	 * would mark the next test's messages from the same ids read.
	 */
	@After
	public void stopServer() throws Exception {
		io.rong.imlib.RongIMClient.getInstance().logout();
		java.lang.reflect.Field watchers = io.rong.imlib.RongIMClient.class.getDeclaredField("watchers");
		watchers.setAccessible(true);
		((java.util.List<?>) watchers.get(io.rong.imlib.RongIMClient.getInstance())).clear();
		java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		drained.await(10, java.util.concurrent.TimeUnit.SECONDS);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		ReplacementServer.stop();
	}

	public static void await(BooleanSupplier done) {
		AppDriver.waitFor(done, 20000);
	}

	/** Which HttpCallbackAdapter method NetClient.postAsync called. */
	public static final class Outcome {
		public Result<Object> result;
		/** "ok", "failure: text" or "error code: text". */
		public String reached;
	}

	public Outcome post(String name, TreeMap<String, Serializable> params) {
		final Outcome o = new Outcome();
		NetClient.postAsync(context, name, params, new HttpCallbackAdapter() {
			@Override
			public void onSuccess(Result<Object> result) {
				o.result = result;
				o.reached = "ok";
			}

			@Override
			public void onFailure(String error) {
				o.reached = "failure: " + error;
			}

			@Override
			public void onError(int code, String info) {
				o.reached = "error " + code + ": " + info;
			}
		});
		await(() -> o.reached != null);
		return o;
	}

	/** A posted call that must succeed. */
	public Result<Object> ok(String name, TreeMap<String, Serializable> params) {
		Outcome o = post(name, params);
		assertEquals(name, "ok", o.reached);
		return o.result;
	}

	/** What a MyAsyncTask of that type hands its listener. */
	public Result<Object> task(MyAsyncTask.RequestType type, String name, TreeMap<String, String> params) {
		@SuppressWarnings("unchecked")
		final Result<Object>[] got = new Result[1];
		MyAsyncTask t = new MyAsyncTask(context).setMethodName(name).setParams(params).setRequestType(type);
		t.setListener(r -> got[0] = r);
		t.execute();
		await(() -> got[0] != null);
		return got[0];
	}

	/** Registers as RegisterActivity does (SMS code, then User.register_New) and logs in. */
	public void signUp(String mobile, String password) {
		TreeMap<String, String> code = new TreeMap<>();
		code.put("strMobile", "86-" + mobile);
		code.put("strType", "register");
		code.put("strSafeCode", md5("86-" + mobile + NetClient.getSafeKey()));
		assertEquals(1, ResultParser.parse(NetClient.postSync(context, "User.sendmobilecode", code)).getnFlag());
		ok("User.register_New", form("strMobile", mobile, "strPassWord", password,
				"strMobileCode", ReplacementServer.latestSmsCode(mobile)));
		logIn(mobile, password);
	}

	/** Logs in through LoginManager and waits until it reports the profile saved. */
	public void logIn(String mobile, String password) {
		final boolean[] done = {false};
		new LoginManager(context, () -> done[0] = true, new LoadingDialog(context)).login("86-" + mobile, password);
		await(() -> done[0]);
	}

	public static <V extends Serializable> TreeMap<String, V> form(Object... keysAndValues) {
		TreeMap<String, V> m = new TreeMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			@SuppressWarnings("unchecked")
			V v = (V) keysAndValues[i + 1];
			m.put((String) keysAndValues[i], v);
		}
		return m;
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A w x h PNG in the app's cache folder. */
	public File picture(int w, int h) throws IOException {
		File f = File.createTempFile("pic", ".png", context.getCacheDir());
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}
}
