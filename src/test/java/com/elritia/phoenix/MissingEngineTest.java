/*
 * Does not extend GameTest, so no output is captured and no statics are reset. When the engine
 * library cannot load, the activity must show a dialog the user cannot cancel, and must never call
 * setActivity or create the downloader.
 */
package com.elritia.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.elritia.rugbyleague17.R;
import com.elritia.rugbyleague17.RugbyLeague;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs without the engine on the library path (the pom's second test run). */
@RunWith(RobolectricTestRunner.class)
public class MissingEngineTest {
	@Test
	public void missingEngineShowsAnUncancellableDialogAndBuildsNothing() {
		RugbyLeague activity = Robolectric.buildActivity(RugbyLeague.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Title and message are compared through the app's own string resources rather than
		// literal text.
		assertEquals(activity.getString(R.string.unsatisfied_link_title), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.unsatisfied_link_message), shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		// A null activity in the core and no downloader show that neither setActivity nor
		// ObbDownloadManager.getOrCreate ran.
		assertNull(DCCore.getInstance().getActivity());
		assertNull(ObbDownloadManager.getInstance());
	}
}
