/*
 * Nothing here works until the application has run the constructor, because every call reaches the
 * engine through the one static instance. setActivity must come before the lifecycle, frame and
 * video methods, which use the activity, the video view and the provider list without null checks.
 * Lifecycle calls go out in a fixed order. The engine hears resume and pause first. On destroy,
 * providers go before the engine. The downloader is bound on start and unbound on stop when one
 * exists. Frame callbacks keep the screen size and the last frame time for the getters to read.
 */
package com.elritia.phoenix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.elritia.phoenix.ads.ChartboostProvider;
import com.elritia.phoenix.ads.Provider;
import com.elritia.phoenix.ads.UnityProvider;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Singleton created by PhoenixApplication. Passes the activity's lifecycle and each frame on to the
 * engine, the video view, the ad providers, the pack files and the downloader.
 */
public final class DCCore {
	/**
	 * Each construction takes over the shared instance, and getInstance returns null until the
	 * first construction has run.
	 */
	DCCore(Application application) {
		this.application = application;
		instance = this;
	}

	public static DCCore getInstance() {
		return instance;
	}

	/**
	 * Requires setActivity to have run, since the activity field is read without a check.
	 */
	public static void runOnUiThread(Runnable runnable) {
		instance.activity.runOnUiThread(runnable);
	}

	/**
	 * Called by PhoenixActivity.onCreate. The first call creates the ad providers, whose
	 * constructors register them with the engine.
	 */
	void setActivity(Activity activity, PhoenixVideoView videoView) {
		this.activity = activity;
		this.videoView = videoView;
		// A recreated activity calls this again, and the empty check stops a second pair of
		// providers being added. Index 0 is Chartboost and index 1 is Unity: GameTest.provider
		// relies on this, and backPressed asks them in this order.
		if (providers.isEmpty()) {
			providers.add(new ChartboostProvider());
			providers.add(new UnityProvider());
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public Application getApplication() {
		return application;
	}

	/**
	 * The application's meta-data from the manifest, or null.
	 */
	public Bundle getMetadataBundle() {
		try {
			// metaData is also null when the manifest declares no meta-data, so callers get null
			// in both cases.
			return application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public DCFile getDCFile() {
		return dcFile;
	}

	public DCInput getDCInput() {
		return dcInput;
	}

	public void raiseError(int slot, String message) {
		nativeRaiseError(slot, message);
	}

	public void clearError(int slot) {
		nativeClearError(slot);
	}

	/**
	 * True when a provider takes the back press.
	 */
	boolean backPressed() {
		// Stops at the first provider that claims the press, so providers later in the list are
		// not asked.
		for (Provider provider : providers) {
			if (provider.backPressed()) {
				return true;
			}
		}
		return false;
	}

	public void start(Activity activity) {
		videoView.onHostStart();
		for (Provider provider : providers) {
			provider.start(activity);
		}
		// The manager exists only after PhoenixActivity.onCreate has created it, which a disabled
		// activity never does, so null is skipped.
		ObbDownloadManager manager = ObbDownloadManager.getInstance();
		if (manager != null) {
			manager.bindDownloader();
		}
	}

	public void resume(Activity activity) {
		// The engine resumes before the video view and providers it drives; pause also tells the
		// engine first.
		nativeResume();
		videoView.onHostResume();
		for (Provider provider : providers) {
			provider.resume(activity);
		}
		dcFile.resume(activity);
	}

	public void pause(Activity activity) {
		nativePause();
		videoView.onHostPause();
		for (Provider provider : providers) {
			provider.pause(activity);
		}
	}

	public void stop(Activity activity) {
		videoView.onHostStop();
		for (Provider provider : providers) {
			provider.stop(activity);
		}
		ObbDownloadManager manager = ObbDownloadManager.getInstance();
		if (manager != null) {
			manager.unbindDownloader();
		}
	}

	public void destroy(Activity activity) {
		// Providers are torn down while the engine is still alive, and nativeDestroy comes last.
		for (Provider provider : providers) {
			provider.destroy(activity);
		}
		nativeDestroy();
	}

	public void newIntent(Activity activity, Intent intent) {
		// Replaces the stored intent so a later getIntent returns the new one, as EngineLoopTest
		// checks.
		activity.setIntent(intent);
	}

	public void surfaceCreated(GL10 gl) {
		nativeSurfaceCreated();
	}

	public void surfaceChanged(GL10 gl, int width, int height) {
		// The size is stored before the engine is told, so the getters already return the new
		// values during nativeSurfaceChanged.
		screenWidth = width;
		screenHeight = height;
		nativeSurfaceChanged(width, height);
	}

	/**
	 * One frame: the engine gets the seconds since the previous frame, then each provider updates.
	 */
	public void surfaceUpdate() {
		// Elapsed realtime is not moved by wall-clock changes, so the difference never goes
		// negative. Example: frames 250,000,000 ns apart give 0.25 seconds. The first frame counts
		// from construction or from the last resetTimer.
		long now = SystemClock.elapsedRealtimeNanos();
		float seconds = (now - lastFrameTime) / 1e9f;
		lastFrameTime = now;
		nativeUpdate(seconds);
		for (Provider provider : providers) {
			provider.update(activity);
		}
	}

	/**
	 * Without this, the next surfaceUpdate would report a whole gap since the previous frame as a
	 * single frame's time.
	 */
	public void resetTimer() {
		lastFrameTime = SystemClock.elapsedRealtimeNanos();
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public boolean isVideoActive() {
		return videoView.isVideoActive();
	}

	public boolean isVideoResultWaiting() {
		return videoView.isEndPending();
	}

	public void sendVideoResult() {
		videoView.notifyVideoEnded();
	}

	private native void nativeSurfaceCreated();
	private native void nativeSurfaceChanged(int width, int height);
	private native void nativeUpdate(float seconds);
	private native void nativePause();
	private native void nativeResume();
	private native void nativeDestroy();
	private native void nativeRaiseError(int slot, String message);
	private native void nativeClearError(int slot);

	private static DCCore instance = null;

	private final Application application;
	private Activity activity = null;
	private PhoenixVideoView videoView = null;
	/**
	 * Created along with the core, so it exists before any activity; PhoenixActivity casts it back
	 * to PackFileRegistrar to pass permission results.
	 */
	private final DCFile dcFile = new PackFileRegistrar();
	private final DCInput dcInput = new DCInput();
	private final ArrayList<Provider> providers = new ArrayList<Provider>();
	private long lastFrameTime = SystemClock.elapsedRealtimeNanos();
	/**
	 * Both are zero until the first surfaceChanged.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
}
