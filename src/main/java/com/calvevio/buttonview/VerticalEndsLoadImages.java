/*
 * Declares one callback, endLoadImages, which takes no arguments and returns nothing.
 */
package com.calvevio.buttonview;

public interface VerticalEndsLoadImages {
	
	public abstract void endLoadImages();
	
}
