package com.calvevio.buttonview;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that swaps two Views once the animation ends.
 */
public class DisplayNextView implements Animation.AnimationListener {

    private View mImage1;
    private View mImage2;

    /**
     * @param position unused.
     * @param aImage1 the first View to swap.
     * @param aImage2 the second View to swap.
     */
    public DisplayNextView(boolean position, View aImage1, View aImage2) {
        mImage1 = aImage1;
        mImage2 = aImage2;
    }

    public void onAnimationEnd(Animation animation) {
        // post queues the swap on the view's UI thread, so it runs after this animation callback
        // has returned.
        mImage1.post(new SwapViews(mImage1, mImage2));
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

}
