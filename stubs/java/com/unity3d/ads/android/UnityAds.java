/*
 * Stand-in for Unity Ads 1.x: only what UnityProvider calls, with no network. A fetch always
 * succeeds, and show plays a blank video.
 */
package com.unity3d.ads.android;

import android.app.Activity;

public final class UnityAds {
	public static void setTestMode(boolean testMode) {}

	public static void init(Activity activity, String gameId, IUnityAdsListener newListener) {
		listener = newListener;
		listener.onFetchCompleted();
	}

	public static void changeActivity(Activity activity) {}

	public static void setZone(String zoneId) {
		zone = zoneId;
	}

	/** Plays a blank video for the current zone, through to its end. */
	public static boolean show() {
		// All four callbacks run synchronously inside show, unlike the SDK, where they arrive
		// later as the video plays.
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(zone, false);
		listener.onHide();
		return true;
	}

	private static IUnityAdsListener listener = null;
	private static String zone = null;
}
