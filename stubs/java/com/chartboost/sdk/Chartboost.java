/*
 * Stand-in for the Chartboost SDK: only what ChartboostProvider calls, with no network. Ads are
 * "cached" at once and "shown" until the back button closes them.
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;

public final class Chartboost {
	/** A new session starts with nothing cached or shown. */
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		interstitials.clear();
		videos.clear();
		shown = null;
	}

	public static void setImpressionsUseActivities(boolean useActivities) {}
	public static void setDelegate(ChartboostDelegate newDelegate) { delegate = newDelegate; }
	/**
	 * The activity lifecycle hooks have empty bodies in this stub, whereas the real Chartboost SDK
	 * uses them to follow the host activity.
	 */
	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onDestroy(Activity activity) {}

	/** Closes and dismisses the ad on screen; false when none is shown. */
	public static boolean onBackPressed() {
		String location = shown;
		if (location == null) {
			return false;
		}
		shown = null;
		if (shownVideo) {
			delegate.didCloseRewardedVideo(location);
			delegate.didDismissRewardedVideo(location);
		} else {
			delegate.didCloseInterstitial(location);
			delegate.didDismissInterstitial(location);
		}
		return true;
	}

	public static void cacheInterstitial(String location) {
		if (delegate.shouldRequestInterstitial(location)) {
			interstitials.add(location);
			delegate.didCacheInterstitial(location);
		}
	}

	public static void cacheRewardedVideo(String location) {
		videos.add(location);
		delegate.didCacheRewardedVideo(location);
	}

	public static boolean hasInterstitial(String location) {
		return interstitials.contains(location);
	}

	public static boolean hasRewardedVideo(String location) {
		return videos.contains(location);
	}

	/** A cached ad is used up by showing it; an uncached one fails to load. */
	public static void showInterstitial(String location) {
		if (!interstitials.remove(location)) {
			delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
		} else if (delegate.shouldDisplayInterstitial(location)) {
			shown = location;
			shownVideo = false;
			delegate.didDisplayInterstitial(location);
		}
	}

	public static void showRewardedVideo(String location) {
		if (!videos.remove(location)) {
			delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
		} else if (delegate.shouldDisplayRewardedVideo(location)) {
			shown = location;
			shownVideo = true;
			delegate.willDisplayVideo(location);
			delegate.didDisplayRewardedVideo(location);
		}
	}

	private static ChartboostDelegate delegate = null;
	private static final HashSet<String> interstitials = new HashSet<String>();
	private static final HashSet<String> videos = new HashSet<String>();
	private static String shown = null;
	private static boolean shownVideo = false;
}
