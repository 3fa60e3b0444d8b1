/*
 * Feeds a RecyclerView of posts from a list, where a null entry stands for a loading row and any
 * other entry is drawn as a post card. onBindViewHolder fills each card from its PostModel and
 * sets every conditional view's visibility in both branches, because holders are reused across
 * positions. MyViewHolder routes taps on the card's parts: the caret opens the shared bottom
 * sheet, the like toggle calls Functions.setLike, the card and comment button open the detail
 * screen for a result, the share button builds a text or image share, and the picture and username
 * open their own screens. The list is read by position on each call.
 */
package com.zaltevik.adarshmitr.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Models.PostModel;
import com.zaltevik.adarshmitr.PictureDetailActivity;
import com.zaltevik.adarshmitr.PostDetailActivity;
import com.zaltevik.adarshmitr.R;
import com.zaltevik.adarshmitr.UserProfile;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.listner.BottomSheetDialogListner;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType: 1 for a post card, 0 for a loading row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context mContext;
    // The items to display in your RecyclerView
    private List<PostModel> dataList;
    /**
     * Share text parts kept on the adapter rather than in the click handler, so each share resets
     * them before filling them.
     */
    private String title = "", sub = "", date = "";
    private BottomSheetDialogListner bottomSheetDialogListner;
    /**
     * One dialog serves every row; a caret tap fills it for the tapped post just before showing
     * it.
     */
    private BottomSheetDialog bottomSheetDialog;

    /**
     * The list is kept by reference, so entries the caller adds, removes or replaces are shown
     * once the adapter is notified.
     */
    public DataAdapter(Context context, List<PostModel> DataModelList, BottomSheetDialog bottomSheetDialog) {
        this.mContext = context;
        this.dataList = DataModelList;
        this.bottomSheetDialog = bottomSheetDialog;
    }

    public void setBottomSheetListner(BottomSheetDialogListner listner) {
        bottomSheetDialogListner = listner;
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row; for example a list of [post, post, null] draws two
        // cards and then a progress row.
        return dataList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Inflates card_layout for posts and progressbar_item for loading rows, each wrapped in
        // its matching holder type.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);
            vh = new DataAdapter.MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            vh = new DataAdapter.ProgressViewHolder(v);
        }
        return vh;
    }


    /**
     * Holds one card's views and acts as the single click listener for the username, like,
     * comment, share, picture, caret and whole card, telling them apart by view id.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_username, tvLatestUpdate, tv_timeago;
        private TextView tv_state, tv_city;
        private TextView tv_date, tvNew;
        private TextView tv_title, tv_message, tvLikeCount, tvCommentCount, tvLikeCountHolder, tvCommentCountHolder;
        private ImageView imageView, ivUPic, ivCaret, imageViewPlaceHolder;
        private ProgressBar progressBar;
        private LinearLayout llLatestUpdate;
        private final FrameLayout FL1;
        private ToggleButton Like;
        private Button Comment, Share;
        private CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            tvNew = itemView.findViewById(R.id.tvNew);
            FL1 = itemView.findViewById(R.id.Fl1);
            llLatestUpdate = itemView.findViewById(R.id.llLatestUpdate);
            tv_username = itemView.findViewById(R.id.tv_username);
            tvLatestUpdate = itemView.findViewById(R.id.tvLatestUpdate);
            tv_timeago = itemView.findViewById(R.id.tv_timeago);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_city = itemView.findViewById(R.id.tv_city);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_message = itemView.findViewById(R.id.tv_message);
            tvLikeCount = itemView.findViewById(R.id.tvLikeCounts);
            tvLikeCount = itemView.findViewById(R.id.tvLikeCounts);
            tvCommentCount = itemView.findViewById(R.id.tvCommentCounts);
            tvLikeCountHolder = itemView.findViewById(R.id.tvLikeCountsHolder);
            tvCommentCountHolder = itemView.findViewById(R.id.tvCommentCountsHolder);
            imageView = itemView.findViewById(R.id.imageView);
            imageViewPlaceHolder = itemView.findViewById(R.id.imageViewPlaceHolder);
            ivUPic = itemView.findViewById(R.id.ivUPic);
            ivCaret = itemView.findViewById(R.id.ivCaret);
            progressBar = itemView.findViewById(R.id.progressBar);
            Like = itemView.findViewById(R.id.button);
            Comment = itemView.findViewById(R.id.button2);
            Share = itemView.findViewById(R.id.button3);
            tv_username.setOnClickListener(this);
            Like.setOnClickListener(this);
            Comment.setOnClickListener(this);
            Share.setOnClickListener(this);
            imageView.setOnClickListener(this);
            ivCaret.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A holder whose item was removed or not yet laid out reports NO_POSITION, and
            // indexing the list with it would fail, so the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            final PostModel data = dataList.get(getAdapterPosition());
            if (view.getId() == ivCaret.getId()) {
                // The caret is visible only on the user's own posts. The position and post id go
                // into static AppConfig fields, and the message is set as the tag of the sheet's
                // update view, where code acting on the sheet can read them.
                AppConfig.aPos = getAdapterPosition();
                AppConfig.aPID = dataList.get(getAdapterPosition()).getPostid();
                bottomSheetDialog.findViewById(R.id.bottom_sheet_update).setTag(data.getMessage());
                bottomSheetDialog.show();
            } else if (view.getId() == Like.getId()) {
                // CompoundButton flips its checked state before calling click listeners, so islike
                // holds the state from before the tap. Online it is sent as the state parameter;
                // offline it is written back, which undoes the tap.
                final boolean islike = !Like.isChecked();
                if (AppConfig.netStat) {
                    HashMap<String, String> para = new HashMap<>();
                    para.put("uid", AppConfig.UID);
                    para.put("pid", String.valueOf(data.getPostid()));
                    para.put("state", String.valueOf(islike));
                    Functions.setLike(para, mContext, new Functions.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            Log.i("Check 4", String.valueOf(Like.isChecked()));
                            // After the like is stored, waits 100 ms and then passes the list,
                            // this adapter, the holder's position at that moment and the post id
                            // to Functions.getPostUpdates.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Functions.getPostUpdates(dataList, DataAdapter.this, getAdapterPosition(), data.getPostid());
                                }
                            }, 100);
                        }
                    });
                } else {
                    Like.setChecked(islike);
                }
            } else if (view.getId() == Comment.getId() || view.getId() == cardView.getId()) {
                // The card and the comment button both open the post detail for a result under
                // AppConfig.RESULT_FOR_POST_DETAIL_ACTIVITY, carrying the row position in
                // adapterPosition.
                PostModel data2 = dataList.get(getAdapterPosition());
                Intent commentintent = new Intent(mContext, PostDetailActivity.class);
                commentintent.putExtra("uid", data2.getUid());
                commentintent.putExtra("postid", data2.getPostid());
                commentintent.putExtra("posttype", data2.getPosttype());
                // The fragment index is added only for types exactly equal to Iyadat or Taziyat;
                // any other type gets no index extra.
                if (data2.getPosttype().equals("Iyadat")) {
                    commentintent.putExtra("index", AppConfig.FragmentType.toInt(AppConfig.FragmentType.IYADAT));
                } else if (data2.getPosttype().equals("Taziyat")) {
                    commentintent.putExtra("index", AppConfig.FragmentType.toInt(AppConfig.FragmentType.TAZIYAT));
                }
                commentintent.putExtra("adapterPosition", getAdapterPosition());
                ((Activity) mContext).startActivityForResult(commentintent, AppConfig.RESULT_FOR_POST_DETAIL_ACTIVITY);
            } else if (view.getId() == Share.getId()) {
                // The bitmap URI is taken from the card's picture view on every share but is
                // attached only in the image case below.
                Uri bmpUri = Functions.getLocalBitmapUri(imageView);
                Intent share = new Intent(Intent.ACTION_SEND);
                String link = "http://posts.example/sharer/share/" + data.getPosttype().toLowerCase() + "/" + data.getPostid();
                // A type without its own lines shares none, not those of the post shared before.
                title = "";
                sub = "";
                date = "";
                if (data.getPosttype().contains("Iyadat")) {
                    title = "*" + mContext.getString(R.string.Iyadat_title) + "*\n";
                    sub = "\n*" + mContext.getString(R.string.Iyadat_from) + "*";
                    date = "Date";
                } else if (data.getPosttype().contains("Taziyat")) {
                    title = "*" + mContext.getString(R.string.Taziyat_title) + "*\n";
                    sub = "\n*" + mContext.getString(R.string.Taziyat_from) + "*";
                    date = "*Expired On*";
                }
                // Example: a Taziyat post gives its bold title, then "[ *Expired On* : " with the
                // post date and " ]", the message, the bold from-line, the from value, "[ city,
                // state ]" and the footer with the link; for a type matching neither name, title,
                // sub and date stay empty.
                share.putExtra(Intent.EXTRA_TEXT, title + "\n[ " + date + " : " + data.getDatepost() + " ]\n" + data.getMessage() + "\n" + sub + "\n" + data.getFrom() + "\n[ " + data.getCity() + ", " + data.getState() + " ]\n\nShared using *Adarsh MITR App*\n" + link);
                // Iyadat posts always share plain text; other types attach the picture as an image
                // stream unless the picture string is empty.
                if (data.getPosttype().contains("Iyadat"))
                    share.setType("text/plain");
                else {
                    if (data.getPicture().equals("")) {
                        share.setType("text/plain");
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        share.setType("image/*");
                    }
                }
                ((Activity) mContext).startActivityForResult(Intent.createChooser(share, "Share " + data.getPosttype()), 4095);
            } else if (view.getId() == imageView.getId()) {
                final Intent intent = new Intent(mContext, PictureDetailActivity.class);
                // The picture's screen position and size are sent to PictureDetailActivity along
                // with the orientation, message and picture address, so it knows where on screen
                // the picture starts.
                int[] screenLocation = new int[2];
                imageView.getLocationOnScreen(screenLocation);
                intent.putExtra("orientation", mContext.getResources().getConfiguration().orientation);
                intent.putExtra("left", screenLocation[0]).
                        putExtra("top", screenLocation[1]).
                        putExtra("width", imageView.getWidth()).
                        putExtra("height", imageView.getHeight()).
                        putExtra("title", data.getMessage()).
                        putExtra("image", data.getPicture());
                // Scene transitions exist from Lollipop on; there the picture view is passed as
                // the shared element under its transition name, while earlier versions get a plain
                // start.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    mContext.startActivity(intent);
                else {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            (Activity) mContext, imageView, imageView.getTransitionName());
                    mContext.startActivity(intent, options.toBundle());
                }
                // The avatar's drawable is compared by its constant state, which drawables of one
                // resource share: once a picture replaced the placeholder, the default transition
                // is suppressed.
                if (ivUPic.getDrawable().getConstantState() != mContext.getResources().getDrawable(R.drawable.user_avatar).getConstantState())
                    ((Activity) mContext).overridePendingTransition(0, 0);
            } else if (view.getId() == tv_username.getId()) {
                // Opens the poster's profile, passing their uid as profileID.
                Intent i = new Intent(mContext, UserProfile.class);
                i.putExtra("profileID", data.getUid());
                mContext.startActivity(i);
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Progress rows carry no data, so only card holders read the list entry.
        if (holder instanceof DataAdapter.MyViewHolder) {
            final PostModel data = dataList.get(position);
            final MyViewHolder myHolder = (MyViewHolder) holder;
            myHolder.tv_username.setText(Html.fromHtml("<b>" + data.getUsername() + " <small><font color=\"#C70A0A\">posted</font> <font color=\"#47a842\">" + data.getPosttype() + "</font></small></b>"));
            myHolder.tv_timeago.setText(data.getTimeago());
            myHolder.tv_state.setText(data.getState());
            myHolder.tv_city.setText(data.getCity());
            myHolder.tv_date.setText(data.getDatepost());
            // The "new" badge shows when Functions.dateDiff of the post date returns 0, 1 or 2,
            // and is hidden for larger or negative values.
            long diff = Functions.dateDiff(data.getDatepost());
            if (diff >= 0 && diff <= 2)
                myHolder.tvNew.setVisibility(View.VISIBLE);
            else
                myHolder.tvNew.setVisibility(View.GONE);
            // Type matching here uses contains, so any type that includes one of these names gets
            // that title.
            if (data.getPosttype().contains("Iyadat")) {
                myHolder.tv_title.setText(Html.fromHtml(mContext.getString(R.string.Iyadat_title)));
            } else if (data.getPosttype().contains("Taziyat")) {
                myHolder.tv_title.setText(Html.fromHtml(mContext.getString(R.string.Taziyat_title)));
            } else if (data.getPosttype().contains("Yadein")) {
                myHolder.tv_title.setText(Html.fromHtml(mContext.getString(R.string.Yadein_title)));
            }
            myHolder.tv_message.setText(data.getMessage());
            // Likes and comments arrive as strings; they are shown as they are, and parsed below
            // to decide visibility, so they must hold integers.
            myHolder.tvLikeCount.setText(data.getLikes());
            myHolder.tvCommentCount.setText(data.getComments());
            // The stored like flag is a string read with Boolean.parseBoolean, so anything other
            // than "true", in any letter case, leaves the toggle unchecked.
            myHolder.Like.setChecked(Boolean.parseBoolean(data.getIslike()));
            // The avatar shows the user_avatar drawable until Picasso finishes loading, and the
            // picture click compares against that drawable.
            Picasso.get().load(data.getAvatar()).placeholder(R.drawable.user_avatar).into(myHolder.ivUPic);
            // The edit caret appears only when the post's uid equals AppConfig.UID parsed as an
            // integer.
            if (data.getUid() == Integer.parseInt(AppConfig.UID))
                myHolder.ivCaret.setVisibility(View.VISIBLE);
            else
                myHolder.ivCaret.setVisibility(View.GONE);
            // Each count and its label are hidden together when the count is zero; for example
            // likes "0" hides both like views, while "3" shows them.
            if (Integer.parseInt(data.getLikes()) > 0) {
                myHolder.tvLikeCount.setVisibility(View.VISIBLE);
                myHolder.tvLikeCountHolder.setVisibility(View.VISIBLE);
            } else {
                myHolder.tvLikeCount.setVisibility(View.GONE);
                myHolder.tvLikeCountHolder.setVisibility(View.GONE);
            }
            if (Integer.parseInt(data.getComments()) > 0) {
                myHolder.tvCommentCount.setVisibility(View.VISIBLE);
                myHolder.tvCommentCountHolder.setVisibility(View.VISIBLE);
            } else {
                myHolder.tvCommentCount.setVisibility(View.GONE);
                myHolder.tvCommentCountHolder.setVisibility(View.GONE);
            }
            myHolder.tvLatestUpdate.setText(data.getLatestUpdate());
            // A null latest update and an empty one both hide the update row.
            if (data.getLatestUpdate() == null || data.getLatestUpdate().equals(""))
                myHolder.llLatestUpdate.setVisibility(View.GONE);
            else
                myHolder.llLatestUpdate.setVisibility(View.VISIBLE);
            // An empty picture string hides the whole picture frame; otherwise the frame is shown
            // and Picasso loads into it with the avatar drawable as placeholder. The separate
            // placeholder view and progress bar are hidden in both cases.
            if (data.getPicture().equals("")) {
                myHolder.FL1.setVisibility(View.GONE);
                myHolder.imageView.setVisibility(View.GONE);
                myHolder.imageViewPlaceHolder.setVisibility(View.GONE);
                myHolder.progressBar.setVisibility(View.GONE);

            } else {
                myHolder.imageViewPlaceHolder.setVisibility(View.GONE);
                myHolder.progressBar.setVisibility(View.GONE);
                myHolder.imageView.setVisibility(View.VISIBLE);
                myHolder.FL1.setVisibility(View.VISIBLE);
                Picasso.get().load(data.getPicture()).placeholder(R.drawable.user_avatar).into(myHolder.imageView);
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        // Counts loading rows too, since null entries are part of the list.
        return dataList.size();
    }

    /**
     * Holder for the loading row; onBindViewHolder only sets its bar to indeterminate.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
