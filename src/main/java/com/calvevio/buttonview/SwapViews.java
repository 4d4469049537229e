package com.calvevio.buttonview;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Swaps which of the two views is visible, then plays a flip animation on the one now shown.
 */
public class SwapViews implements Runnable {

	private View mImage1;
	private View mImage2;
	
	public SwapViews(View image1, View image2) {
		mImage1 = image1;
		mImage2 = image2;
	}

	public void run()
	{		
		// Fin the center for the new animation
		final float centerX = mImage1.getWidth() / 2.0f;
		final float centerY = mImage1.getHeight() / 2.0f;
		FlipAnimation rotation;		
		

		// Exact compare: any other alpha, partial ones included, takes the else branch and shows
		// image1.
		if ( mImage1.getAlpha() == 1.0f ) {
			mImage1.setAlpha( 0.0f );
			mImage2.setAlpha( 1.0f );

			// Create a new animation to rotate the appearance of the button
			rotation = new FlipAnimation( 90, 0, centerX, centerY, 360, 0 );

		}
		else {
			mImage2.setAlpha( 0.0f );
			mImage1.setAlpha( 1.0f );

			// Create a new animation to rotate the appearance of the button
			rotation = new FlipAnimation( 90, 0, centerX, centerY, 360, 0 );					
		}				

		rotation.setDuration( 400 );
		rotation.setFillAfter( true );
		rotation.setInterpolator( new DecelerateInterpolator() );
		
		// After the swap this picks the visible view, so the animation always plays on the view
		// that just appeared.
		if (mImage1.getAlpha() == 0) {
			mImage2.startAnimation(rotation);
		} else {
			mImage1.startAnimation(rotation);
		}

	}
};
