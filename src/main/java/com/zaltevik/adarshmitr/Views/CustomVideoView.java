package com.zaltevik.adarshmitr.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The preview player of a picked video in VideoAddActivity; a VideoView that can be declared in layouts.
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
