// Stand-in for the multimager image picker library (com.multimager), written from the app's calls.
package com.multimager.utils;

import android.graphics.Color;

/** Colour helpers; setViewsColorStateList sets the colours the picker marks selected images with. */
public class Utils {
    private static int selectedColor = Color.rgb(0x00, 0x96, 0x88);
    private static int darkenedColor = Color.rgb(0x00, 0x79, 0x6B);

    private Utils() {
    }

    /** The colour with its brightness (HSV value) lowered by a fifth. */
    public static int getDarkColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static void setViewsColorStateList(int selected, int darkened) {
        selectedColor = selected;
        darkenedColor = darkened;
    }

    public static int getSelectedColor() {
        return selectedColor;
    }

    public static int getDarkenedColor() {
        return darkenedColor;
    }
}
