/*
 * Hands out process-wide integer IDs from a lazily created singleton counter. The counter starts
 * at 200 and increments before returning, so the first ID after creation or after resetCounter is
 * 201.
 */
package com.calvevio.buttonview.Utils;

import java.util.concurrent.atomic.AtomicInteger;

public class IndexGenerator {
	private AtomicInteger sNextGeneratedId;
	private static IndexGenerator instance = null;
	
	
	private IndexGenerator() {
		sNextGeneratedId = new AtomicInteger(200);
	}

	public static IndexGenerator getInstance() {
		if (instance == null) {
			instance = new IndexGenerator();
		}
		return instance;
	}
	
	public int generateNextID(){
		return sNextGeneratedId.incrementAndGet();
	}
	
	public void resetCounter(){
		sNextGeneratedId = new AtomicInteger(200);
	}


}
