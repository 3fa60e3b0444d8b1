package com.zaltevik.adarshmitr.Views.floatingtextbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.zaltevik.adarshmitr.R;

/**
 * A floating, pill-shaped action button that carries a text label (android:text) instead of an
 * icon.
 */
public class FloatingTextButton extends AppCompatTextView {

    public FloatingTextButton(Context context) {
        super(context);
        init();
    }

    public FloatingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        GradientDrawable pill = new GradientDrawable();
        pill.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        pill.setCornerRadius(dp(28));
        setBackground(pill);
        ViewCompat.setElevation(this, dp(6));
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setMinHeight((int) dp(48));
        setPadding((int) dp(20), (int) dp(12), (int) dp(20), (int) dp(12));
        setClickable(true);
        setFocusable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
