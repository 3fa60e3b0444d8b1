package com.zaltevik.adarshmitr.Views.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zaltevik.adarshmitr.R;

/**
 * One slide of a SliderLayout: an image URL, a bundle of the caller's data and a click listener.
 * The slide's view is built once, on first use.
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        CenterCrop
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    private String mUrl = "";
    private ScaleType mScaleType = ScaleType.CenterCrop;
    private OnSliderClickListener mOnSliderClickListener;
    private Bundle mBundle = new Bundle();
    private View mView;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        mUrl = url == null ? "" : url;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public View getView() {
        if (mView == null) {
            mView = createView();
            mView.setOnClickListener(v -> {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            });
        }
        return mView;
    }

    protected abstract View createView();

    /** The slide's picture; an empty URL leaves the logo. */
    protected ImageView createImageView() {
        ImageView imageView = new ImageView(mContext);
        imageView.setId(R.id.sliderImage);
        imageView.setScaleType(mScaleType == ScaleType.CenterCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        if (mUrl.isEmpty()) {
            imageView.setImageResource(R.drawable.logo);
        } else {
            Picasso.get().load(mUrl).placeholder(R.drawable.logo).into(imageView);
        }
        return imageView;
    }
}
