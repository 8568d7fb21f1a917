/*
 * Stand-in for the APK-expansion downloader library (com.google.android.vending.expansion.downloader)
 * and Google Play's download and licence service behind it: only what ObbDownloadManager calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
