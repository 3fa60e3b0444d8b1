package com.zaltevik.adarshmitr.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zaltevik.adarshmitr.Models.YouTubeModel;
import com.zaltevik.adarshmitr.R;

import java.util.List;

/**
 * The YouTube channel library: one row per video with its thumbnail, title and description. A tap on a
 * row hands the entry to the listener.
 */
public class YouTubeAdapter extends RecyclerView.Adapter<YouTubeAdapter.MyViewHolder> {

    private Context mContext;
    private List<YouTubeModel> youTubeModels;
    private onClickListener listener;

    public interface onClickListener {
        void onClick(View v, YouTubeModel youTubeModel);
    }

    public YouTubeAdapter(Context context, List<YouTubeModel> youTubeModels, onClickListener listener) {
        this.mContext = context;
        this.youTubeModels = youTubeModels;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.youtube_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        YouTubeModel model = youTubeModels.get(position);

        holder.tvYtTitle.setText(model.getTitle());
        holder.tvYtDesc.setText(model.getDescription());
        if (model.getThumbnail() != null && !model.getThumbnail().equals(""))
            Picasso.get().load(model.getThumbnail()).placeholder(R.drawable.logo).into(holder.ivYtThumb);
        else
            holder.ivYtThumb.setImageResource(R.drawable.logo);
    }

    @Override
    public int getItemCount() {
        return youTubeModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivYtThumb;
        private TextView tvYtTitle, tvYtDesc;

        private MyViewHolder(View itemView) {
            super(itemView);

            ivYtThumb = itemView.findViewById(R.id.ivYtThumb);
            tvYtTitle = itemView.findViewById(R.id.tvYtTitle);
            tvYtDesc = itemView.findViewById(R.id.tvYtDesc);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION)
                listener.onClick(view, youTubeModels.get(position));
        }
    }
}
