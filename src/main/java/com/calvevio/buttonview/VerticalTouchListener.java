/*
 * Callback that takes a MotionEvent and returns a boolean, the same signature as
 * View.onTouchEvent.
 */
package com.calvevio.buttonview;

import android.view.MotionEvent;

public interface VerticalTouchListener {
	
	public boolean onTouchEvent(MotionEvent ev);
		
}
