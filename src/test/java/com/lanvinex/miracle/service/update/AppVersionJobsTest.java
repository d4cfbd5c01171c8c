/*
 * Checks the app-update flow against version rows in the test server. At the first launch a newer
 * release, version code 2, is offered in a dialog. "Update now" starts UpdateAppService, which the
 * test builds from the captured intent with external storage mounted. The service either opens the
 * installer on the downloaded file or, when the MD5 check fails, reports an error in notification
 * 0 and stops itself. "Next time" increments a launch counter in the app's preferences that
 * suppresses the offer on later launches.
 */
package com.lanvinex.miracle.service.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.service.UpdateAppService;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.util.MiraclePrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Json;
import backend.Users;

public class AppVersionJobsTest extends ServerTest {

	/** I4: at the main screen's start a newer release is offered; "update now" downloads it, checks it and opens the installer. */
	@Test
	public void offersANewerReleaseAndDownloadsIt() throws Exception {
		// 50000 bytes of 7 are served as the APK, and the row's MD5 and size match them, so the
		// check passes.
		byte[] apk = new byte[50000];
		Arrays.fill(apk, (byte) 7);
		String url = server.files.save("miracle.apk", apk).url;
		server.table("app_versions").insert(Json.of("nVersionCode", 2, "strVersion", "1.1", "strDownUrl", url,
				"strUpdateInfo", "Faster feed", "strMD5", Users.md5(apk), "strFileSize", "50000"));
		signUp("13900002861", "secret1");
		Activity main = AppDriver.firstLaunch();

		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster feed", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
		// The positive button is "update now".
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] start = new Intent[1];
		// Each getNextStartedService call takes one intent, so any other service started first is
		// passed over until UpdateAppService's intent turns up.
		AppDriver.waitFor(() -> (start[0] = shadowOf(main.getApplication()).getNextStartedService()) != null
				&& start[0].getComponent().getClassName().equals(UpdateAppService.class.getName()), 10000);

		// Storage is set to mounted before the service is built, so the download has somewhere to
		// go.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// startCommand(0, 1) delivers the intent with flags 0 and start id 1, as the system's
		// first start would.
		UpdateAppService service = Robolectric.buildService(UpdateAppService.class, start[0]).create().startCommand(0, 1).get();
		Intent[] install = new Intent[1];
		AppDriver.waitFor(() -> (install[0] = shadowOf(service).getNextStartedActivity()) != null, 20000);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer must get the downloaded file byte for byte, which shows it was saved
		// whole.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	/** I4: a download that fails its check says so in the notification and opens no installer. */
	@Test
	public void aDownloadThatFailsItsCheckSaysSo() throws Exception {
		// 5000 zero bytes against the MD5 "0123", which cannot match, so the check fails.
		String url = server.files.save("miracle.apk", new byte[5000]).url;
		server.table("app_versions").insert(Json.of("nVersionCode", 2, "strVersion", "1.1", "strDownUrl", url,
				"strUpdateInfo", "Faster feed", "strMD5", "0123", "strFileSize", "5000"));
		signUp("13900002863", "secret1");
		Activity main = AppDriver.firstLaunch();
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] start = new Intent[1];
		AppDriver.waitFor(() -> (start[0] = shadowOf(main.getApplication()).getNextStartedService()) != null
				&& start[0].getComponent().getClassName().equals(UpdateAppService.class.getName()), 10000);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdateAppService service = Robolectric.buildService(UpdateAppService.class, start[0]).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		AppDriver.waitFor(() -> shadowOf(service).isStoppedBySelf(), 20000);
		// The failure text appears in notification 0, and no installer is started.
		assertEquals(main.getString(R.string.download_error), String.valueOf(shadowOf(shadowOf(nm).getNotification(0)).getContentText()));
		assertNull(shadowOf(service).getNextStartedActivity());
	}

	/** I4 rule: "next time" puts the offer off; the next starts count up without asking, until the fifth asks again. */
	@Test
	public void nextTimePutsTheOfferOff() throws Exception {
		// Download fields are empty; only the offer and the counter matter here.
		server.table("app_versions").insert(Json.of("nVersionCode", 2, "strVersion", "1.1", "strDownUrl", "",
				"strUpdateInfo", "Faster feed", "strMD5", "", "strFileSize", "0"));
		signUp("13900002862", "secret1");
		server.users.byMobile("13900002862").put("nIsRecommended", 1);
		Activity main = AppDriver.firstLaunch();
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// "Next time" sets the counter to 1.
		AppDriver.waitFor(() -> MiraclePrefs.getInt(main, R.string.APP_UPDATE_NOTICE_TIMES) == 1, 10000);
		// The reset makes the null checks below see only dialogs from later launches.
		ShadowAlertDialog.reset();

		for (int start = 2; start <= 5; start++) {
			// A final copy of the loop variable for the lambda.
			int times = start;
			// Each launch is followed to the screen it opens; the counter then has to reach the
			// launch number without any dialog.
			AppDriver.follow(AppDriver.launch(), 10000);
			AppDriver.waitFor(() -> MiraclePrefs.getInt(main, R.string.APP_UPDATE_NOTICE_TIMES) == times, 10000);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		// With the counter at 5, the next launch shows the offer again.
		AppDriver.follow(AppDriver.launch(), 10000);
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
	}
}
