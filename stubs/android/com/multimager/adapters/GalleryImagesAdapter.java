// Stand-in for the multimager image picker library (com.multimager), written from the app's calls.
package com.multimager.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.multimager.utils.Image;
import com.multimager.utils.Params;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows picked images in a grid of the given column count; with Params caption 1 each image has a
 * caption field (id android.R.id.edit) under it, whose text is kept in the captions map under
 * String.valueOf(image._id) (every image starts with "" unless the map already holds a caption for it).
 */
public class GalleryImagesAdapter extends RecyclerView.Adapter<GalleryImagesAdapter.ImageHolder> {
    private final Context context;
    private final ArrayList<Image> images;
    private final int columns;
    private final Params params;
    private final HashMap<String, String> captions;

    public GalleryImagesAdapter(Context context, ArrayList<Image> images, int columns, Params params,
                                HashMap<String, String> captions) {
        this.context = context;
        this.images = images != null ? images : new ArrayList<Image>();
        this.columns = Math.max(1, columns);
        this.params = params != null ? params : new Params();
        this.captions = captions != null ? captions : new HashMap<String, String>();
        for (Image image : this.images) {
            String key = String.valueOf(image._id);
            if (!this.captions.containsKey(key)) {
                this.captions.put(key, "");
            }
        }
    }

    public HashMap<String, String> getCaptions() {
        return captions;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = parent.getWidth() > 0 ? parent.getWidth() : metrics.widthPixels;
        int side = Math.max(dp(48), width / columns - dp(8));

        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setPadding(dp(4), dp(4), dp(4), dp(4));
        cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        cell.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, side));

        EditText caption = new EditText(context);
        caption.setId(android.R.id.edit);
        caption.setHint("Caption");
        caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        caption.setVisibility(params.getCaption() == 1 ? View.VISIBLE : View.GONE);
        cell.addView(caption, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ImageHolder(cell, imageView, caption, side);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        Image image = images.get(position);
        holder.key = null;
        holder.caption.setText(captions.get(String.valueOf(image._id)));
        holder.key = String.valueOf(image._id);
        if (image.imagePath != null && !image.imagePath.isEmpty()) {
            Picasso.get().load(new File(image.imagePath)).resize(holder.side, holder.side).centerCrop()
                    .into(holder.imageView);
        } else {
            holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final EditText caption;
        final int side;
        String key;

        ImageHolder(LinearLayout cell, ImageView imageView, EditText caption, int side) {
            super(cell);
            this.imageView = imageView;
            this.caption = caption;
            this.side = side;
            caption.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (key != null) {
                        captions.put(key, s.toString());
                    }
                }
            });
        }
    }
}
