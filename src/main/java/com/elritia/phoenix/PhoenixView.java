/*
 * Runs an OpenGL ES 2.0 surface that drives the engine core. The renderer forwards surface
 * creation, size changes and each frame to DCCore on the render thread. The activity's lifecycle,
 * focus and touch events are passed on from the UI thread. The static flags are shared by both
 * threads. paused makes core.pause and core.resume alternate, even though lifecycle calls and
 * focus changes can each trigger them. The last GL10 seen by the renderer is kept for
 * takeScreenshot.
 */
package com.elritia.phoenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

class PhoenixView extends GLSurfaceView {
	private static final class ContextFactory implements GLSurfaceView.EGLContextFactory {
		/**
		 * Drains and logs pending EGL errors before and after creating the context, so errors
		 * logged afterwards belong to this call.
		 */
		public EGLContext createContext(EGL10 egl, EGLDisplay egldisplay, EGLConfig eglconfig) {
			Log.w(logTag, "creating OpenGL ES 2.0 context");
			for (int error = egl.eglGetError(); error != EGL10.EGL_SUCCESS; error = egl.eglGetError()) {
				Log.e(logTag, String.format("%s: EGL error: 0x%x", "Before eglCreateContext", error));
			}
			int attrib_list[] = new int[3];
			attrib_list[0] = EGL_CONTEXT_CLIENT_VERSION;
			attrib_list[1] = 2;
			attrib_list[2] = EGL10.EGL_NONE;
			EGLContext context = egl.eglCreateContext(egldisplay, eglconfig, EGL10.EGL_NO_CONTEXT, attrib_list);
			for (int error = egl.eglGetError(); error != EGL10.EGL_SUCCESS; error = egl.eglGetError()) {
				Log.e(logTag, String.format("%s: EGL error: 0x%x", "After eglCreateContext", error));
			}
			return context;
		}
		public void destroyContext(EGL10 egl, EGLDisplay egldisplay, EGLContext eglcontext) {
			egl.eglDestroyContext(egldisplay, eglcontext);
		}
	}

	private static final class ConfigChooser	implements GLSurfaceView.EGLConfigChooser {
		/**
		 * Calls eglChooseConfig twice: first with no array, to get the count of matching configs,
		 * then to fill an array of that size.
		 */
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay egldisplay) {
			int num_config[] = new int[1];
			egl.eglChooseConfig(egldisplay, configSpec, null, 0, num_config);
			int numConfigs = num_config[0];
			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			} else {
				EGLConfig configs[] = new EGLConfig[numConfigs];
				egl.eglChooseConfig(egldisplay, configSpec, configs, numConfigs, num_config);
				return chooseBestConfig(egl, egldisplay, configs);
			}
		}

		// Picks the config with the most color, depth and stencil bits and no multisampling.
		private EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay egldisplay, EGLConfig configs[]) {
			EGLConfig result = null;
			int maximumColor = 0;
			int maximumDepth = 0;
			int maximumStencil = 0;
			int numConfigs = configs.length;
			for (int i = 0; i < numConfigs; i++) {
				EGLConfig config = configs[i];
				int red = findConfigAttrib(egl, egldisplay, config, EGL10.EGL_RED_SIZE);
				int green = findConfigAttrib(egl, egldisplay, config, EGL10.EGL_GREEN_SIZE);
				int blue = findConfigAttrib(egl, egldisplay, config, EGL10.EGL_BLUE_SIZE);
				int depth = findConfigAttrib(egl, egldisplay, config, EGL10.EGL_DEPTH_SIZE);
				int stencil = findConfigAttrib(egl, egldisplay, config, EGL10.EGL_STENCIL_SIZE);
				int sample = findConfigAttrib(egl, egldisplay, config, EGL10.EGL_SAMPLES);
				// A config is kept only with depth over 8 bits, some stencil and no multisampling.
				// Its color, depth and stencil must each be at least the best so far, and ties go
				// to the later config. For example, after 8/8/8 color with depth 24, a config with
				// 24 color bits and depth 16 is skipped. If none qualifies, the result is null.
				if (red <= 0 || green <= 0 || blue <= 0 || depth <= 8 || stencil <= 0 || sample > 0 || maximumColor > red + green + blue || maximumDepth > depth || maximumStencil > stencil)
					continue;
				maximumColor = red + green + blue;
				maximumDepth = depth;
				maximumStencil = stencil;
				result = config;
			}

			return result;
		}

		/**
		 * Reuses the one-element attribValue. A failed query yields 0, which fails the filter in
		 * chooseBestConfig.
		 */
		private int findConfigAttrib(EGL10 egl, EGLDisplay egldisplay, EGLConfig eglconfig, int attribute) {
			if (egl.eglGetConfigAttrib(egldisplay, eglconfig, attribute, attribValue))
				return attribValue[0];
			else
				return 0;
		}

		/**
		 * At least 4 bits per color channel, with ES 2.0 rendering.
		 */
		private static int configSpec[] = {
			EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4,
			EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE
		};
		private int attribValue[];

		public ConfigChooser() {
			attribValue = new int[1];
		}
	}

	private static final class Renderer implements GLSurfaceView.Renderer {
		public final void onDrawFrame(GL10 gl) {
			glContext = gl;
			// The first frame after a start, resume or focus gain resets the core's timer.
			if (resumePending) {
				resumePending = false;
				core.resetTimer();
			}

			if (renderEnabled && hasFocus) {
				// Once a video has been seen active, engine updates and the pending video result
				// wait until onSurfaceChanged clears videoWasActive.
				if (core.isVideoActive()) {
					videoWasActive = true;
				} else if (!videoWasActive) {
					if (core.isVideoResultWaiting()) {
						core.sendVideoResult();
					}

					core.surfaceUpdate();
				}
			}
		}

		public final void onSurfaceChanged(GL10 gl, int w, int h) {
			glContext = gl;
			glContext.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			core.surfaceChanged(gl, w, h);
			videoWasActive = false;
		}

		public final void onSurfaceCreated(GL10 gl, EGLConfig eglconfig) {
			glContext = gl;
			glContext.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			core.surfaceCreated(gl);
		}

		private DCCore core = null;
		private boolean videoWasActive = false;

		public Renderer() {
			core = DCCore.getInstance();
		}
	}

	/**
	 * Reads the framebuffer at the core's screen size through the GL10 the renderer saved. A
	 * GLException gives null.
	 */
	public Bitmap takeScreenshot() {
		DCCore core = DCCore.getInstance();
		int w = core.getScreenWidth();
		int h = core.getScreenHeight();
		int bitmapBuffer[] = new int[w * h];
		int bitmapSource[] = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);
		try {
			glContext.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);

			// Flip vertically and swap the red and blue channels.
			int sourceOffset = 0;
			for (int row = 0; row < h; row++) {
				// GL rows start at the bottom, so source row 0 lands in the last bitmap row; with
				// h = 4 it goes to offset 3 * w.
				int targetOffset = (h - row - 1) * w;
				for (int column = 0; column < w; column++) {
					int texturePixel = bitmapBuffer[sourceOffset + column];
					// For example, 0x44332211 becomes 0x44112233: bits 16 to 23 move down, bits 0
					// to 7 move up, and alpha and green stay put.
					int blue = (texturePixel >> 16) & 0xff;
					int red = (texturePixel << 16) & 0x00ff0000;
					int pixel = (texturePixel & 0xff00ff00) | red | blue;
					bitmapSource[targetOffset + column] = pixel;
				}

				sourceOffset += w;
			}

		} catch (GLException e) {
			return null;
		}
		return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
	}

	public PhoenixView(Context context) {
		super(context);
		// The factory and chooser must be set before setRenderer, which starts the render thread.
		setEGLContextFactory(new ContextFactory());
		setEGLConfigChooser(new ConfigChooser());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setPreserveEGLContextOnPause(true);
		}

		setRenderer(new Renderer());
	}

	public void onDestroy(Activity activity) {
		renderEnabled = false;
		DCCore core = DCCore.getInstance();
		if (core != null) {
			core.destroy(activity);
		}
	}

	public void onNewIntent(Activity activity, Intent intent) {
		DCCore core = DCCore.getInstance();
		if (core != null) {
			core.newIntent(activity, intent);
		}
	}

	public void onPause(Activity activity) {
		super.onPause();

		renderEnabled = false;
		DCCore core = DCCore.getInstance();
		// The paused check stops core.pause from running twice when focus loss has already paused
		// it. Render-when-dirty stops continuous frames.
		if (core != null && !paused) {
			paused = true;
			core.pause(activity);
		}
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void onResume(Activity activity) {
		super.onResume();

		// Makes the next frame reset the core's timer.
		resumePending = true;
		renderEnabled = true;
		DCCore core = DCCore.getInstance();
		if (core != null && paused) {
			paused = false;
			core.resume(activity);
		}
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	public void onStart(Activity activity) {
		resumePending = true;
		renderEnabled = true;
		DCCore core = DCCore.getInstance();
		if (core != null) {
			core.start(activity);
		}
	}

	public void onStop(Activity activity) {
		renderEnabled = false;
		if (DCCore.getInstance() != null) {
			DCCore.getInstance().stop(activity);
		}
	}

	public boolean onTouchEvent(MotionEvent motionevent) {
		DCCore core = DCCore.getInstance();
		if (core != null) {
			DCInput input = core.getDCInput();
			if (input != null) {
				input.processTouchEvent(motionevent);
			}
		}
		// Every touch is consumed, even when the core or its input handler is missing.
		return true;
	}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		// resumePending is set only on a change from no focus to focus, not on repeated gains.
		if (PhoenixView.hasFocus != hasFocus && hasFocus) {
			resumePending = true;
		}
		PhoenixView.hasFocus = hasFocus;

		DCCore core = DCCore.getInstance();
		if (hasFocus) {
			if (core != null && paused) {
				paused = false;
				core.resume(activity);
			}
			setRenderMode(RENDERMODE_CONTINUOUSLY);
		} else {
			if (core != null && !paused) {
				paused = true;
				core.pause(activity);
			}
			setRenderMode(RENDERMODE_WHEN_DIRTY);
		}
	}

	/**
	 * Set by each renderer callback; null until the surface exists.
	 */
	private static GL10 glContext = null;

	private static boolean renderEnabled = false;
	private static boolean hasFocus = true;
	/**
	 * Starts true, so the first resume or focus gain calls core.resume.
	 */
	private static boolean paused = true;
	private static boolean resumePending = false;

	/**
	 * EGL_CONTEXT_CLIENT_VERSION (0x3098) and EGL_OPENGL_ES2_BIT, which EGL10 does not define.
	 */
	private static int EGL_CONTEXT_CLIENT_VERSION = 12440;
	private static int EGL_OPENGL_ES2_BIT = 4;
	private static String logTag = "Phoenix";
}
