/*
 * Connects Unity Ads rewarded video to native code for the names registered with addVideo. After
 * setGameID and startSession, the next update initializes the SDK once, with this object as
 * listener. The SDK's fetch callback only sets a flag. The next update turns that flag into cached
 * and tells native code about every registered name. showVideo records the name as currentZone,
 * and later show callbacks report that name.
 */
package com.elritia.phoenix.ads;

import android.app.Activity;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;

public class UnityProvider extends Provider implements IUnityAdsListener {

	private String gameId = null;
	/**
	 * All names share one cached state, so native code is told about every name whenever the
	 * fetched state changes.
	 */
	private ArrayList<String> videoNames = new ArrayList<String>();

	private native void nativeInitForVideo();

	private native void nativeCachedVideo(String name);

	private native void nativeFailedCacheVideo(String name);

	private native void nativeClosedVideo(String name);

	private native void nativeStartVideo(String name);

	private native void nativeCompletedVideo(String name);

	/**
	 * Set only by showVideo and never cleared, so callbacks that arrive before the first show are
	 * dropped.
	 */
	private String currentZone = null;
	private boolean sessionRequested = false;
	private boolean initialized = false;
	private boolean fetchCompleted = false;
	private boolean cached = false;

	public UnityProvider() {
		nativeInitForVideo();
	}

	public void addVideo(String name) {
		videoNames.add(name);
	}

	public boolean backPressed() {
		return false;
	}

	public void destroy(Activity activity) {
	}

	public boolean isVideoCached() {
		return initialized && cached;
	}

	public void onFetchCompleted() {
		fetchCompleted = true;
	}

	/**
	 * Reports failure for every name and resets both flags, so update sends nothing until a later
	 * fetch completes.
	 */
	public void onFetchFailed() {
		for (String s : videoNames) {
			nativeFailedCacheVideo(s);
		}

		fetchCompleted = false;
		cached = false;
	}

	/**
	 * Clears cached but leaves fetchCompleted true, so the next update sets cached again and
	 * re-reports every name as cached.
	 */
	public void onHide() {
		if (currentZone != null) {
			nativeClosedVideo(currentZone);
		}

		cached = false;
	}

	public void onShow() {
	}

	/**
	 * A skipped video sends no completion; native code then hears only the close, through onHide.
	 */
	public void onVideoCompleted(String id, boolean skipped) {
		if (currentZone != null) {
			if (!skipped) {
				nativeCompletedVideo(currentZone);
			}
		}
	}

	public void onVideoStarted() {
		if (currentZone != null) {
			nativeStartVideo(currentZone);
		}
	}

	public void pause(Activity activity) {
	}

	public void resume(Activity activity) {
		if (initialized) {
			UnityAds.changeActivity(activity);
		}
	}

	public void setGameID(String idString) {
		gameId = idString;
	}

	/**
	 * Returns false, and shows nothing, unless the SDK is initialized and a fetch has been turned
	 * into cached by update.
	 */
	public boolean showVideo(String name) {
		if (initialized && isVideoCached()) {
			currentZone = name;

			UnityAds.setZone(currentZone);
			UnityAds.show();

			return true;
		} else {
			return false;
		}
	}

	public void start(Activity activity) {
	}

	public void startSession() {
		sessionRequested = true;
	}

	public void stop(Activity activity) {
	}

	/**
	 * Initialization waits for both startSession and a game ID, in either order.
	 */
	public void update(Activity activity) {
		if (sessionRequested && !initialized && (gameId != null)) {
			UnityAds.setTestMode(false);
			UnityAds.init(activity, gameId, this);
			initialized = true;
		}

		if (initialized && fetchCompleted && !cached) {
			cached = true;

			for (String s : videoNames) {
				nativeCachedVideo(s);
			}
		}
	}
}
