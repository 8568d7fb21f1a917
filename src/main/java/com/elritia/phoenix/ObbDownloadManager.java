/*
 * Checks whether the app's main and patch expansion files are in shared storage and, when they
 * aren't, starts the Play expansion downloader service, first asking for write storage permission
 * on Android M and later. The single shared instance from getOrCreate receives the service's state
 * and progress callbacks. It keeps two values: downloadStatus, the service's last state, and
 * uiState, its own stage. getStatusCode merges them into one code. Once a download completes, or
 * if the files are already present when the instance is made, the core's DCFile is told to
 * register the pack files.
 */
package com.elritia.phoenix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

public final class ObbDownloadManager implements IDownloaderClient {
	/**
	 * Stages held in uiState; STATE_COMPLETED is a downloader state code and not one of these.
	 */
	static final class DownloadState {
		public static final int INITIAL = 1;
		public static final int PERMISSION_DENIED = 2;
		public static final int CHECKING = 3;
		public static final int READY = 4;
	}

	private static final int STATE_COMPLETED = 5;

	public String getObbPath(boolean mainObb) {
		return buildObbPath(mainObb, getLastVersionCode(mainObb));
	}

	/**
	 * On completion, uiState is CHECKING only while registerPackFiles runs, then becomes READY;
	 * every other state falls back to INITIAL. downloadStatus is written last.
	 */
	@Override
	public void onDownloadStateChanged(int newState) {
		if (newState == STATE_COMPLETED) {
			uiState = DownloadState.CHECKING;
			DCCore.getInstance().getDCFile().registerPackFiles();
			uiState = DownloadState.READY;
		} else {
			uiState = DownloadState.INITIAL;
		}
		downloadStatus = newState;
	}

	/**
	 * Builds a proxy to the service and hands back this client's messenger, so the service can
	 * send its state and progress calls here.
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		remoteService = DownloaderServiceMarshaller.CreateProxy(m);
		remoteService.onClientUpdated(downloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		progressInfo = progress;
	}

	public static ObbDownloadManager getInstance() {
		return sharedInstance;
	}

	/**
	 * Only the first call creates the instance; later calls ignore the activity. When the
	 * constructor found every file present, no completion callback will come, so the pack files
	 * are registered here instead.
	 */
	public static ObbDownloadManager getOrCreate(Activity activity) {
		if (sharedInstance == null) {
			sharedInstance = new ObbDownloadManager(activity);

			if (sharedInstance.downloadStatus == STATE_COMPLETED) {
				DCCore.getInstance().getDCFile().registerPackFiles();
			}
		}

		return sharedInstance;
	}

	/**
	 * Only the first entry is read. An empty array leaves permissionRequested set, so
	 * requestPermissionIfNeeded will not ask again.
	 */
	public void onPermissionResult(int[] results) {
		if (results.length > 0) {
			if (results[0] == PackageManager.PERMISSION_GRANTED) {
				startDownloadIfRequired(DCCore.getInstance().getActivity());
			}

			permissionRequested = false;
		}
	}

	/**
	 * A no-op until startDownloadIfRequired has created the stub.
	 */
	public void bindDownloader() {
		if (downloaderClientStub != null) {
			downloaderClientStub.connect(DCCore.getInstance().getApplication());
		}
	}

	public void unbindDownloader() {
		if (downloaderClientStub != null) {
			downloaderClientStub.disconnect(DCCore.getInstance().getApplication());
		}
	}

	/**
	 * Asks only when the last check found the permission missing, and only once until
	 * onPermissionResult clears permissionRequested. If a rationale should be shown, a dialog that
	 * can't be cancelled explains why, and its OK button sends the request.
	 */
	public void requestPermissionIfNeeded() {
		if (uiState == DownloadState.PERMISSION_DENIED && !permissionRequested) {
			permissionRequested = true;
			if (ActivityCompat.shouldShowRequestPermissionRationale(DCCore.getInstance().getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))  {
				final Activity activity = DCCore.getInstance().getActivity();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(activity)
								.setMessage("Storage access is required to download the game data to this device.")
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int which) {
										requestWriteStoragePermission();
									}
								}).show();
					}
				});
			} else {
				requestWriteStoragePermission();
			}
		}
	}

	/**
	 * While waiting on permission or on the download, the service's last state passes through; it
	 * is 1 before any callback. CHECKING and READY map to fixed codes, and READY's code is also
	 * the fallback.
	 */
	public int getStatusCode() {
		switch (uiState) {
			case DownloadState.PERMISSION_DENIED:
			case DownloadState.INITIAL:
				return downloadStatus;

			case DownloadState.CHECKING:
				return 20;

			case DownloadState.READY:
				return 1;
		}

		return 1;
	}

	public DownloadProgressInfo getProgressInfo() {
		return progressInfo;
	}

	public static boolean fileExists(final String path) {
		if (path == null) {
			return false;
		}

		return new File(path).exists();
	}

	/**
	 * A version code of zero or less means that file isn't expected, so it counts as present. For
	 * example, main code 7 and patch code 0 check only for main.7.<package>.obb.
	 */
	public boolean hasExpansionFiles() {
		int mainVersionCode = getLastVersionCode(true);
		int patchVersionCode = getLastVersionCode(false);

		return (mainVersionCode <= 0 || fileExists(buildObbPath(true, mainVersionCode)))
			&& (patchVersionCode <= 0 || fileExists(buildObbPath(false, patchVersionCode)));
	}

	/**
	 * With the files present, the state starts as completed and ready. Otherwise a download is
	 * started, or uiState records that permission is missing.
	 */
	private ObbDownloadManager(Activity activity) {
		if (!hasExpansionFiles()) {
			startDownloadIfRequired(activity);
		}
		else {
			downloadStatus = STATE_COMPLETED;
			uiState = DownloadState.READY;
		}
	}

	/**
	 * For the main file and version code 7 this gives <external
	 * storage>/Android/obb/<package>/main.7.<package>.obb.
	 */
	private static String buildObbPath(boolean mainObb, int versionCode) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/"
				+ DCCore.getInstance().getApplication().getPackageName() + "/"
				+ (mainObb ? "main." : "patch.") + versionCode + "." + DCCore.getInstance().getApplication().getPackageName() + ".obb";
	}

	/**
	 * A missing metadata bundle or key yields 0.
	 */
	private static int getLastVersionCode(boolean mainObb) {
		int versionCode = 0;
		Bundle metadataBundle = DCCore.getInstance().getMetadataBundle();
		if (metadataBundle != null) {
			if (mainObb) {
				versionCode = metadataBundle.getInt("com.elritia.phoenix.MAIN_OBB_LAST_VERSION_CODE", 0);
			} else {
				versionCode = metadataBundle.getInt("com.elritia.phoenix.PATCH_OBB_LAST_VERSION_CODE", 0);
			}
		}
		return versionCode;
	}

	/**
	 * Before Android M, storage permission is granted at install, so the runtime check is skipped
	 * there. Without the permission, uiState becomes PERMISSION_DENIED and nothing starts.
	 * onPermissionResult calls back here after a grant.
	 */
	private void startDownloadIfRequired(final Activity activity) {
		boolean storagePermissionGranted = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(DCCore.getInstance().getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				storagePermissionGranted = false;
			}
		}

		if (!storagePermissionGranted) {
			uiState = DownloadState.PERMISSION_DENIED;
		} else {
			uiState = DownloadState.INITIAL;

			activity.runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent(activity, activity.getClass());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

					try {
						// A nonzero result means the service has work to do, so a stub is made
						// that routes its callbacks to this object. If the call throws, uiState
						// stays INITIAL and no stub exists.
						if (0 != DownloaderService.startDownloadServiceIfRequired(activity, pendingIntent, FileDownloaderService.class)) {
							downloaderClientStub = DownloaderClientMarshaller.CreateStub(ObbDownloadManager.this, FileDownloaderService.class);
							downloaderClientStub.connect(activity);
						}
					} catch (Exception e) {
						// ignored
					}
				}
			});
		}
	}

	static void requestWriteStoragePermission() {
		ActivityCompat.requestPermissions(DCCore.getInstance().getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 32496);
	}

	private IStub downloaderClientStub = null;
	private IDownloaderService remoteService = null;

	private static ObbDownloadManager sharedInstance = null;

	private int downloadStatus = 1;
	private DownloadProgressInfo progressInfo = null;

	private int uiState = DownloadState.INITIAL;

	private boolean permissionRequested = false;
}
