/*
 * Checks PhoenixVideoView playing an asset. The asset is copied to the external files directory
 * before it plays and removed when the video ends. The view is visible only while playing, and
 * taps can end a skippable video. The end reaches the engine as EndVideo, false for a skip and
 * true for a completion.
 */
package com.elritia.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class VideoTest extends GameTest {
	/**
	 * Where the test expects the copy of intro.mp4 while it plays.
	 */
	private final File copy = new File(app.getExternalFilesDir(null), "intro.mp4");

	private void tap(PhoenixVideoView video) {
		// A down and an up together make one tap.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void skippedVideoPlaysFromTheAssetsAndTheNextFrameReportsItsEnd() throws Exception {
		launch();
		PhoenixVideoView video = videoView();
		GLSurfaceView.Renderer renderer = renderer();
		GL10 gl = gl((proxy, method, args) -> null);
		engine();
		// Playing shows the view, copies the asset and sends StartVideo to the engine at once.
		video.playVideo("intro.mp4", true);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertTrue(copy.exists());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals("[StartVideo]", engine().toString());

		// Activity pause and resume pause and restart the video through DCCore.
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		controller.resume();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// The first tap leaves the skippable video playing; the second ends it, removes the copy
		// and hides the view.
		tap(video);
		assertTrue(video.isVideoActive());
		tap(video);
		assertFalse(video.isVideoActive());
		assertFalse(copy.exists());
		assertEquals(View.GONE, video.getVisibility());
		engine();
		// The skip reaches the engine as a single EndVideo false, ahead of the first frame's
		// Update.
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		assertEquals(Arrays.asList("EndVideo false", "Update 0.000000", "Update 0.000000"), engine());
	}

	@Test
	public void completionEndsAnUnskippableVideoAsCompleted() throws Exception {
		launch();
		PhoenixVideoView video = videoView();
		video.playVideo("intro.mp4", false);
		// Two taps do not end an unskippable video.
		tap(video);
		tap(video);
		assertTrue(video.isVideoActive());
		// A frame while the video plays holds updates until the surface changes.
		GL10 gl = gl((proxy, method, args) -> null);
		renderer().onDrawFrame(gl);
		// After completion, held frames still send nothing. Only after a surface change does a
		// frame report EndVideo true and then Update.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		engine();
		renderer().onDrawFrame(gl);
		assertEquals("[]", engine().toString());
		renderer().onSurfaceChanged(gl, 8, 8);
		renderer().onDrawFrame(gl);
		assertEquals(Arrays.asList("SurfaceChanged 8 8", "EndVideo true", "Update 0.000000"), engine());
	}

	@Test
	public void secondVideoQueuedBeforeTheFirstStartsIsDropped() throws Exception {
		launch();
		PhoenixVideoView video = videoView();
		// The engine calls from its own thread, so both calls pass the check before either runs.
		Thread engineThread = new Thread(() -> {
			video.playVideo("intro.mp4", true);
			video.playVideo("outro.mp4", true);
		});
		engineThread.start();
		engineThread.join();
		// The second play is dropped: only intro is set on the view, and no copy of outro is ever
		// made.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(video).getVideoURIString().endsWith("intro.mp4"));
		tap(video);
		tap(video);
		assertFalse(copy.exists());
		assertFalse(new File(app.getExternalFilesDir(null), "outro.mp4").exists());
	}

	@Test
	public void missingAssetPlaysNothing() {
		launch();
		engine();
		// An asset that does not exist leaves the view hidden and sends no StartVideo.
		videoView().playVideo("missing.mp4", true);
		assertFalse(videoView().isVideoActive());
		assertEquals(View.GONE, videoView().getVisibility());
		assertEquals("[]", engine().toString());
	}
}
