/*
 * Stand-in for the Chartboost SDK: only what ChartboostProvider calls, with no network. Ads are
 * "cached" at once and "shown" until the back button closes them.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/** Receives the SDK's callbacks; each does nothing unless overridden. */
public abstract class ChartboostDelegate {
	public void didCacheInterstitial(String location) {}
	public void didCacheMoreApps(String location) {}
	public void didCacheRewardedVideo(String location) {}
	public void didClickInterstitial(String location) {}
	public void didClickMoreApps(String location) {}
	public void didClickRewardedVideo(String location) {}
	public void didCloseInterstitial(String location) {}
	public void didCloseMoreApps(String location) {}
	public void didCloseRewardedVideo(String location) {}
	public void didCompleteRewardedVideo(String location, int reward) {}
	public void didDismissInterstitial(String location) {}
	public void didDismissMoreApps(String location) {}
	public void didDismissRewardedVideo(String location) {}
	public void didDisplayInterstitial(String location) {}
	public void didDisplayMoreApps(String location) {}
	public void didDisplayRewardedVideo(String location) {}
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
	public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {}
	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {}
	public void didFailToRecordClick(String location, CBError.CBClickError error) {}
	public boolean shouldDisplayInterstitial(String location) { return true; }
	public boolean shouldDisplayMoreApps(String location) { return true; }
	public boolean shouldDisplayRewardedVideo(String location) { return true; }
	public boolean shouldRequestInterstitial(String location) { return true; }
	public boolean shouldRequestMoreApps(String location) { return true; }
	public void willDisplayVideo(String location) {}
}
