/*
 * Mutable pair of a zoom level number and its scale factor.
 */
package com.jalralio.map.zoom;

public class ZoomSet {
	
	public int level;
	public double scale;
	
	public ZoomSet( int level, double scale ) {
		this.level = level;
		this.scale = scale;
	}
	
	public ZoomSet() {}
	
}
