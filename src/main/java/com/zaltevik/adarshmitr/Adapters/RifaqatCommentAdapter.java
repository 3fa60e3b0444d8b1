/*
 * Shows a post's comments as chat-style rows: the signed-in user's comments use a right-hand
 * layout, and all other types use the left one. Binding fills name, relative time, HTML-rendered
 * text and avatar, and shows a more icon to the commenter or to the post's author. Deleting goes
 * through a popup menu and a confirmation. Only while AppConfig.netStat is true, a 500 ms delayed
 * call to Functions.deleteRifaqatComment follows, and then the comment is removed from the shared
 * list. When that empties the list on API 21 or later, the caller's bottom layout loses its
 * elevation.
 */
package com.zaltevik.adarshmitr.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Models.RifaqatCommentModel;
import com.zaltevik.adarshmitr.R;
import com.zaltevik.adarshmitr.library.Functions;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RifaqatCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_ITEM_LEFT = 1;
    private final int VIEW_ITEM_RIGHT = 2;
    private final int VIEW_PROG = 0;
    private List<RifaqatCommentModel> commentList;
    private Context mContext;
    /**
     * Owned by the caller; this adapter only sets its elevation to zero when the last comment is
     * deleted.
     */
    private final LinearLayout mllBottonLayout;

    public RifaqatCommentAdapter(Context context, List<RifaqatCommentModel> items, LinearLayout llBottonLayout){
        this.mContext=context;
        this.commentList =items;
        this.mllBottonLayout=llBottonLayout;
    }

    @Override
    public int getItemViewType(int position) {

        if( commentList.get(position) != null ) {
            // UID is parsed on every call; with UID "42", a comment whose uid is 42 gets
            // VIEW_ITEM_RIGHT and any other uid gets VIEW_ITEM_LEFT.
            if ( commentList.get(position).getUid() == Integer.parseInt(AppConfig.UID) ){
                return VIEW_ITEM_RIGHT;
            }else {
                return VIEW_ITEM_LEFT;
            }
        }else {
            return VIEW_PROG;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_ITEM_LEFT) {
            View v = inflater
                    .inflate(R.layout.rifaqat_comment_row_left, parent, false);
            vh = new MyViewHolder(v);
        } else if(viewType == VIEW_ITEM_RIGHT){
            View v = inflater
                    .inflate(R.layout.rifaqat_comment_row_right, parent, false);
            vh = new MyViewHolder(v);
        } else {
            // Types other than left and right, including VIEW_PROG, fall back to the left layout
            // and the same holder class.
            View v = inflater
                    .inflate(R.layout.rifaqat_comment_row_left, parent, false);
            vh = new MyViewHolder(v);
        }

        return vh;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof  MyViewHolder) {
            RifaqatCommentModel model = commentList.get(position);
            final MyViewHolder mVH = (MyViewHolder) holder;

            mVH.tv_username.setText(model.getUsername());
            // The time shown is the model's ready-made relative string, not one computed here.
            mVH.tv_time.setText(model.getTimeago());
            // HTML in the comment is rendered, so tags appear as formatting.
            mVH.tv_comment.setText(Html.fromHtml(model.getComment()));

            // The icon shows when the user wrote the comment or matches getmAuthor; otherwise it
            // is set to GONE so recycled rows don't keep it.
            if (model.getUid() == Integer.parseInt(AppConfig.UID)){
                mVH.ivMore.setVisibility(View.VISIBLE);
            } else if (model.getmAuthor() == Integer.parseInt(AppConfig.UID)){
                mVH.ivMore.setVisibility(View.VISIBLE);
            } else {
                mVH.ivMore.setVisibility(View.GONE);
            }

            Picasso.get().load(model.getAvatar()).into(mVH.iv_user);
        }
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView tv_username, tv_comment, tv_time;
        private ImageView iv_user, ivMore;

        public MyViewHolder(View v) {
            super(v);

            tv_username=v.findViewById(R.id.tv_username);
            tv_comment=v.findViewById(R.id.tv_comment);
            tv_time=v.findViewById(R.id.tv_time);
            iv_user=v.findViewById(R.id.iv_user);
            ivMore = v.findViewById(R.id.ivMore);

            // Only the more icon responds to taps.
            ivMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Read on tap; -1 means the row is being removed or rebound, so there is nothing to act on.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            final RifaqatCommentModel data = commentList.get(getAdapterPosition());

            if (view.getId() == ivMore.getId()) {
                PopupMenu popup = new PopupMenu(mContext, ivMore);
                popup.inflate(R.menu.pop_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.mdt_delete:
                                // The comment object is passed along so the local removal targets
                                // this comment and not whatever row later sits at this index.
                                deleteComment(mContext, data.getCid(), data);
                                break;
                        }
                        return false;
                    }
                });

                popup.show();
            }
        }
    }

    /**
     * The cid identifies the comment on the server, and the object is used to remove it from the
     * list.
     */
    private void deleteComment(final Context mContext, final int cid, final RifaqatCommentModel comment) {
        new AlertDialog.Builder(mContext)
                .setTitle("Delete Comment")
                .setMessage("Are you sure you want to delete this comment?")
                .setPositiveButton(R.string.cnf_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // While netStat is false, confirming neither sends the request nor removes
                        // the row.
                        if(AppConfig.netStat)
                        {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Functions.deleteRifaqatComment(cid, mContext);
                                    // remove(Object) changes nothing if the comment is already
                                    // gone; notifyDataSetChanged rebinds all rows because no index
                                    // is tracked.
                                    commentList.remove(comment);
                                    notifyDataSetChanged();

                                    // setElevation exists only from API 21, so older devices skip
                                    // this; a zero elevation removes the bottom layout's shadow
                                    // once no comments remain.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && commentList.size() == 0){
                                        mllBottonLayout.setElevation(0);
                                    }
                                }
                            }, 500);
                        }
                    }
                })
                .setNegativeButton(R.string.cnf_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .show();
    }
}
