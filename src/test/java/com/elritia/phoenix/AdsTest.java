/*
 * Drives both ad providers through frame updates and checks the exact lines each callback sends to
 * the engine. Robolectric's clock stands still unless the looper is idled for a time, so after
 * resetTimer every update reports 0 seconds and the expected lists stay fixed.
 */
package com.elritia.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.ChartboostDelegate;
import com.elritia.phoenix.ads.ChartboostProvider;
import com.elritia.phoenix.ads.UnityProvider;

import org.junit.Test;

import java.util.Arrays;

public class AdsTest extends GameTest {
	@Test
	public void chartboostStartsOnUpdateAndReportsEveryCallback() throws Exception {
		launch();
		ChartboostProvider chartboost = (ChartboostProvider) provider(0);
		DCCore core = DCCore.getInstance();
		core.resetTimer();
		engine();
		// Before startSession nothing is cached: caching and showing add no lines, and only the
		// frame's Update appears.
		chartboost.cacheNamedVideo("Bonus");
		chartboost.showInterstitial();
		assertFalse(chartboost.hasInterstitialCached());
		assertFalse(chartboost.backPressed());
		core.surfaceUpdate();
		assertEquals("[Update 0.000000]", engine().toString());

		chartboost.startSession("app", "signature");
		// Providers update after the engine, so the first frame after the session start puts
		// CachedInterstitial after its Update line.
		core.surfaceUpdate();
		core.surfaceUpdate();
		assertTrue(chartboost.hasInterstitialCached());
		// The interstitial is already cached, so this adds no second CachedInterstitial line
		// before the show.
		chartboost.cacheInterstitial();
		chartboost.showInterstitial();
		// The first back closes and dismisses the shown interstitial and is consumed; the second
		// finds nothing shown. The dismissal is followed by a fresh CachedInterstitial.
		assertTrue(chartboost.backPressed());
		assertFalse(chartboost.backPressed());
		assertEquals(Arrays.asList("Update 0.000000", "CachedInterstitial Default", "Update 0.000000", "ShowedInterstitial Default",
				"ClosedInterstitial Default", "DismissedInterstitial Default", "CachedInterstitial Default"), engine());

		chartboost.cacheVideo();
		chartboost.cacheNamedVideo("Bonus");
		// The first show uses up the cached Bonus video; the second finds it gone and fails, and
		// the uncached Level interstitial fails too.
		chartboost.showNamedVideo("Bonus");
		chartboost.showNamedVideo("Bonus");
		chartboost.showNamedInterstitial("Level");
		assertTrue(chartboost.hasVideoCached());
		assertFalse(chartboost.hasNamedVideoCached("Bonus"));
		// The delegate is read by reflection to fire the click and reward callbacks, which no
		// Chartboost call in this test raises.
		ChartboostDelegate delegate = (ChartboostDelegate) get(ChartboostProvider.class, chartboost, "delegate");
		delegate.didClickInterstitial("Default");
		delegate.didClickRewardedVideo("Bonus");
		delegate.didCompleteRewardedVideo("Bonus", 5);
		// Back closes the shown Bonus video through the provider, so the activity stays open.
		activity.onBackPressed();
		assertEquals(Arrays.asList("CachedVideo Default", "CachedVideo Bonus", "StartVideo Bonus", "ShowedVideo Bonus",
				"FailedLoadVideo Bonus", "FailedLoadInterstitial Level", "ClickedInterstitial Default", "ClickedVideo Bonus",
				"CompletedVideo Bonus 5", "ClosedVideo Bonus", "DismissedVideo Bonus"), engine());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void unityReportsEveryNameAfterInitAndPlaysAVideo() throws Exception {
		launch();
		UnityProvider unity = (UnityProvider) provider(1);
		DCCore core = DCCore.getInstance();
		unity.setGameID("game");
		unity.addVideo("intro");
		unity.addVideo("reward");
		// Before startSession the added names are not reported, and showVideo refuses.
		core.surfaceUpdate();
		assertFalse(unity.showVideo("intro"));
		engine();

		unity.startSession();
		// The first frame after the session start reports each added name as cached, in the order
		// it was added.
		core.surfaceUpdate();
		core.surfaceUpdate();
		assertTrue(unity.showVideo("reward"));
		assertEquals(Arrays.asList("Update 0.000000", "CachedVideo intro", "CachedVideo reward", "Update 0.000000",
				"StartVideo reward", "CompletedVideo reward", "ClosedVideo reward"), engine());

		// The failures are reported at once, ahead of the next frame's Update, and showing is
		// refused again.
		unity.onFetchFailed();
		core.surfaceUpdate();
		assertFalse(unity.showVideo("intro"));
		assertEquals(Arrays.asList("FailedCacheVideo intro", "FailedCacheVideo reward", "Update 0.000000"), engine());
	}
}
