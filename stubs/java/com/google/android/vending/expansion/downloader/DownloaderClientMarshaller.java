/*
 * Stand-in for the APK-expansion downloader library (com.google.android.vending.expansion.downloader)
 * and Google Play's download and licence service behind it: only what ObbDownloadManager calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
	/**
	 * The client's side: its Messenger hands each state the service sends to the client while
	 * connected.
	 */
	public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
		return new IStub() {
			private boolean connected = false;
			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (connected) {
						client.onDownloadStateChanged(msg.arg1);
					}
				}
			});

			public Messenger getMessenger() {
				return messenger;
			}

			public void connect(Context c) {
				connected = true;
				// Calls back at once and ignores serviceClass, unlike the library, which first
				// binds the service; this Messenger leads to no service.
				client.onServiceConnected(new Messenger(new Handler(Looper.getMainLooper())));
			}

			public void disconnect(Context c) {
				connected = false;
			}
		};
	}
}
