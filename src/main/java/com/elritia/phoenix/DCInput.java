/*
 * Forwards a touch event to the engine with one call per pointer.
 */
package com.elritia.phoenix;

import android.view.MotionEvent;

public class DCInput {
	/**
	 * Hands each pointer of the event to the engine with the masked action.
	 */
	public void processTouchEvent(MotionEvent event) {
		// The masked action drops the pointer index, so every pointer gets the same action; a
		// second finger down sends 5 for both.
		int action = event.getActionMasked();
		for (int i = 0; i < event.getPointerCount(); i++) {
			nativeTouch(action, event.getPointerId(i), event.getX(i), event.getY(i));
		}
	}

	private native void nativeTouch(int action, int pointerId, float x, float y);
}
