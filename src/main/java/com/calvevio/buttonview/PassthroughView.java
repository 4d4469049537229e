package com.calvevio.buttonview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * Touches reach the children only while at least one of them is visible.
 */
public class PassthroughView extends AbsoluteLayout {

	public boolean mDisplayBlocked = false;
	
	public PassthroughView(Context context) {
		super(context);
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With every child at alpha 0, returning false lets the touch pass to views behind. When
        // blocked, the touch is consumed instead.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getAlpha() != 0) {
                return super.dispatchTouchEvent(ev);
            }
        }
        // If all children are alpha 0 the touch is consumed only when the display is blocked
        return mDisplayBlocked;
    }

}
