// Stand-in for the Rich Link Preview library (io.github.ponnamkarthik.richlinkpreview), written from the app's calls.
package io.github.ponnamkarthik.richlinkpreview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * A card (built in code) showing a link preview: the image (Picasso) above the title, the
 * description and the link's host. setLink fetches the page through {@link RichPreview};
 * setLinkFromMeta shows given data. A tap goes to the RichLinkListener, and opens the url in a
 * browser unless setDefaultClickListener(false).
 */
public class RichLinkViewTwitter extends LinearLayout {
    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView urlView;

    private MetaData meta = new MetaData();
    private String mainUrl;
    private boolean isDefaultClick = true;
    private RichLinkListener richLinkListener;

    public RichLinkViewTwitter(Context context) {
        super(context);
        build();
    }

    public RichLinkViewTwitter(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    public RichLinkViewTwitter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void build() {
        setOrientation(VERTICAL);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.WHITE);
        frame.setStroke(dp(1), Color.rgb(0xCF, 0xD9, 0xDE));
        frame.setCornerRadius(dp(8));
        setBackground(frame);
        setClickable(true);

        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(GONE);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(150)));

        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(VERTICAL);
        texts.setPadding(dp(10), dp(8), dp(10), dp(8));
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = text(Color.rgb(0x14, 0x17, 0x1A), 15, 2);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        descriptionView = text(Color.rgb(0x65, 0x77, 0x86), 13, 3);
        urlView = text(Color.rgb(0x65, 0x77, 0x86), 12, 1);
        texts.addView(titleView);
        texts.addView(descriptionView);
        texts.addView(urlView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (richLinkListener != null) {
                    richLinkListener.onClicked(view, meta);
                }
                if (isDefaultClick) {
                    openUrl();
                }
            }
        });
    }

    private TextView text(int color, int sp, int maxLines) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setMaxLines(maxLines);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setVisibility(GONE);
        return tv;
    }

    private void openUrl() {
        String url = !isEmpty(meta.getUrl()) ? meta.getUrl() : mainUrl;
        if (isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no browser on the device
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private void initView() {
        if (isEmpty(meta.getImageurl())) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            Picasso.get().load(meta.getImageurl()).into(imageView);
        }
        show(titleView, meta.getTitle());
        show(descriptionView, meta.getDescription());
        String url = !isEmpty(meta.getUrl()) ? meta.getUrl() : mainUrl;
        String host = url == null ? null : Uri.parse(url).getHost();
        show(urlView, host != null ? host : url);
    }

    private static void show(TextView view, String text) {
        if (isEmpty(text)) {
            view.setText("");
            view.setVisibility(GONE);
        } else {
            view.setText(text);
            view.setVisibility(VISIBLE);
        }
    }

    public void setLink(final String url, final ViewListener viewListener) {
        mainUrl = url;
        meta = new MetaData();
        initView();
        new RichPreview(new ResponseListener() {
            @Override
            public void onData(MetaData metaData) {
                if (!TextUtils.equals(url, mainUrl)) {
                    return; // the view was given another link meanwhile
                }
                meta = metaData;
                initView();
                if (viewListener != null) {
                    viewListener.onSuccess(true);
                }
            }

            @Override
            public void onError(Exception e) {
                if (viewListener != null) {
                    viewListener.onError(e);
                }
            }
        }).getPreview(url);
    }

    public void setLinkFromMeta(MetaData metaData) {
        meta = metaData != null ? metaData : new MetaData();
        mainUrl = meta.getUrl();
        initView();
    }

    public MetaData getMetaData() {
        return meta;
    }

    public void setDefaultClickListener(boolean isDefault) {
        isDefaultClick = isDefault;
    }

    public void setClickListener(RichLinkListener richLinkListener) {
        this.richLinkListener = richLinkListener;
    }
}
