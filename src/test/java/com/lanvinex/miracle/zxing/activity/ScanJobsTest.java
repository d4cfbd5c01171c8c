package com.lanvinex.miracle.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.zxing.camera.CameraManager;

import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.OrganizationModule;

/** Job J1: scanning a join code from the Club tab, with the app's camera manager over Robolectric's camera. */
public class ScanJobsTest extends ServerTest {

	@Before
	public void beep() {
		beeps();
	}

	/** The scanner's beep is a 200 ms sound (Robolectric's media player must be told what a file holds). */
	public static void beeps() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** Club tab > scan: the scanner, once its preview surface is ready. */
	public static MipcaActivityCapture scanner(Activity main) throws Exception {
		AppDriver.tap(main, R.id.ll_bottom_bar_club);
		AppDriver.tap(main, R.id.ibt_menu);
		MipcaActivityCapture scanner = (MipcaActivityCapture) AppDriver.follow(main, 5000);
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		return scanner;
	}

	/** The camera delivers a preview frame (NV21) with a QR code of this text in its middle, made by zxing core. */
	public static void show(String text) throws Exception {
		java.lang.reflect.Field open = CameraManager.class.getDeclaredField("camera");
		open.setAccessible(true);
		Camera camera = (Camera) open.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width;
		int h = size.height;
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		Arrays.fill(frame, w * h, frame.length, (byte) 128);
		int side = Math.min(w, h) * 9 / 10;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					frame[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** A join code as the app makes it (DimensionCodeFragment). */
	public static String code(String json) throws Exception {
		return "http://mobile.qrhost.example/?data=" + URLEncoder.encode(json, "UTF-8");
	}

	private static String community(int id, String title) throws Exception {
		return code("{\"function\":\"joinCommunity\",\"nCommunityID\":\"" + id + "\",\"strTitle\":\"" + title + "\"}");
	}

	/** J1: a community's code applies to join it (the first applicant becomes its admin) and opens its page; an event's code joins the event. */
	@Test
	public void joinCodesJoinCommunityAndEvent() throws Exception {
		signUp("13900024201", "secret1");
		int me = Integer.parseInt(NetClient.getUserId());
		Activity main = AppDriver.firstLaunch();
		MipcaActivityCapture scanner = scanner(main);
		show(community(2, "Pine Robotics Society"));
		Activity page = AppDriver.follow(scanner, 10000);
		assertTrue(scanner.isFinishing());
		AppDriver.waitFor(() -> AppDriver.texts(page.getWindow().getDecorView()).contains("Pine Robotics Society"), 10000);
		assertTrue(server.module(OrganizationModule.class).isAdmin(2, me));

		MipcaActivityCapture second = scanner(main);
		show(code("{\"function\":\"joinActivity\",\"nActivityID\":\"1\",\"nClassifyID\":\"5\",\"strTitle\":\"Outdoors\"}"));
		AppDriver.waitFor(second::isFinishing, 10000);
		assertEquals(second.getString(R.string.activity_user_add_success), ShadowToast.getTextOfLatestToast());
		assertEquals(me, server.table("news_activity_members").first(m -> m.getIntValue("nActivityID") == 1).getIntValue("nUserID"));
	}

	/** J1 rules: a code that is not the app's is refused and scanning goes on; an app code with a broken payload closes the scanner. */
	@Test
	public void codesThatAreNotTheAppsAreRefused() throws Exception {
		signUp("13900024202", "secret1");
		MipcaActivityCapture scanner = scanner(AppDriver.firstLaunch());
		show("https://shop.example/item?id=42");
		String check = scanner.getString(R.string.dimension_code_check);
		AppDriver.waitFor(() -> check.equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(scanner.isFinishing());

		ShadowToast.reset();
		show("http://mobile.qrhost.example/?data=not-json");
		AppDriver.waitFor(() -> check.equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(scanner.isFinishing());
		assertEquals(0, server.table("org_members").size());
		assertEquals(0, server.table("news_activity_members").size());
	}

	/** J1 rules: a plain code (no '=') is refused and scanning goes on; a damaged app code closes the scanner. */
	@Test
	public void plainAndDamagedCodesAreRefused() throws Exception {
		signUp("13900024205", "secret1");
		MipcaActivityCapture scanner = scanner(AppDriver.firstLaunch());
		String check = scanner.getString(R.string.dimension_code_check);
		show("HELLO 42");
		AppDriver.waitFor(() -> check.equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(scanner.isFinishing());

		ShadowToast.reset();
		show(community(3, "Chess").substring(0, 50));
		AppDriver.waitFor(() -> check.equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(scanner.isFinishing());
	}

	/** J1 rule: a second join request by code, while the first waits for the admin, is refused with the server's reason. */
	@Test
	public void secondJoinRequestByCodeIsRefused() throws Exception {
		signUp("13900024203", "secret1");
		ok("Organization.applyOrganization", form("nOrganizationID", 1));
		signUp("13900024204", "secret1");
		Activity main = AppDriver.firstLaunch();
		MipcaActivityCapture scanner = scanner(main);
		show(community(1, "Lake City Hiking Club"));
		AppDriver.follow(scanner, 10000);
		assertEquals(1, server.table("org_messages").size());

		MipcaActivityCapture second = scanner(main);
		show(community(1, "Lake City Hiking Club"));
		AppDriver.waitFor(second::isFinishing, 10000);
		assertEquals("Your application is waiting for approval", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.table("org_members").size());
		assertEquals(1, server.table("org_messages").size());
	}
}
