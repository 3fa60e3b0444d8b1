/*
 * Shows the comments on one media item as RecyclerView rows, filling each row from a
 * MediaCommentModel and loading the avatar with Picasso. A caret on a row opens a popup menu with
 * a delete entry, and the delete entry asks for confirmation. On confirmation, and only while
 * AppConfig.netStat is true, the delete runs half a second later. It calls
 * Functions.deleteMediaComment with the parent media list, its MediaAdapter and this adapter's
 * position in that list, then drops the comment from the shared list and redraws the rows.
 */
package com.zaltevik.adarshmitr.Adapters;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Models.MediaCommentModel;
import com.zaltevik.adarshmitr.Models.MediaModel;
import com.zaltevik.adarshmitr.R;
import com.zaltevik.adarshmitr.library.Functions;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MediaCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied, so removing a comment here also changes the caller's list,
     * and the count and rows always follow that list.
     */
    private List<MediaCommentModel> commentModelList;
    /**
     * These three fields are not read when building rows; they are passed unchanged to
     * Functions.deleteMediaComment so it can act on the parent media list and its adapter.
     */
    private List<MediaModel> mMediaModelList;
    private MediaAdapter mMediaAdapter;
    private int mAdapterPosition;

    public MediaCommentAdapter(Context context, List<MediaCommentModel> items, List<MediaModel> modelList, MediaAdapter mediaAdapter, int adapterPosition){
        this.mContext=context;
        this.commentModelList =items;
        mMediaModelList = modelList;
        mMediaAdapter = mediaAdapter;
        mAdapterPosition = adapterPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // Non-null entries get type 1 and null entries type 0; onCreateViewHolder inflates the
        // same comment row for either type.
        return commentModelList.get(position) != null ?1:0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent with attach set to false lets the row take the parent's
        // layout params while RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_comment_row, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {

            MediaCommentModel model = commentModelList.get(position);
            final MyViewHolder mVH = (MyViewHolder) holder;

            mVH.tvUser.setText(model.getUsername());
            mVH.tvDate.setText(model.getDate());
            mVH.tvTime.setText(model.getTime());
            // The comment text is parsed as HTML, so markup in it is rendered instead of shown as
            // tags.
            mVH.tvComment.setText(Html.fromHtml(model.getComment()));

            // AppConfig.UID is a string that is parsed on every bind; with UID "42", the caret
            // shows for a comment whose uid or getmAuthor is 42. A non-numeric UID throws
            // NumberFormatException here.
            if (model.getUid() == Integer.parseInt(AppConfig.UID)){
                mVH.ivCaret.setVisibility(View.VISIBLE);
            } else if (model.getmAuthor() == Integer.parseInt(AppConfig.UID)){
                mVH.ivCaret.setVisibility(View.VISIBLE);
            } else {
                // GONE must be set explicitly because holders are recycled, so a row could
                // otherwise keep the caret from an earlier comment.
                mVH.ivCaret.setVisibility(View.GONE);
            }

            // Picasso loads the avatar URL asynchronously into the row's image view.
            Picasso.get().load(model.getAvatar()).into(mVH.ivUser);
        }
    }

    @Override
    public int getItemCount() {
        return commentModelList.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivUser, ivCaret;
        private TextView tvUser, tvComment, tvDate, tvTime;

        private MyViewHolder(View itemView) {
            super(itemView);

            ivUser = itemView.findViewById(R.id.ivUser);
            tvUser = itemView.findViewById(R.id.tvUser);
            tvComment = itemView.findViewById(R.id.tvComment);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTime = itemView.findViewById(R.id.tvTime);
            ivCaret = itemView.findViewById(R.id.ivCaret);
            // Only the caret is clickable; tapping the rest of the row does nothing.
            ivCaret.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Read when the caret is tapped, so the popup acts on the comment at that moment;
            // -1 means the row is being removed or rebound, so there is no comment to act on.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            final MediaCommentModel data = commentModelList.get(getAdapterPosition());
            if (view.getId()== ivCaret.getId()){
                PopupMenu popup = new PopupMenu(mContext, ivCaret);
                popup.inflate(R.menu.pop_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.mdt_delete:

                                // The comment itself is handed on, so the one deleted on the
                                // server is the one removed here, whatever the list did meanwhile.
                                deleteComment(mContext, data.getCid(), data);
                                break;

                        }
                        // Returning false reports the menu click as not consumed; the delete has
                        // already been started by then.
                        return false;
                    }
                });
                popup.show();
            }
        }
    }

    /**
     * The cid and the comment object are both passed in: the cid goes to the server call and the
     * object is used for the local removal.
     */
    private void deleteComment(final Context mContext, final int cid, final MediaCommentModel comment) {
        new AlertDialog.Builder(mContext)
                .setTitle("Delete Comment")
                .setMessage("Are you sure you want to delete this comment?")
                .setPositiveButton(R.string.cnf_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // While netStat is false, confirming does nothing: no request is sent and
                        // no row is removed.
                        if(AppConfig.netStat)
                        {
                            // The Runnable runs on the thread that created the Handler, here the
                            // main thread of the dialog click, 500 ms after the confirmation.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Functions.deleteMediaComment(cid, mContext, mMediaModelList, mMediaAdapter, mAdapterPosition);
                                    // remove(Object) leaves the list unchanged if the comment is
                                    // already gone, and notifyDataSetChanged rebinds every row
                                    // because no index is known.
                                    commentModelList.remove(comment);
                                    notifyDataSetChanged();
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
