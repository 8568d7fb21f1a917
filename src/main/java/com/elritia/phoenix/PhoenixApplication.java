/*
 * Runs before any activity, so the core already exists when PhoenixActivity.onCreate calls
 * getInstance.
 */
package com.elritia.phoenix;

import android.app.Application;

/**
 * Creates the core, so DCCore.getInstance() and getApplication() work from here on.
 */
public class PhoenixApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		new DCCore(this);
	}
}
