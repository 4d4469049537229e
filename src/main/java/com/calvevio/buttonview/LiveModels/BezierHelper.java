/*
 * Declares the Bezier operations the live model implements: a factorial and evaluation of a point
 * at a curve parameter from control points.
 */
package com.calvevio.buttonview.LiveModels;

import java.util.List;

public interface BezierHelper {
	public float factorial(int n);
	public float[] getPointAtTime(float t, List<float[]> _points);
}
