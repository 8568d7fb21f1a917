/*
 * DCCore calls each method on every provider in list order. backPressed returns true to consume
 * the press, which stops later providers being asked. update runs once per frame, after the
 * engine's own update.
 */
package com.elritia.phoenix.ads;

import android.app.Activity;

/**
 * An ad network, driven by DCCore: the activity's lifecycle, a frame update and the back button.
 */
public abstract class Provider {
	public abstract boolean backPressed();

	public abstract void destroy(Activity activity);

	public abstract void pause(Activity activity);

	public abstract void resume(Activity activity);

	public abstract void start(Activity activity);

	public abstract void stop(Activity activity);

	public abstract void update(Activity activity);
}
