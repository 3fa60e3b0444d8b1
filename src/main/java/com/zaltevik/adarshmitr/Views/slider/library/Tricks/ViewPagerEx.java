package com.zaltevik.adarshmitr.Views.slider.library.Tricks;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager inside a SliderLayout, one slide per page.
 */
public class ViewPagerEx extends ViewPager {

    /** Page changes of a slider: scrolled, selected, scroll state changed. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
