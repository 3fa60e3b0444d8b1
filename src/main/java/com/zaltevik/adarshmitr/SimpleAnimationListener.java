package com.zaltevik.adarshmitr;

import android.animation.Animator;

/**
 * An Animator listener with empty callbacks, so a caller overrides only the ones it needs.
 */
public class SimpleAnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
