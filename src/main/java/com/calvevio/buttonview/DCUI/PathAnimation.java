/*
 * Each frame moves the view to the point reached after the interpolated fraction of the path's
 * total length.
 */
package com.calvevio.buttonview.DCUI;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view along a path. The path's coordinates are offsets from the view's own position.
 */
public class PathAnimation extends Animation {

	private final PathMeasure mMeasure;
	private final float[] mPoint = new float[2];

	public PathAnimation(Path path) {
		mMeasure = new PathMeasure(path, false);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// A path 300 long at time 0.5 reads the point 150 along it; the tangent is not needed, so
		// null is passed.
		mMeasure.getPosTan(mMeasure.getLength() * interpolatedTime, mPoint, null);
		t.getMatrix().setTranslate(mPoint[0], mPoint[1]);
	}
}
