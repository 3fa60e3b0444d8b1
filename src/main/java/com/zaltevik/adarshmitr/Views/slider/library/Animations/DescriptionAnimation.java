package com.zaltevik.adarshmitr.Views.slider.library.Animations;

import android.view.View;

import com.zaltevik.adarshmitr.R;

/**
 * Lets the caption of the slide that has just come into view rise from its bottom edge and fade in.
 */
public class DescriptionAnimation {

    private static final long DURATION = 400;

    public void onNextItemAppear(View slide) {
        View description = slide.findViewById(R.id.sliderDescription);
        if (description != null) {
            description.setTranslationY(description.getHeight());
            description.setAlpha(0f);
            description.animate().translationY(0).alpha(1f).setDuration(DURATION).start();
        }
    }
}
