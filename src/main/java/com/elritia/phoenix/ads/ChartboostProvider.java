/*
 * Connects the Chartboost SDK to native code for interstitials and rewarded videos. The
 * constructor calls the native init methods. The delegate passes each SDK callback, with its
 * location string, to a matching native method. The public methods pass lifecycle, cache and show
 * requests to Chartboost. Nothing reaches the SDK until update has credentials from startSession
 * and a non-null activity; it then posts SDK startup to the UI thread, which sets started. Before
 * that, every guarded method does nothing or returns false.
 */
package com.elritia.phoenix.ads;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostProvider extends Provider {

	/**
	 * Passes each callback's location through unchanged, so native code sees the same names used
	 * in the cacheNamed and showNamed calls. More-apps callbacks and click-record failures are
	 * dropped.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {
		@Override
		public final void didCacheInterstitial(String location) {
			nativeCachedInterstitial(location);
		}

		@Override
		public final void didCacheMoreApps(String location) {
		}

		@Override
		public final void didCacheRewardedVideo(String location) {
			nativeCachedVideo(location);
		}

		@Override
		public final void didClickInterstitial(String location) {
			nativeClickedInterstitial(location);
		}

		@Override
		public final void didClickMoreApps(String location) {
		}

		@Override
		public final void didClickRewardedVideo(String location) {
			nativeClickedVideo(location);
		}

		@Override
		public final void didCloseInterstitial(String location) {
			nativeClosedInterstitial(location);
		}

		@Override
		public final void didCloseMoreApps(String location) {
		}

		@Override
		public final void didCloseRewardedVideo(String location) {
			nativeClosedVideo(location);
		}

		// The reward count is passed on exactly as the SDK reports it.
		@Override
		public final void didCompleteRewardedVideo(String location, int reward) {
			nativeCompletedVideo(location,reward);
		}

		// Only interstitial dismissal re-caches by itself. After a rewarded video is dismissed,
		// the caller must request another through cacheVideo or cacheNamedVideo.
		@Override
		public final void didDismissInterstitial(String location) {
			nativeDismissedInterstitial(location);
			
			// Request a fresh interstitial for the same location.
			Chartboost.cacheInterstitial(location);
		}

		@Override
		public final void didDismissMoreApps(String location) {
		}

		@Override
		public final void didDismissRewardedVideo(String location) {
			nativeDismissedVideo(location);
		}

		@Override
		public final void didDisplayInterstitial(String location) {
			nativeShowedInterstitial(location);
		}

		@Override
		public final void didDisplayMoreApps(String location) {
		}

		@Override
		public final void didDisplayRewardedVideo(String location) {
			nativeShowedVideo(location);
		}

		// The CBImpressionError is dropped, so native code learns only that loading failed for
		// this location, not why.
		@Override
		public final void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
			nativeFailedLoadInterstitial(location);
		}

		@Override
		public final void didFailToLoadMoreApps(String location,
				CBError.CBImpressionError error) {
		}

		@Override
		public final void didFailToLoadRewardedVideo(String location,
				CBError.CBImpressionError error) {
			nativeFailedLoadVideo(location);
		}

		@Override
		public final void didFailToRecordClick(String location, CBError.CBClickError error) {
		}

		// Returning true from every should callback means this delegate never vetoes a request or
		// a display.
		@Override
		public final boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		public final boolean shouldDisplayMoreApps(String location) {
			return true;
		}

		@Override
		public final boolean shouldDisplayRewardedVideo(String location) {
			return true;
		}

		@Override
		public final boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public final boolean shouldRequestMoreApps(String location) {
			return true;
		}

		@Override
		public final void willDisplayVideo(String location) {
			nativeStartVideo(location);
		}
	};

	/**
	 * These are bound through JNI to the loaded native library. Calling one with no matching
	 * native symbol throws UnsatisfiedLinkError, so names and parameters must match the native
	 * side.
	 */
	private native void nativeInitForInterstitial();
	private native void nativeInitForVideo();
	private native void nativeCachedInterstitial(String location);
	private native void nativeClickedInterstitial(String location);
	private native void nativeClosedInterstitial(String location);
	private native void nativeDismissedInterstitial(String location);
	private native void nativeShowedInterstitial(String location);
	private native void nativeFailedLoadInterstitial(String location);
	private native void nativeCachedVideo(String location);
	private native void nativeClickedVideo(String location);
	private native void nativeClosedVideo(String location);
	private native void nativeDismissedVideo(String location);
	private native void nativeShowedVideo(String location);
	private native void nativeFailedLoadVideo(String location);
	private native void nativeStartVideo(String location);
	private native void nativeCompletedVideo(String location, int reward);

	/**
	 * initialized becomes true on the calling thread as soon as startup is posted, while started
	 * becomes true only after the posted startup runs on the UI thread. Between the two, update
	 * will not post again, but every started-guarded method is still a no-op.
	 */
	private boolean initialized = false;
	private String appId = null;
	private String appSignature = null;
	private boolean started = false;

	/**
	 * Calls native code right away, so the native library must already be loaded when a provider
	 * is built.
	 */
	public ChartboostProvider() {
		nativeInitForInterstitial();
		nativeInitForVideo();
	}

	/**
	 * Returns false until started, which leaves back handling to the caller.
	 */
	public boolean backPressed() {
		if (started) {
			return Chartboost.onBackPressed();
		} else {
			return false;
		}
	}

	/**
	 * Skips the request when the "Default" location already has an interstitial, so repeated calls
	 * don't issue duplicate cache requests.
	 */
	public void cacheInterstitial() {
		if (started && !hasInterstitialCached()) {
			Chartboost.cacheInterstitial("Default");
		}
	}

	public void cacheVideo() {
		if (started && !hasVideoCached()) {
			Chartboost.cacheRewardedVideo("Default");
		}
	}

	/**
	 * Same as cacheInterstitial, but for a caller-chosen location name.
	 */
	public void cacheNamedInterstitial(String name) {
		if (started && !hasNamedInterstitialCached(name)) {
			Chartboost.cacheInterstitial(name);
		}
	}

	public void cacheNamedVideo(String name) {
		if (started && !hasNamedVideoCached(name)) {
			Chartboost.cacheRewardedVideo(name);
		}
	}

	@Override
	public void destroy(Activity activity) {
		if (started) {
			Chartboost.onDestroy(activity);
		}
	}

	public boolean hasInterstitialCached() {
		if (started) {
			return Chartboost
					.hasInterstitial("Default");
		} else {
			return false;
		}
	}

	public boolean hasNamedInterstitialCached(String name) {
		if (started) {
			return Chartboost.hasInterstitial(name);
		} else {
			return false;
		}
	}

	public boolean hasNamedVideoCached(String name) {
		if (started) {
			return Chartboost.hasRewardedVideo(name);
		} else {
			return false;
		}
	}

	public boolean hasVideoCached() {
		if (started) {
			return Chartboost
					.hasRewardedVideo("Default");
		} else {
			return false;
		}
	}

	public void pause(Activity activity) {
		if (started) {
			Chartboost.onPause(activity);
		}
	}

	public void resume(Activity activity) {
		if (started) {
			Chartboost.onResume(activity);
		}
	}

	public void showInterstitial() {
		if (started) {
			Chartboost.showInterstitial("Default");
		}
	}

	public void showVideo() {
		if (started) {
			Chartboost.showRewardedVideo("Default");
		}
	}

	public void showNamedInterstitial(String name) {
		if (started) {
			Chartboost.showInterstitial(name);
		}
	}

	public void showNamedVideo(String name) {
		if (started) {
			Chartboost.showRewardedVideo(name);
		}
	}

	/**
	 * Only forwards once started; the first onStart call after startup is made by update itself.
	 */
	public void start(Activity activity) {
		if (started) {
			Chartboost.onStart(activity);
		}
	}

	/**
	 * Only stores the credentials; the SDK starts on the next update. A call made after update has
	 * set initialized has no effect, because initialized is never reset.
	 */
	public void startSession(String appId, String appSignature) {
		this.appId = appId;
		this.appSignature = appSignature;
	}

	public void stop(Activity activity) {
		if (started) {
			Chartboost.onStop(activity);
		}
	}

	/**
	 * Safe to call repeatedly: startup is posted at most once, on the first call that has a
	 * non-null activity and both credentials. For example, update(activity) before startSession
	 * does nothing, and update after startSession("a", "b") posts startup once.
	 */
	public void update(Activity activity) {
		if (!initialized && (activity != null) && (appId != null)
				&& (appSignature != null)) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Chartboost.startWithAppId(activity, appId, appSignature);
					Chartboost.setImpressionsUseActivities(true);
					// The delegate is set before onCreate and onStart, so callbacks from the
					// session's start are sent to native code.
					Chartboost.setDelegate(delegate);
					Chartboost.onCreate(activity);
					Chartboost.onStart(activity);
					// Must be set before cacheInterstitial, whose started guard would otherwise
					// skip the first cache request.
					started = true;
					cacheInterstitial();
				}
			});
			initialized = true;
		}
	}
}
