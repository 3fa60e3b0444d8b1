// Stand-in for the WaterfallToolbar library (com.hugocastelani.waterfalltoolbar), written from the app's calls.
package com.hugocastelani.waterfalltoolbar;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * A container for a toolbar that lies flat while the watched ScrollView is at its top and rises
 * (elevation up to 4dp over the first 12dp of scroll) as the content scrolls under it. From API 23
 * it takes the ScrollView's OnScrollChangeListener.
 */
public class WaterfallToolbar extends FrameLayout {
    private ScrollView scrollView;
    private final float maxElevation;
    private final float fullAfter;

    public WaterfallToolbar(Context context) {
        this(context, null);
    }

    public WaterfallToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterfallToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        fullAfter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        ViewCompat.setElevation(this, 0);
    }

    public void setScrollView(final ScrollView scrollView) {
        this.scrollView = scrollView;
        if (scrollView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    follow(scrollY);
                }
            });
        } else {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (WaterfallToolbar.this.scrollView == scrollView) {
                        follow(scrollView.getScrollY());
                    }
                }
            });
        }
        follow(scrollView.getScrollY());
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    private void follow(int scrollY) {
        float fraction = Math.min(1f, Math.max(0f, scrollY / fullAfter));
        ViewCompat.setElevation(this, maxElevation * fraction);
    }
}
