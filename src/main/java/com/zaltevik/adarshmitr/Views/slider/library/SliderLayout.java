package com.zaltevik.adarshmitr.Views.slider.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltevik.adarshmitr.R;
import com.zaltevik.adarshmitr.Views.slider.library.Animations.DescriptionAnimation;
import com.zaltevik.adarshmitr.Views.slider.library.SliderTypes.BaseSliderView;
import com.zaltevik.adarshmitr.Views.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * An image slider: a pager of slides with a row of dots for the current page. It moves on to the
 * next slide every duration while auto-cycling (on until stopAutoCycle), and waits while the user
 * drags.
 */
public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        Default
    }

    public enum PresetIndicators {
        Center_Bottom,
        Left_Top
    }

    private static final int DOT_SELECTED = 0xFFFFFFFF;
    private static final int DOT_UNSELECTED = 0x88FFFFFF;

    private final ViewPagerEx mViewPager;
    private final LinearLayout mIndicator;
    private final SliderAdapter mAdapter = new SliderAdapter();
    private final Handler mCycleHandler = new Handler(Looper.getMainLooper());
    private DescriptionAnimation mCustomAnimation;
    private long mDuration = 4000;
    private boolean mAutoCycle = true;

    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (mAdapter.getCount() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mAdapter.getCount(), true);
            }
            scheduleCycle();
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPagerEx(context);
        mViewPager.setId(R.id.sliderPager);
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mIndicator = new LinearLayout(context);
        mIndicator.setId(R.id.sliderIndicator);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        addView(mIndicator);
        setPresetIndicator(PresetIndicators.Center_Bottom);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (mCustomAnimation != null && position < mAdapter.getCount()) {
                    mCustomAnimation.onNextItemAppear(mAdapter.get(position).getView());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mCycleHandler.removeCallbacks(mCycle);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scheduleCycle();
                }
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        mAdapter.add(slider);
        updateIndicator();
        scheduleCycle();
    }

    public void removeAllSliders() {
        if (mAdapter.getCount() > 0) {
            mViewPager.setCurrentItem(0, false);
        }
        mAdapter.removeAll();
        updateIndicator();
        mCycleHandler.removeCallbacks(mCycle);
    }

    /** The slide on screen, or null when the slider is empty. */
    public BaseSliderView getCurrentSlider() {
        return mAdapter.getCount() == 0 ? null : mAdapter.get(mViewPager.getCurrentItem());
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    /** Milliseconds each slide stays before auto-cycling moves on. */
    public void setDuration(long duration) {
        mDuration = duration;
        scheduleCycle();
    }

    public void stopAutoCycle() {
        mAutoCycle = false;
        mCycleHandler.removeCallbacks(mCycle);
    }

    /** Default: slides move side by side. */
    public void setPresetTransformer(Transformer transformer) {
        mViewPager.setPageTransformer(false, null);
    }

    public void setPresetIndicator(PresetIndicators preset) {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = dp(8);
        params.setMargins(margin, margin, margin, margin);
        if (preset == PresetIndicators.Left_Top) {
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_TOP);
        } else {
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_BOTTOM);
        }
        mIndicator.setLayoutParams(params);
    }

    public View getPagerIndicator() {
        return mIndicator;
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        mCustomAnimation = animation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        mCycleHandler.removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }

    private void scheduleCycle() {
        mCycleHandler.removeCallbacks(mCycle);
        if (mAutoCycle && mAdapter.getCount() > 1 && getWindowToken() != null) {
            mCycleHandler.postDelayed(mCycle, mDuration);
        }
    }

    /** One dot per slide, the current one brighter. */
    private void updateIndicator() {
        int count = mAdapter.getCount();
        while (mIndicator.getChildCount() > count) {
            mIndicator.removeViewAt(mIndicator.getChildCount() - 1);
        }
        while (mIndicator.getChildCount() < count) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.setMargins(dp(3), 0, dp(3), 0);
            mIndicator.addView(dot, params);
        }
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? DOT_SELECTED : DOT_UNSELECTED);
            mIndicator.getChildAt(i).setBackground(shape);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private static class SliderAdapter extends PagerAdapter {
        private final List<BaseSliderView> mSliders = new ArrayList<>();

        void add(BaseSliderView slider) {
            mSliders.add(slider);
            notifyDataSetChanged();
        }

        void removeAll() {
            mSliders.clear();
            notifyDataSetChanged();
        }

        BaseSliderView get(int position) {
            return mSliders.get(position);
        }

        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mSliders.get(position).getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
