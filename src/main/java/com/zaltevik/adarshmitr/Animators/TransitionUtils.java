package com.zaltevik.adarshmitr.Animators;

import android.content.Context;
import android.util.TypedValue;

public class TransitionUtils {

    private TransitionUtils() {
    }

    public static float dpToPixels(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
