/*
 * Shows a feed of Rifaqat posts in which a null entry is drawn as an indeterminate progress row
 * and every other entry as a post card. Binding fills the card and toggles its parts: the more
 * icon shows only for the user's own posts, the comments tray only for a positive count, a logo
 * when there is no image, and a status strip for statuses 0 and 2. Tapping the card opens
 * RifaqatViewActivity with the post's fields as extras, and the flag field blocks repeat taps. The
 * info icon shows the post message. The more menu deletes the post through Functions.deleteRifaqat
 * and drops the row only when the listener reports success.
 */
package com.zaltevik.adarshmitr.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Models.RifaqatModel;
import com.zaltevik.adarshmitr.R;
import com.zaltevik.adarshmitr.RifaqatViewActivity;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.listner.OnDeleteListner;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RifaqatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes returned by getItemViewType and checked in onCreateViewHolder; VIEW_PROG marks a
     * null placeholder entry.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private List<RifaqatModel> rifaqatList;
    private Context mContext;

    public RifaqatAdapter(Context context, List<RifaqatModel> items){
        this.mContext=context;
        this.rifaqatList =items;
    }

    @Override
    public int getItemViewType(int position) {
        return rifaqatList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // VIEW_PROG, and any other type, gets the progress bar layout and its ProgressViewHolder.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rifaqat_layout, parent, false);
            vh = new MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {

            RifaqatModel model = rifaqatList.get(position);
            final MyViewHolder mVH = (MyViewHolder) holder;

            mVH.tvRF_Category.setText(model.getCategory());
            mVH.tvRF_Title.setText(model.getTitle());
            mVH.tvRF_DateTime.setText(model.getDatetime());
            mVH.tvRF_User.setText(model.getPostBy());

            // The post's uid is compared to AppConfig.UID as strings, so "42" only matches "42"
            // exactly; any mismatch hides the more icon.
            if(AppConfig.UID.equals(model.getUid())){
                mVH.ivMore.setVisibility(View.VISIBLE);
            } else {
                mVH.ivMore.setVisibility(View.GONE);
            }

            // A count of 3 shows "3 Comments"; zero or a negative count hides the whole tray.
            if(model.getCommentCount()>0){
                mVH.commentTray.setVisibility(View.VISIBLE);
                mVH.tvRF_Comments.setText(String.valueOf(model.getCommentCount()) + " Comments");
            } else {
                mVH.commentTray.setVisibility(View.GONE);
            }

            // Both branches set scale type and padding because holders are recycled. With an image
            // it is cropped with no padding and the logo as placeholder; without one the logo is
            // centered inside 10 px padding.
            if(!model.getImage().equals("")) {
                mVH.ivRF_MainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mVH.ivRF_MainImage.setPadding(0, 0, 0, 0);
                Picasso.get().load(model.getImage()).placeholder(R.drawable.logo).into(mVH.ivRF_MainImage);
            } else {
                mVH.ivRF_MainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mVH.ivRF_MainImage.setPadding(10,10,10,10);
                mVH.ivRF_MainImage.setImageResource(R.drawable.logo);
            }

            mVH.tvPostMsg.setText(model.getPostMessage());

            // Statuses 0 and 2 show the status strip and 1 hides it; any other value leaves the
            // strip as the recycled view last had it.
            if (model.getPostStatus() == 0 || model.getPostStatus()==2) {
                mVH.llPostStatus.setVisibility(View.VISIBLE);
            } else if (model.getPostStatus() == 1) {
                mVH.llPostStatus.setVisibility(View.GONE);
            }

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return rifaqatList.size();
    }

    /**
     * Holder for the loading row; binding only sets its bar to indeterminate.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Holds one post card; its three clickable views all route to the single onClick below.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final LinearLayout llRF_Card;
        private ImageView ivRF_MainImage, ivPostMsgInfo, ivMore;
        private final LinearLayout commentTray, llPostStatus;
        private TextView tvRF_Category, tvRF_Title, tvRF_DateTime, tvRF_User, tvRF_Comments, tvPostMsg;

        public MyViewHolder(View v) {
            super(v);

            llRF_Card = v.findViewById(R.id.rfCard);

            tvRF_Category = v.findViewById(R.id.tvRF_Category);
            tvRF_Title = v.findViewById(R.id.tvRF_Title);
            tvRF_DateTime = v.findViewById(R.id.tvRF_DateTime);
            tvRF_User = v.findViewById(R.id.tvRF_User);
            tvRF_Comments = v.findViewById(R.id.tvRF_Comments);
            tvPostMsg = v.findViewById(R.id.tvPostMsg);

            commentTray = v.findViewById(R.id.commentTray);
            llPostStatus = v.findViewById(R.id.llPostStatus);

            ivRF_MainImage = v.findViewById(R.id.ivRF_MainImage);
            ivPostMsgInfo = v.findViewById(R.id.ivPostMsgInfo);
            ivMore = v.findViewById(R.id.ivMore);

            // Card, info icon and more icon share this holder as listener, and onClick tells them
            // apart by view id.
            llRF_Card.setOnClickListener(this);
            ivPostMsgInfo.setOnClickListener(this);
            ivMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // NO_POSITION means the row is being removed or rebound, so the tap is ignored instead
            // of reading a wrong index.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                final RifaqatModel data = rifaqatList.get(getAdapterPosition());


                if (view.getId() == llRF_Card.getId()) {

                    // The post id and display fields travel as string-keyed extras, so the detail
                    // screen gets them from the intent.
                    Intent intent = new Intent(mContext, RifaqatViewActivity.class);
                    intent.putExtra("rfID", data.getPostid());
                    intent.putExtra("ivRF_MainImage", data.getImage());
                    intent.putExtra("tvRF_Category", data.getCategory());
                    intent.putExtra("tvRF_Title", data.getTitle());
                    intent.putExtra("tvRF_DateTime", data.getDatetime());
                    intent.putExtra("tvRF_PostBy", data.getPostBy());
                    intent.putExtra("tvRF_Body", data.getBody());

                    // ignore repeated taps until the delay below has passed
                    if(flag){
                        flag = false;
                        mContext.startActivity(intent);
                        ((Activity)mContext).overridePendingTransition(0,0);
                        // The flag is one field for the whole adapter, so after a tap on any card,
                        // every card ignores taps until 1500 ms have passed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag=true;
                            }
                        }, 1500);
                    }

                } else if (view.getId() == ivPostMsgInfo.getId()) {

                    // Shows the post's status message; the OK button only closes the dialog.
                    new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.post_status))
                            .setMessage(data.getPostMessage())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

                } else if (view.getId() == ivMore.getId()) {
                    PopupMenu popup = new PopupMenu(mContext, ivMore);
                    popup.inflate(R.menu.pop_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.mdt_delete:

                                    // The index is taken when delete is chosen and is used later,
                                    // after the server replies, to remove the row.
                                    final int adPost = getAdapterPosition();
                                    new AlertDialog.Builder(mContext)
                                            .setTitle(mContext.getString(R.string.delete))
                                            .setMessage(mContext.getString(R.string.once_deleted))
                                            .setPositiveButton(mContext.getString((android.R.string.yes)), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The row is removed only when the listener reports
                                                    // true; on false the list and screen stay as they
                                                    // are.
                                                    Functions.deleteRifaqat(data.getPostid(), mContext, new OnDeleteListner() {
                                                        @Override
                                                        public void onResponse(boolean response) {
                                                            if (response) {
                                                                rifaqatList.remove(adPost);
                                                                notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                                }
                                            })
                                            .setNegativeButton(mContext.getString((android.R.string.no)), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .show();

                                    break;

                            }
                            // Returning false marks the menu click as not consumed; the dialog is
                            // already showing.
                            return false;
                        }
                    });
                    popup.show();
                }
            }
        }
    }

    /**
     * Starts true so the first card tap opens the detail screen; it is cleared on a tap and set
     * back by the delayed Runnable.
     */
    private boolean flag = true;
}
