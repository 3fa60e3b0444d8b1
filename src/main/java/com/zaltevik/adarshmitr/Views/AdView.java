package com.zaltevik.adarshmitr.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zaltevik.adarshmitr.R;

/**
 * An advert block for the media detail screen: a label, an image, a title, a text and a
 * call-to-action button. A tap on any part reports that part as the source.
 */
public class AdView extends LinearLayout {

    public static final String SOURCE_IMAGE = "AdImage";
    public static final String SOURCE_TITLE = "AdTitle";
    public static final String SOURCE_BODY = "AdBody";
    public static final String SOURCE_CTA = "AdButton";

    public interface OnAdClickListner {
        void onAdClick(View v, String source);
    }

    private final ImageView ivAdImage;
    private final TextView tvAdTitle;
    private final TextView tvAdBody;
    private final Button btnAdCta;
    private OnAdClickListner onAdClickListner;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);

        TextView label = new TextView(context);
        label.setText(R.string.advertisement);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        label.setTextColor(Color.GRAY);
        addView(label);

        ivAdImage = new ImageView(context);
        ivAdImage.setAdjustViewBounds(true);
        ivAdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivAdImage.setVisibility(GONE);
        addView(ivAdImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));

        tvAdTitle = new TextView(context);
        tvAdTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvAdTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvAdTitle.setPadding(0, pad, 0, 0);
        addView(tvAdTitle);

        tvAdBody = new TextView(context);
        addView(tvAdBody);

        btnAdCta = new Button(context);
        btnAdCta.setVisibility(GONE);
        addView(btnAdCta, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ivAdImage.setId(R.id.adViewImage);
        tvAdTitle.setId(R.id.adViewTitle);
        tvAdBody.setId(R.id.adViewBody);
        btnAdCta.setId(R.id.adViewCta);
        ivAdImage.setOnClickListener(v -> report(v, SOURCE_IMAGE));
        tvAdTitle.setOnClickListener(v -> report(v, SOURCE_TITLE));
        tvAdBody.setOnClickListener(v -> report(v, SOURCE_BODY));
        btnAdCta.setOnClickListener(v -> report(v, SOURCE_CTA));
    }

    public void setAdTitle(String title) {
        tvAdTitle.setText(title);
    }

    public void setAdBody(String body) {
        tvAdBody.setText(body);
    }

    /** An empty or missing URL hides the image. */
    public void setAdImage(String url) {
        if (url == null || url.isEmpty()) {
            ivAdImage.setVisibility(GONE);
        } else {
            ivAdImage.setVisibility(VISIBLE);
            Picasso.get().load(url).placeholder(R.drawable.logo).into(ivAdImage);
        }
    }

    /** The button's label; an empty hint hides the button. */
    public void setCtaHint(String hint) {
        btnAdCta.setText(hint);
        btnAdCta.setVisibility(hint == null || hint.isEmpty() ? GONE : VISIBLE);
    }

    public void setOnAdClickListner(OnAdClickListner listner) {
        onAdClickListner = listner;
    }

    private void report(View v, String source) {
        if (onAdClickListner != null) {
            onAdClickListner.onAdClick(v, source);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
