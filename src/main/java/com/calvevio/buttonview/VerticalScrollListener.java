/*
 * Callback that receives the VerticalScrollView with its new and previous X and Y scroll offsets.
 */
package com.calvevio.buttonview;

public interface VerticalScrollListener {

	public void onScrollChanged(VerticalScrollView scrollView, int ScrollX, int scrollY, int oldScrollX, int oldScrollY);
		
}
