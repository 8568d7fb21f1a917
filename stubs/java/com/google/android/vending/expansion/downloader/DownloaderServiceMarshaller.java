/*
 * Stand-in for the APK-expansion downloader library (com.google.android.vending.expansion.downloader)
 * and Google Play's download and licence service behind it: only what ObbDownloadManager calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
	/**
	 * The service's side. A client that connects hears the licence check's result, which is always
	 * a refusal.
	 */
	public static IDownloaderService CreateProxy(Messenger msg) {
		return new IDownloaderService() {
			public void onClientUpdated(Messenger clientMessenger) {
				// Ignores msg and answers the client directly, unlike the library, which forwards
				// the client's Messenger to the service.
				Message message = Message.obtain();
				message.arg1 = IDownloaderClient.STATE_FAILED_UNLICENSED;
				try {
					clientMessenger.send(message);
				} catch (RemoteException e) {
					// the client is gone
				}
			}
		};
	}
}
