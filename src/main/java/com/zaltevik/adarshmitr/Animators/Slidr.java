package com.zaltevik.adarshmitr.Animators;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zaltevik.adarshmitr.Config.AppConfig;

/**
 * Slides one panel in and another out sideways. With direction 1 the incoming view enters from the right
 * and the outgoing one leaves to the left; with -1 the other way round. While a slide runs
 * AppConfig.isNotMoving is false; at its end the incoming view is visible, the outgoing one gone and
 * isNotMoving is true again.
 */
public class Slidr {

    public interface SlidrListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    public static void slide(View in, View out, int direction, int duration) {
        slide(in, out, direction, duration, null);
    }

    public static void slide(final View in, final View out, int direction, int duration, final SlidrListener listener) {
        int width = out.getWidth();
        if (width == 0 && in.getParent() instanceof View)
            width = ((View) in.getParent()).getWidth();

        AppConfig.isNotMoving = false;
        in.setTranslationX(direction * width);
        in.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(in, View.TRANSLATION_X, direction * width, 0f),
                ObjectAnimator.ofFloat(out, View.TRANSLATION_X, 0f, -direction * width));
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null)
                    listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                in.setTranslationX(0f);
                out.setVisibility(View.GONE);
                out.setTranslationX(0f);
                AppConfig.isNotMoving = true;
                if (listener != null)
                    listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null)
                    listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null)
                    listener.onAnimationRepeat();
            }
        });
        set.start();
    }
}
