package com.zaltevik.adarshmitr;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Shows a card's picture full screen with its title. The picture grows out of the thumbnail's
 * place on screen (extras left, top, width, height, taken in the given orientation) and shrinks
 * back into it on Back.
 */
public class PictureDetailActivity extends AppCompatActivity {

    private static final int DURATION = 300;

    private FrameLayout flPicture;
    private ImageView ivPicture;
    private TextView tvTitle;
    private ColorDrawable background;
    private int thumbLeft, thumbTop, thumbWidth, thumbHeight, orientation;
    private boolean closing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_detail);

        flPicture = findViewById(R.id.flPicture);
        ivPicture = findViewById(R.id.ivPicture);
        tvTitle = findViewById(R.id.tvTitle);

        background = new ColorDrawable(Color.BLACK);
        flPicture.setBackground(background);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            bundle = new Bundle();
        orientation = bundle.getInt("orientation", getResources().getConfiguration().orientation);
        thumbLeft = bundle.getInt("left");
        thumbTop = bundle.getInt("top");
        thumbWidth = bundle.getInt("width");
        thumbHeight = bundle.getInt("height");
        String title = bundle.getString("title");
        String image = bundle.getString("image");

        if (title != null && title.length() > 0) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (image != null && image.length() > 0)
            Picasso.get().load(image).placeholder(R.drawable.logo).into(ivPicture);

        // Zoom in only on first start; after a rotation the picture is simply shown.
        if (savedInstanceState == null && hasThumbBounds()) {
            ivPicture.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ivPicture.getViewTreeObserver().removeOnPreDrawListener(this);
                    zoomIn();
                    return true;
                }
            });
        }

        flPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private boolean hasThumbBounds() {
        return thumbWidth > 0 && thumbHeight > 0;
    }

    /**
     * Puts the picture over the thumbnail's bounds, then lets it grow to full size while the
     * black background and the title fade in.
     */
    private void zoomIn() {
        if (ivPicture.getWidth() == 0 || ivPicture.getHeight() == 0)
            return;
        int[] location = new int[2];
        ivPicture.getLocationOnScreen(location);
        ivPicture.setPivotX(0);
        ivPicture.setPivotY(0);
        ivPicture.setScaleX((float) thumbWidth / ivPicture.getWidth());
        ivPicture.setScaleY((float) thumbHeight / ivPicture.getHeight());
        ivPicture.setTranslationX(thumbLeft - location[0]);
        ivPicture.setTranslationY(thumbTop - location[1]);
        ivPicture.animate().setDuration(DURATION).scaleX(1).scaleY(1).translationX(0).translationY(0)
                .setInterpolator(new DecelerateInterpolator());

        background.setAlpha(0);
        ObjectAnimator.ofInt(background, "alpha", 0, 255).setDuration(DURATION).start();
        tvTitle.setAlpha(0);
        tvTitle.animate().setDuration(DURATION).alpha(1);
    }

    @Override
    public void onBackPressed() {
        if (closing)
            return;
        closing = true;
        // The thumbnail's bounds only hold in the orientation they were taken in.
        if (!hasThumbBounds() || ivPicture.getWidth() == 0 || orientation != getResources().getConfiguration().orientation) {
            finishQuietly();
            return;
        }
        int[] location = new int[2];
        ivPicture.getLocationOnScreen(location);
        int baseLeft = location[0] - (int) ivPicture.getTranslationX();
        int baseTop = location[1] - (int) ivPicture.getTranslationY();
        ivPicture.setPivotX(0);
        ivPicture.setPivotY(0);
        tvTitle.animate().setDuration(DURATION).alpha(0);
        ObjectAnimator.ofInt(background, "alpha", 255, 0).setDuration(DURATION).start();
        ivPicture.animate().setDuration(DURATION)
                .scaleX((float) thumbWidth / ivPicture.getWidth())
                .scaleY((float) thumbHeight / ivPicture.getHeight())
                .translationX(thumbLeft - baseLeft)
                .translationY(thumbTop - baseTop)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finishQuietly();
                    }
                });
    }

    private void finishQuietly() {
        finish();
        overridePendingTransition(0, 0);
    }
}
