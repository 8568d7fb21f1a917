/*
 * Registers the downloaded patch and main expansion files with the native side, patch first, after
 * making sure read storage permission is held on Android M and later. Registration runs on each
 * resume and again right after a grant. While a permission request is outstanding,
 * permissionRequested and permissionResultReceived make resume wait for the answer.
 */
package com.elritia.phoenix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class PackFileRegistrar extends DCFile {
	/**
	 * Returns true only if the permission is already held. Otherwise it starts a request, after a
	 * non-cancellable dialog when the system asks for a rationale, and returns false; the answer
	 * arrives later in onPermissionResult.
	 */
	private boolean ensureStoragePermission() {
		boolean granted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(DCCore.getInstance().getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			granted = false;
			if (ActivityCompat.shouldShowRequestPermissionRationale(DCCore.getInstance().getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))  {
				final Activity activity = DCCore.getInstance().getActivity();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(activity)
							.setMessage("Storage access is required to access additional downloaded data for this app.")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
									requestStoragePermission();
								}
							}).show();
					}
				});
			} else {
				requestStoragePermission();
			}
		}
		return granted;
	}

	void requestStoragePermission() {
		permissionRequested = true;
		ActivityCompat.requestPermissions(DCCore.getInstance().getActivity(), new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 19054);
	}

	/**
	 * A grant clears the core's storage error and retries registration at once; a denial raises
	 * the error. Empty results change nothing.
	 */
	public void onPermissionResult(int[] results) {
		if (results.length > 0) {
			DCCore core = DCCore.getInstance();
			if (results[0] == PackageManager.PERMISSION_GRANTED) {
				core.clearError(1);
				registerExtraPackFiles();
			} else {
				core.raiseError(1, "Storage access is required to access additional downloaded data for this app.");
			}
			permissionResultReceived = true;
		}
	}

	/**
	 * registering guards against reentry. Here it is cleared only when there is no download
	 * manager or the permission isn't held yet, so once both files are handled later calls do
	 * nothing. A refused check lets a later resume retry. A file that doesn't exist is skipped
	 * without any permission check.
	 */
	@Override
	public void registerExtraPackFiles() {
		if (!registering) {
			registering = true;
			ObbDownloadManager manager = ObbDownloadManager.getInstance();
			if (manager == null) {
				registering = false;
			} else {
				String patchObb = manager.getObbPath(false);
				if (registering && ObbDownloadManager.fileExists(patchObb)) {
					registering = registering && ensureStoragePermission();
					if (registering) {
						nativeRegisterPackFile(patchObb, false);
					}
				}

				String mainObb = manager.getObbPath(true);
				if (registering && ObbDownloadManager.fileExists(mainObb)) {
					registering = registering && ensureStoragePermission();
					if (registering) {
						nativeRegisterPackFile(mainObb, false);
					}
				}
			}
		}
	}

	/**
	 * Once the result has arrived, both flags are cleared, and the next resume registers again.
	 */
	@Override
	public void resume(Activity activity) {
		if (permissionRequested) {
			if (permissionResultReceived) {
				permissionRequested = false;
				permissionResultReceived = false;
			}
		} else {
			registerExtraPackFiles();
		}
	}

	private boolean permissionRequested = false;
	private boolean permissionResultReceived = false;
}
