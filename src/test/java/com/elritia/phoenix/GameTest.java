/*
 * Base for the Robolectric tests. Before each test it redirects System.out and resets two statics
 * that would otherwise carry over from an earlier test in the same process. After each test it
 * tears down any live activity and restores the stream. Tests read the engine lines through
 * engine() and reach private fields by reflection.
 */
package com.elritia.phoenix;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.elritia.phoenix.ads.Provider;
import com.elritia.rugbyleague17.RugbyLeague;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Launches the game as the host does and captures what reaches the engine stand-in, whose lines
 * go through System.out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private PrintStream savedOut;
	protected ActivityController<RugbyLeague> controller;
	protected RugbyLeague activity;
	protected Application app = RuntimeEnvironment.getApplication();

	@Before
	public void captureEngine() throws Exception {
		savedOut = System.out;
		System.setOut(new PrintStream(output, true));
		// A new application, and so a new DCCore, comes with each test, but these statics do not,
		// so they are reset: the downloader singleton to null and PhoenixView's focus flag to
		// true.
		setStatic(ObbDownloadManager.class, "sharedInstance", null);
		setStatic(PhoenixView.class, "hasFocus", true);
	}

	@After
	public void closeActivity() {
		// Teardown lines land in the captured buffer and are discarded; System.out is restored
		// only afterwards.
		if (activity != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		System.setOut(savedOut);
	}

	protected void launch() {
		// setup() runs create, start, resume and visible, so launch lines such as the provider
		// inits and Resume are already buffered.
		controller = Robolectric.buildActivity(RugbyLeague.class).setup();
		activity = controller.get();
	}

	/** The engine's lines since the last call, without their "engine: " prefix. */
	protected List<String> engine() {
		List<String> lines = new ArrayList<String>();
		// Lines without the prefix are dropped and matched ones are echoed to the real output. For
		// example, "engine: Update 0.000000" becomes "Update 0.000000" once the eight prefix
		// characters are cut. The reset means each call returns only the lines since the previous
		// call.
		for (String line : output.toString().split("\n")) {
			if (line.startsWith("engine: ")) {
				savedOut.println(line);
				lines.add(line.substring(8));
			}
		}
		output.reset();
		return lines;
	}

	protected PhoenixView view() {
		// Child 0 is the game view and child 1 the video view, in the order PhoenixActivity adds
		// them.
		return (PhoenixView) content().getChildAt(0);
	}

	protected PhoenixVideoView videoView() {
		return (PhoenixVideoView) content().getChildAt(1);
	}

	protected ViewGroup content() {
		// The content frame holds the single FrameLayout that PhoenixActivity sets, so its first
		// child is that layout.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The renderer PhoenixView handed to GLSurfaceView, for a test that plays the GL thread. */
	protected GLSurfaceView.Renderer renderer() throws Exception {
		// Reads GLSurfaceView's private mRenderer field, so tests can call the renderer without a
		// GL thread.
		return (GLSurfaceView.Renderer) get(GLSurfaceView.class, view(), "mRenderer");
	}

	protected static GL10 gl(java.lang.reflect.InvocationHandler handler) {
		// Every GL10 call goes to the handler. Returning null works only for void or object return
		// types; for a primitive return it would throw.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, handler);
	}

	protected Provider provider(int index) throws Exception {
		// Index 0 is Chartboost and index 1 is Unity, in the order DCCore.setActivity adds them.
		return ((List<Provider>) get(DCCore.class, DCCore.getInstance(), "providers")).get(index);
	}

	protected static Object get(Class<?> type, Object object, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
