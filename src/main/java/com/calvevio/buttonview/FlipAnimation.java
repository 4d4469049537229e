/*
 * Interpolates angle and depth linearly each frame, has a Camera turn them into a matrix, then
 * shifts that matrix so the turn pivots on the given centre.
 */
package com.calvevio.buttonview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through (centerX, centerY), from fromDegrees to toDegrees,
 * while its depth goes from fromDepth to toDepth, so the face recedes as it turns away.
 */
public class FlipAnimation extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mFromDepth;
	private final float mToDepth;
	private Camera mCamera;

	public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float fromDepth, float toDepth) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mFromDepth = fromDepth;
		mToDepth = toDepth;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// applyTransformation dereferences this Camera, so it is null and unusable until the
		// framework calls initialize.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// From 0 to 90 degrees at time 0.5 this gives 45; depth is interpolated the same way.
		float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
		float depth = mFromDepth + ((mToDepth - mFromDepth) * interpolatedTime);
		Matrix matrix = t.getMatrix();

		mCamera.save();
		mCamera.translate(0.0f, 0.0f, depth);
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// Moving the centre to the origin before and back after: without these two shifts the turn
		// pivots on the view's top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
