/*
 * Plays the host and the GL thread by hand to check what reaches the engine: lifecycle and focus,
 * frames, touches, screenshots and the back button.
 */
package com.elritia.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;

import com.elritia.phoenix.ads.ChartboostProvider;

import org.junit.Test;

import java.nio.IntBuffer;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

public class EngineLoopTest extends GameTest {
	@Test
	public void lifecycleReachesTheEngine() {
		launch();
		// Each engine() call clears what is buffered, so every assertion sees only the calls since
		// the previous one.
		engine();
		controller.pause();
		assertEquals("[Pause]", engine().toString());
		// Pause reaches the engine at once. After resume, the engine hears Resume only when the
		// window has focus again.
		activity.onWindowFocusChanged(false);
		assertEquals("[]", engine().toString());
		controller.resume();
		activity.onWindowFocusChanged(true);
		assertEquals("[Resume]", engine().toString());
		// While resumed, losing focus pauses the engine and regaining it resumes it.
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		assertEquals("[Pause, Resume]", engine().toString());
		Intent intent = new Intent("next");
		controller.newIntent(intent);
		assertSame(intent, activity.getIntent());
		// Stop adds no engine line; only pause and destroy do.
		controller.pause().stop().destroy();
		assertEquals("[Pause, Destroy]", engine().toString());
	}

	@Test
	public void renderLoopGivesTheEngineEachFrameAndUpdatesProviders() throws Exception {
		launch();
		((ChartboostProvider) provider(0)).startSession("app", "signature");
		GLSurfaceView.Renderer renderer = renderer();
		GL10 gl = gl((proxy, method, args) -> null);
		engine();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 640, 360);
		assertEquals(640, DCCore.getInstance().getScreenWidth());
		assertEquals(360, DCCore.getInstance().getScreenHeight());
		// The 500 ms before the first frame is not counted, so that frame reports 0. The second
		// frame, 250 ms later, reports 250,000,000 ns / 1e9 = 0.25.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		renderer.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		renderer.onDrawFrame(gl);
		assertEquals("[SurfaceCreated, SurfaceChanged 640 360, Update 0.000000, CachedInterstitial Default, Update 0.250000]",
				engine().toString());
	}

	@Test
	public void touchHandsEachPointerToTheEngine() {
		launch();
		engine();
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		properties[0].id = 3;
		properties[1].id = 7;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = 10;
		coords[0].y = 20;
		coords[1].x = 30;
		coords[1].y = 40;
		// ACTION_POINTER_DOWN for pointer index 1. The engine sees the masked value 5 for both
		// pointers, with their ids 3 and 7 rather than their indices.
		int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		assertTrue(view().onTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
		assertEquals("[Touch 5 3 10 20, Touch 5 7 30 40]", engine().toString());
	}

	@Test
	public void screenshotFlipsRowsAndSwapsRedAndBlue() throws Exception {
		launch();
		// Two rows as glReadPixels gives them, bottom first, each pixel 0xAABBGGRR.
		int[] frame = {0xFF0000FF, 0x80000000, 0xFFFF0000, 0xFF00FF00};
		GL10 gl = gl((proxy, method, args) -> {
			if (method.getName().equals("glReadPixels")) {
				((IntBuffer) args[6]).put(frame);
			}
			return null;
		});
		// A 2 by 2 surface sets the screenshot size, and the handler fills glReadPixels' buffer
		// from the array.
		renderer().onSurfaceChanged(gl, 2, 2);
		Bitmap shot = view().takeScreenshot();
		// Top-left comes from the third value, 0xFFFF0000, which is blue in GL order and reads
		// back as 0xFF0000FF. The bottom row comes from the first two values, and 0x80000000 keeps
		// its alpha because only red and blue swap.
		assertEquals(0xFF0000FF, shot.getPixel(0, 0));
		assertEquals(0xFF00FF00, shot.getPixel(1, 0));
		assertEquals(0xFFFF0000, shot.getPixel(0, 1));
		assertEquals(0x80000000, shot.getPixel(1, 1));
	}

	@Test
	public void backGoesToAShownAdFirst() throws Exception {
		launch();
		ChartboostProvider chartboost = (ChartboostProvider) provider(0);
		chartboost.startSession("app", "signature");
		DCCore.getInstance().surfaceUpdate();
		chartboost.showInterstitial();
		// The first back closes the shown interstitial and keeps the activity open; with nothing
		// shown, the second falls through and finishes it.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
