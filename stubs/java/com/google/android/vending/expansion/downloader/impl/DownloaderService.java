/*
 * Stand-in for the APK-expansion downloader library (com.google.android.vending.expansion.downloader)
 * and Google Play's download and licence service behind it: only what ObbDownloadManager calls.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
	/** The files must wait for a licence check before they can be downloaded. */
	public static final int LVL_CHECK_REQUIRED = 1;

	/**
	 * Starts the download service with the notification's intent and reports that a licence check
	 * is needed.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) {
		// Always starts the service and returns LVL_CHECK_REQUIRED, unlike the library, which
		// first checks the stored files and may report that no download is needed.
		context.startService(new Intent(context, serviceClass).putExtra("notificationClient", notificationClient));
		return LVL_CHECK_REQUIRED;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
