/*
 * Supplies a slide whose view is only the picture that the inherited createImageView builds, with
 * nothing laid over it.
 */
package com.zaltevik.adarshmitr.Views.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;

/**
 * A slide that shows its picture alone.
 */
public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        return createImageView();
    }
}
