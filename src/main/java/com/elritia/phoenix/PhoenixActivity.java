/*
 * Builds its content once in onCreate and passes lifecycle, focus, intent and back events to the
 * PhoenixView. That view stays null when disable() ran first, which is why each forwarder checks
 * it. setActivity runs before the PhoenixView is built, so the core already holds this activity
 * and the video view by then. Permission results are routed by request code to the pack-file
 * registrar or to the downloader.
 */
package com.elritia.phoenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Hosts the engine: a PhoenixView with the hidden video view over it. After disable() it builds
 * nothing and passes nothing on.
 */
public class PhoenixActivity extends Activity {
	/**
	 * Has an effect only if it runs before this class's onCreate reaches its check.
	 */
	protected void disable() {
		disabled = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (disabled) {
			return;
		}

		videoView = new PhoenixVideoView(this);
		videoView.setVisibility(View.GONE);
		DCCore.getInstance().setActivity(this, videoView);
		view = new PhoenixView(this);

		// The video view is added second so that it draws above the game view; the tests read the
		// children at index 0 and 1.
		FrameLayout layout = new FrameLayout(this);
		layout.addView(view);
		layout.addView(videoView);
		setContentView(layout);

		// The downloader is created only on this path, so after disable()
		// ObbDownloadManager.getInstance() stays null.
		ObbDownloadManager.getOrCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (view != null) {
			view.onStart(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (view != null) {
			view.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (view != null) {
			view.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (view != null) {
			view.onStop(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (view != null) {
			view.onDestroy(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (view != null) {
			view.onNewIntent(this, intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (view != null) {
			view.onWindowFocusChanged(this, hasFocus);
		}
	}

	/**
	 * Shows the video view over the game, or hides it.
	 */
	public void toggleVideo(boolean show) {
		videoView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 19054 goes to the pack-file registrar and 32496 to the downloader. A result with any
		// other code is dropped, and so is 32496 when no downloader exists.
		if (requestCode == 19054) {
			((PackFileRegistrar) DCCore.getInstance().getDCFile()).onPermissionResult(grantResults);
		} else if (requestCode == 32496 && ObbDownloadManager.getInstance() != null) {
			ObbDownloadManager.getInstance().onPermissionResult(grantResults);
		}
	}

	@Override
	public void onBackPressed() {
		// Providers are asked only when the activity is enabled; if none claims the press, the
		// default behaviour finishes the activity.
		if (view == null || !DCCore.getInstance().backPressed()) {
			super.onBackPressed();
		}
	}

	private boolean disabled = false;
	private PhoenixView view = null;
	private PhoenixVideoView videoView = null;
}
