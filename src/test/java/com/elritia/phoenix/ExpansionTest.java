/*
 * Checks the expansion-file flow. When the files are absent, the downloader asks for write
 * permission under request code 32496 and starts FileDownloaderService once it is granted. When
 * they are present, they register with the engine, patch before main. Read permission is asked
 * under 19054, and a denial raises an error slot that a later grant clears.
 */
package com.elritia.phoenix;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

public class ExpansionTest extends GameTest {
	/**
	 * Directory under external storage where the files created here must sit for the game to find
	 * them.
	 */
	private static final String DIR = "/Android/obb/com.elritia.rugbyleague17/";
	private final String patch = Environment.getExternalStorageDirectory() + DIR + "patch.1.com.elritia.rugbyleague17.obb";
	private final String main = Environment.getExternalStorageDirectory() + DIR + "main.1.com.elritia.rugbyleague17.obb";

	private void createObbFiles() throws Exception {
		// The directories do not exist in a fresh test run, so they are made before the files.
		new File(main).getParentFile().mkdirs();
		new File(main).createNewFile();
		new File(patch).createNewFile();
	}

	private void grantAndAnswer(String permission, int requestCode) {
		// The shadow grant comes first, so any permission check made while handling the result
		// sees it as granted.
		shadowOf(app).grantPermissions(permission);
		activity.onRequestPermissionsResult(requestCode, new String[] {permission}, new int[] {PERMISSION_GRANTED});
	}

	private void clickOk() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted to the main looper, such as the permission
		// request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void missingFilesDownloadAfterWritePermissionAndTheLicenceRefuses() throws Exception {
		launch();
		ObbDownloadManager manager = ObbDownloadManager.getInstance();
		// With no files and no write permission, the request goes out and no service starts yet;
		// the test expects status 1 at this point.
		manager.requestPermissionIfNeeded();
		assertEquals(32496, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(1, manager.getStatusCode());

		grantAndAnswer(WRITE_EXTERNAL_STORAGE, 32496);
		assertEquals(FileDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Idling lets the started service answer, after which the test expects status 15.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, manager.getStatusCode());

		// Stop unbinds and start binds again, and the service answers again.
		manager.onDownloadStateChanged(2);
		// Pausing, stopping and restarting goes through DCCore.stop and start, which unbind and
		// then rebind the downloader.
		controller.pause().stop();
		controller.restart();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, manager.getStatusCode());

		createObbFiles();
		shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
		engine();
		// With the files present and read granted, state 5 registers patch then main, and the
		// status goes back to 1.
		manager.onDownloadStateChanged(5);
		assertEquals(Arrays.asList("RegisterPackFile " + patch + " false", "RegisterPackFile " + main + " false"), engine());
		assertEquals(1, manager.getStatusCode());
	}

	@Test
	public void writeRationaleComesFirstAndAskingWaitsForTheResult() {
		launch();
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		ObbDownloadManager manager = ObbDownloadManager.getInstance();
		// With a rationale due, no request is made until the dialog's OK button is pressed.
		manager.requestPermissionIfNeeded();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		clickOk();
		assertEquals(32496, shadowOf(activity).getLastRequestedPermission().requestCode);

		Dialog rationale = ShadowAlertDialog.getLatestDialog();
		// A request while one is pending shows no new dialog.
		manager.requestPermissionIfNeeded();
		assertSame(rationale, ShadowAlertDialog.getLatestDialog());
		// A denial starts no service and ends the pending request, so the next call shows a fresh
		// rationale.
		activity.onRequestPermissionsResult(32496, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PERMISSION_DENIED});
		assertNull(shadowOf(app).getNextStartedService());
		manager.requestPermissionIfNeeded();
		assertNotSame(rationale, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void presentFilesRegisterPatchThenMainOnce() throws Exception {
		// With the files and read permission in place before launch, both register during launch,
		// before the first Resume. Pausing and resuming does not register them again, and no
		// download service starts.
		createObbFiles();
		shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
		launch();
		controller.pause().resume();
		assertEquals(Arrays.asList("InitForInterstitial", "InitForVideo", "InitForVideo", "RegisterPackFile " + patch + " false",
				"RegisterPackFile " + main + " false", "Resume", "Pause", "Resume"), engine());
		assertEquals(1, ObbDownloadManager.getInstance().getStatusCode());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void readDenialRaisesErrorOneAndAGrantClearsItAndRegisters() throws Exception {
		createObbFiles();
		// Read permission is not granted and a rationale is due, so launch registers nothing and
		// waits for the dialog.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
		launch();
		assertEquals(Arrays.asList("InitForInterstitial", "InitForVideo", "InitForVideo", "Resume"), engine());
		clickOk();
		assertEquals(19054, shadowOf(activity).getLastRequestedPermission().requestCode);
		// The denial raises error slot 1 with the message shown; the later grant clears that slot
		// before registering patch then main.
		activity.onRequestPermissionsResult(19054, new String[] {READ_EXTERNAL_STORAGE}, new int[] {PERMISSION_DENIED});
		assertEquals(Arrays.asList("RaiseError 1 Storage access is required to access additional downloaded data for this app."), engine());
		grantAndAnswer(READ_EXTERNAL_STORAGE, 19054);
		assertEquals(Arrays.asList("ClearError 1", "RegisterPackFile " + patch + " false", "RegisterPackFile " + main + " false"), engine());
	}
}
