/*
 * Stand-in for the APK-expansion downloader library (com.google.android.vending.expansion.downloader)
 * and Google Play's download and licence service behind it: only what ObbDownloadManager calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	/** The licence check refused this app. */
	int STATE_FAILED_UNLICENSED = 15;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
