package com.calvevio.buttonview;

/**
 * Lets a page ask its adapter to free the contents of the pages around the current one.
 */
public interface PageAdapterCleanMemoryListener {
	
	// if a page hase been created, delete its contents
	public abstract void cleanPage(int page);
}
