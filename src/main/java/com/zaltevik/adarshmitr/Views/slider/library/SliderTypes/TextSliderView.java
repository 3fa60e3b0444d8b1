/*
 * Builds a slide with a caption over its picture. description stores the text, and createView
 * later stacks the image and a bottom-anchored caption in one frame.
 */
package com.zaltevik.adarshmitr.Views.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltevik.adarshmitr.R;

/**
 * A slide that shows its picture with a caption along the bottom edge.
 */
public class TextSliderView extends BaseSliderView {

    private String mDescription = "";

    public TextSliderView(Context context) {
        super(context);
    }

    public TextSliderView description(String description) {
        // A null caption is stored as empty text, and returning this lets setup calls be chained.
        mDescription = description == null ? "" : description;
        return this;
    }

    @Override
    protected View createView() {
        FrameLayout frame = new FrameLayout(mContext);
        // The image is added first, so it fills the frame and the caption, drawn later by
        // FrameLayout, sits on top of it.
        frame.addView(createImageView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView description = new TextView(mContext);
        description.setId(R.id.sliderDescription);
        description.setText(mDescription);
        description.setTextColor(Color.WHITE);
        // Translucent black behind white text keeps the caption readable over any picture.
        description.setBackgroundColor(0x99000000);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Converts eight density-independent pixels to device pixels, e.g. 16 px at density 2.0.
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics()));
        description.setPadding(pad, pad, pad, pad);
        frame.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return frame;
    }
}
