/*
 * Subclasses find the pack files in registerExtraPackFiles and hand each one to the engine through
 * nativeRegisterPackFile, with the registering flag shared between the full pass and the subclass.
 */
package com.elritia.phoenix;

import android.app.Activity;

/**
 * Registers pack files with the engine.
 */
public abstract class DCFile {
	public abstract void registerExtraPackFiles();

	public abstract void resume(Activity activity);

	/**
	 * A full pass: clears registering first, so files that arrived after an earlier pass register
	 * too.
	 */
	public void registerPackFiles() {
		registering = false;
		registerExtraPackFiles();
	}

	protected native void nativeRegisterPackFile(String path, boolean flag);

	protected boolean registering = false;
}
