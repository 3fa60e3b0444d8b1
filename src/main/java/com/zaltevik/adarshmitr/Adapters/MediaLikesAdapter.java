/*
 * Lists the users who liked a media item, binding each MediaLikeModel's username to a text view
 * and its avatar URL to an image view through Picasso.
 */
package com.zaltevik.adarshmitr.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Models.MediaLikeModel;
import com.zaltevik.adarshmitr.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MediaLikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, so getItemCount and binding read the caller's list live; after changing
     * it, the caller must notify this adapter.
     */
    private List<MediaLikeModel> likeModelList;

    public MediaLikesAdapter(Context context, List<MediaLikeModel> items){
        this.mContext=context;
        this.likeModelList =items;
    }

    @Override
    public int getItemViewType(int position) {
        // Nulls get type 0 and other entries type 1, but one row layout is inflated for both.
        return likeModelList.get(position) != null ?1:0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Attach is false so RecyclerView, not the inflater, adds the row to the parent.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_like_row, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {

            MediaLikeModel model = likeModelList.get(position);
            final MyViewHolder mVH = (MyViewHolder) holder;

            mVH.tvUser.setText(model.getUsername());
            // The avatar loads asynchronously, so a fast-recycled row can show the old image
            // briefly until Picasso replaces it.
            Picasso.get().load(model.getAvatar()).into(mVH.ivUser);
        }
    }

    @Override
    public int getItemCount() {
        return likeModelList.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivUser;
        private TextView tvUser;

        private MyViewHolder(View itemView) {
            super(itemView);

            ivUser = itemView.findViewById(R.id.ivUser);
            tvUser = itemView.findViewById(R.id.tvUser);
        }

        @Override
        public void onClick(View view) {

        }
    }

}
