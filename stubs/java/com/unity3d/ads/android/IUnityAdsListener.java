/*
 * Stand-in for Unity Ads 1.x: only what UnityProvider calls, with no network. A fetch always
 * succeeds, and show plays a blank video.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onHide();
	void onShow();
	void onVideoStarted();
	void onVideoCompleted(String rewardItemKey, boolean skipped);
	void onFetchCompleted();
	void onFetchFailed();
}
