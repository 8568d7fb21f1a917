/*
 * Checks a normal launch: the app class is used, the core holds the activity, the game view is
 * shown and the video view hidden, and the engine hears the three provider inits before Resume.
 */
package com.elritia.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elritia.rugbyleague17.RugbyLeagueApp;

import org.junit.Test;

public class LaunchTest extends GameTest {
	@Test
	public void launchLoadsTheEngineAndBuildsTheViews() {
		launch();
		assertTrue(activity.getApplication() instanceof RugbyLeagueApp);
		assertSame(activity, DCCore.getInstance().getActivity());
		assertEquals(View.VISIBLE, view().getVisibility());
		assertEquals(View.GONE, videoView().getVisibility());
		assertEquals("[InitForInterstitial, InitForVideo, InitForVideo, Resume]", engine().toString());
	}
}
