/*
 * Binds a mixed feed of posts to a RecyclerView, choosing one of eight row layouts from each
 * MediaModel's layout type and showing a progress row for null entries. Each holder class looks up
 * its child views and attaches its listeners once, and onBindViewHolder then fills those views
 * from the model at the bound position. The click handlers read the model again at
 * getAdapterPosition, so they act on whatever row the holder shows at that moment. Likes,
 * comments, deletes and downloads go through Functions and MainActivity helpers, and their
 * callbacks write the new counts back into both the model and the row's views. Slider rows build
 * their pages from a second list shared by all rows and filtered by media id, and the ExoPlayer
 * helpers keep a single player in a field.
 */
package com.zaltevik.adarshmitr.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.MainActivity;
import com.zaltevik.adarshmitr.MediaActivity;
import com.zaltevik.adarshmitr.MediaFragment;
import com.zaltevik.adarshmitr.Models.MediaModel;
import com.zaltevik.adarshmitr.Models.SlidesModel;
import com.zaltevik.adarshmitr.NewsPaperActivity;
import com.zaltevik.adarshmitr.PictureDetailActivity;
import com.zaltevik.adarshmitr.R;
import com.zaltevik.adarshmitr.Service.AdvertAnalytics;
import com.zaltevik.adarshmitr.Views.slider.library.Animations.DescriptionAnimation;
import com.zaltevik.adarshmitr.Views.slider.library.SliderLayout;
import com.zaltevik.adarshmitr.Views.slider.library.SliderTypes.BaseSliderView;
import com.zaltevik.adarshmitr.Views.slider.library.SliderTypes.DefaultSliderView;
import com.zaltevik.adarshmitr.Views.slider.library.SliderTypes.TextSliderView;
import com.zaltevik.adarshmitr.Views.slider.library.Tricks.ViewPagerEx;
import com.zaltevik.adarshmitr.library.FileDownloader;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.listner.FileDownloadListner;
import com.zaltevik.adarshmitr.listner.YouTubeMeta;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.ResponseListener;
import io.github.ponnamkarthik.richlinkpreview.RichLinkListener;
import io.github.ponnamkarthik.richlinkpreview.RichLinkViewTwitter;
import io.github.ponnamkarthik.richlinkpreview.RichPreview;
import io.github.ponnamkarthik.richlinkpreview.ViewListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for every slide page built in onBindViewHolder, so taps on any
 * slider row's pages arrive at onSliderClick.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BaseSliderView.OnSliderClickListener {

    /**
     * Used to inflate menus, start activities and read resources. The shared-element transition
     * paths and overridePendingTransition cast it to Activity, so the adapter must be built with
     * an Activity context or those clicks throw ClassCastException.
     */
    private Context mContext;
    /**
     * Scrolled by FocusListener whenever an inline comment box gains focus.
     */
    private RecyclerView mRecyclerView;

    /**
     * Backing list for the rows, held by reference; a null entry is shown as a progress row.
     * deleteDiag removes entries from it, and MainActivity.MediaCommentDialog receives the same
     * list.
     */
    private List<MediaModel> mediaModelList;
    /**
     * Slides for every slider row, held in one list; each row picks the entries whose media id
     * equals its own model's id.
     */
    private List<SlidesModel> slidesModelList;

    /**
     * One player for the whole adapter; initializePlayer creates it only while it is still null,
     * so every later setup reuses the first instance.
     */
    private SimpleExoPlayer player;
    /**
     * Local user store, opened once in the constructor and read for the signed-in user's avatar
     * when a video row is bound.
     */
    private SQLiteHandler db;

    /**
     * View type codes returned by getItemViewType. Each non-zero code equals the layout type it is
     * chosen for, so layout 6 yields VIEW_ADVERT and layout 7 yields VIEW_MEDIA_DOCUMENT, while 0
     * covers null and unknown entries.
     */
    private final int VIEW_MEDIA_ITEM = 1;
    private final int VIEW_MEDIA_VIDEO = 2;
    private final int VIEW_MEDIA_PHOTO = 3;
    private final int VIEW_MEDIA_SLIDER = 4;
    private final int VIEW_MEDIA_NEWSPAPER = 5;
    private final int VIEW_MEDIA_DOCUMENT = 7;
    private final int VIEW_ADVERT = 6;
    private final int VIEW_PROGRESS = 0;

    private boolean flag = true;

    /**
     * Stores both lists and the RecyclerView as given, without copying, so changes the caller
     * makes show up after a notify call. The SQLiteHandler is created here once rather than on
     * every bind.
     */
    public MediaAdapter(Context mContext, List<MediaModel> mediaModelList, List<SlidesModel> slidesModelList, RecyclerView mRecyclerView) {
        this.mContext = mContext;
        this.mediaModelList = mediaModelList;
        this.slidesModelList = slidesModelList;
        this.mRecyclerView = mRecyclerView;
        this.db = new SQLiteHandler(mContext);
    }

    /**
     * Maps the model's layout type to a view type code. A null entry and any layout type outside 1
     * to 7 both fall back to VIEW_PROGRESS; for example layout type 9 returns 0, and the row is
     * inflated as a progress bar.
     */
    @Override
    public int getItemViewType(int position) {
        if (mediaModelList.get(position) != null) {
            MediaModel mediaModel = mediaModelList.get(position);
            if (mediaModel.getLayoutType() == 1 ) {
                return VIEW_MEDIA_ITEM;
            } else if (mediaModel.getLayoutType() == 2) {
                return VIEW_MEDIA_VIDEO;
            } else if (mediaModel.getLayoutType() == 3) {
                return VIEW_MEDIA_PHOTO;
            } else if (mediaModel.getLayoutType() == 4) {
                return VIEW_MEDIA_SLIDER;
            } else if (mediaModel.getLayoutType() == 5) {
                return VIEW_MEDIA_NEWSPAPER;
            } else if (mediaModel.getLayoutType() == 6) {
                return VIEW_ADVERT;
            } else if (mediaModel.getLayoutType() == 7) {
                return VIEW_MEDIA_DOCUMENT;
            }
            return VIEW_PROGRESS;
        } else {
            return VIEW_PROGRESS;
        }
    }

    /**
     * Inflates the layout for the view type and wraps it in the matching holder, whose constructor
     * finds the child views and sets the click listeners once per holder, not once per bind. Any
     * unrecognised type gets the progress row, so the method never returns null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_MEDIA_ITEM) {
            View v = inflater.inflate(R.layout.media_layout_18, parent, false);
            holder = new NewsViewHolder(v);
        } else if (viewType == VIEW_MEDIA_VIDEO) {
            View v = inflater.inflate(R.layout.media_layout_video, parent, false);
            holder = new VideoViewHolder(v);
        } else if (viewType == VIEW_MEDIA_PHOTO) {
            View v = inflater.inflate(R.layout.media_layout_photo_18, parent, false);
            holder = new PhotoViewHolder(v);
        } else if (viewType == VIEW_MEDIA_SLIDER) {
            View v = inflater.inflate(R.layout.media_layout_slide, parent, false);
            holder = new SliderViewHolder(v);
        } else if (viewType == VIEW_MEDIA_NEWSPAPER) {
            View v = inflater.inflate(R.layout.news_card_layout, parent, false);
            holder = new NewsPaperViewHolder(v);
        } else if (viewType == VIEW_ADVERT) {
            View v = inflater.inflate(R.layout.advert_layout, parent, false);
            holder = new AdvertViewHolder(v);
        } else if (viewType == VIEW_MEDIA_DOCUMENT) {
            View v = inflater.inflate(R.layout.media_layout_document, parent, false);
            holder = new DocumentViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressViewHolder(v);
        }

        return holder;
    }

    /**
     * Fills the holder from the model at position, branching on the holder class. Because holders
     * are recycled, most optional views are set both visible in one case and gone in the other, so
     * a row does not keep state left by the post it showed before.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // md is null for progress rows; only the final else branch runs for them, and that branch
        // never reads md.
        MediaModel md = mediaModelList.get(position);
        if (holder instanceof AdvertViewHolder) {
            // ---------------------------------------------- VIEW_ADVERT ----------------------------------------------
            AdvertViewHolder advertVH = (AdvertViewHolder) holder;
            // Advert text fields are copied as they are. The logo and banner checks below call
            // equals on their strings, so those two fields must not be null.
            advertVH.tvAdCompany.setText(md.getAdCompanyName());
            advertVH.tvAdDesc.setText(md.getAdDesc());
            advertVH.tvAdSubTitle.setText(md.getAdCompanySlug());
            advertVH.tvAdTitle.setText(md.getAdTitle());
            advertVH.btnAdCta.setText(md.getAdButtonTitle());

            // An empty logo string means no Picasso load is made, and the logo is hidden so a
            // recycled holder does not show the previous advert's logo.
            if (!md.getAdCompanyLogo().equals("")){
                advertVH.civAdCompany.setVisibility(View.VISIBLE);
                Picasso.get().load(md.getAdCompanyLogo()).into(advertVH.civAdCompany);
            } else {
                advertVH.civAdCompany.setVisibility(View.GONE);
            }

            if (!md.getAdImagePath().equals("")){
                advertVH.ivAdBanner.setVisibility(View.VISIBLE);
                Picasso.get().load(md.getAdImagePath()).into(advertVH.ivAdBanner);
            } else {
                advertVH.ivAdBanner.setVisibility(View.GONE);
            }

            // The advert layout's video frame is hidden on every bind, and no player is attached
            // to pvAdVideo here.
            advertVH.arfAspectVideo.setVisibility(View.GONE);
        }
        else if (holder instanceof NewsViewHolder) {
            // ---------------------------------------------- VIEW_MEDIA_ITEM ----------------------------------------------
            if (md.getIsNew().equals("1")) {
                ((NewsViewHolder) holder).tvNew.setVisibility(View.VISIBLE);
            } else{
                ((NewsViewHolder) holder).tvNew.setVisibility(View.GONE);
            }

            // The overflow menu, which holds the delete action, is shown only on posts whose
            // author id equals the signed-in user id in AppConfig.UID.
            if (md.getAuthorID().equals(AppConfig.UID)){
                ((NewsViewHolder) holder).ivME_More.setVisibility(View.VISIBLE);
            } else {
                ((NewsViewHolder) holder).ivME_More.setVisibility(View.GONE);
            }

            // View counts are compared as strings, so only the exact text "0" hides the counter;
            // "00" or an empty string would still show it.
            if (!md.getViews().equals("0")){
                ((NewsViewHolder) holder).llViews.setVisibility(View.VISIBLE);
                ((NewsViewHolder) holder).tvViews.setText(md.getViews());
            } else {
                ((NewsViewHolder) holder).llViews.setVisibility(View.GONE);
                ((NewsViewHolder) holder).tvViews.setText("");
            }

            ((NewsViewHolder) holder).tvME_Title.setText(md.getTitle());
            ((NewsViewHolder) holder).tvME_Body.setText(md.getBody().replace("*", "").replace("_", "").replace("~", "").replace("<br />", ""));
            // The body above is shown with every *, _ and ~ and each "<br />" removed, so "*Big*
            // _news_<br />" becomes "Big news". getUrls returns the URL spans the text view holds
            // after that text is set; if there are several, only the first becomes the link
            // preview.
            URLSpan[] mySpans = ((NewsViewHolder) holder).tvME_Body.getUrls();
            // With no URL the preview view is hidden, so a recycled row cannot show an older
            // post's preview.
            if (mySpans.length > 0) {
                String urlStr = mySpans[0].getURL();
                ((NewsViewHolder) holder).rlvLinkPreview.setVisibility(View.VISIBLE);
                if(urlStr.toLowerCase().contains("youtube") || urlStr.toLowerCase().contains("youtu.be")) {
                    // YouTube metadata comes back through the YouTubeMeta callback. A null result
                    // hides the preview; a non-null one fills the view and replaces the library's
                    // default click with an ACTION_VIEW intent for the metadata URL.
                    Functions.getYouTubeMeta(urlStr, new YouTubeMeta() {
                        @Override
                        public void metaData(MetaData metaData) {
                            if (metaData != null){
                                ((NewsViewHolder) holder).rlvLinkPreview.setLinkFromMeta(metaData);
                                ((NewsViewHolder) holder).rlvLinkPreview.setDefaultClickListener(false);
                                ((NewsViewHolder) holder).rlvLinkPreview.setClickListener(new RichLinkListener() {
                                    @Override
                                    public void onClicked(View view, MetaData data) {
                                        // A null URL in the metadata makes the tap do nothing, so
                                        // Uri.parse is never given null.
                                        if (metaData.getUrl() != null){
                                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(metaData.getUrl()));
                                            mContext.startActivity(myIntent);
                                        }
                                    }
                                });
                            } else {
                                ((NewsViewHolder) holder).rlvLinkPreview.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    ((NewsViewHolder) holder).rlvLinkPreview.setLink(urlStr, new ViewListener() {
                        // Other links are fetched by the preview view itself. Both callbacks are
                        // empty, so the view stays visible whatever the fetch result.
                        @Override
                        public void onSuccess(boolean status) {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }
                RichPreview richPreview = new RichPreview(new ResponseListener() {
                    @Override
                    public void onData(MetaData metaData) {}

                    @Override
                    public void onError(Exception e) {
                    }
                });
                richPreview.getPreview(urlStr);
            } else {
                ((NewsViewHolder) holder).rlvLinkPreview.setVisibility(View.GONE);
            }

            // getLike returns a Boolean that may be null; null counts as not liked. The heart icon
            // is set together with the toggle so the two always agree after a bind.
            if (md.getLike() != null && md.getLike()){
                ((NewsViewHolder) holder).medLike.setChecked(true);
                ((NewsViewHolder) holder).ivLikeHndl.setImageResource(R.drawable.ic_liked);
            } else {
                ((NewsViewHolder) holder).medLike.setChecked(false);
                ((NewsViewHolder) holder).ivLikeHndl.setImageResource(R.drawable.ic_like);
            }

            if (!md.getLikes().equals("0")) {
                ((NewsViewHolder) holder).lltv_NLike.setText(md.getLikes());
            } else {
                ((NewsViewHolder) holder).lltv_NLike.setText("0");
            }

            if (!md.getComments().equals("0")) {
                ((NewsViewHolder) holder).lltv_NComm.setText(md.getComments());
            } else {
                ((NewsViewHolder) holder).lltv_NComm.setText("0");
            }

            // With a picture URL the logo is the placeholder, and the success callback removes the
            // padding and switches to CENTER_CROP. Without a URL the logo itself is loaded,
            // centred and padded by 10 pixels. The success callback and the else branch each set
            // both scale and padding so a recycled row does not keep the other mode.
            if (!md.getPicture().equals("")) {
                Picasso.get().load(md.getPicture()).placeholder(R.drawable.logo).into(((NewsViewHolder) holder).ivME_MainImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        ((NewsViewHolder) holder).ivME_MainImage.setPadding(0,0,0,0);
                        ((NewsViewHolder) holder).ivME_MainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } else {
                Picasso.get().load(R.drawable.logo).placeholder(R.drawable.logo).into(((NewsViewHolder) holder).ivME_MainImage);
                ((NewsViewHolder) holder).ivME_MainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ((NewsViewHolder) holder).ivME_MainImage.setPadding(10,10,10,10);
            }
        }
        else if (holder instanceof NewsPaperViewHolder) {
            // ---------------------------------------------- VIEW_MEDIA_NEWSPAPER ----------------------------------------------
            NewsPaperViewHolder newsPaperViewHolder = (NewsPaperViewHolder) holder;
            // Newspaper cards show the body exactly as stored, without the markup stripping used
            // by the other post rows, and follow the same image rules with a 10-pixel padding on
            // the logo fallback.
            newsPaperViewHolder.tvNwsHead.setText(md.getTitle());
            newsPaperViewHolder.tvNwsDate.setText(md.getDatetime());
            newsPaperViewHolder.tvNwsDesc.setText(md.getBody());
            if (!md.getPicture().equals("")){
                Picasso.get().load(md.getPicture()).placeholder(R.drawable.logo).into(newsPaperViewHolder.ivNws, new Callback() {
                    @Override
                    public void onSuccess() {
                        newsPaperViewHolder.ivNws.setPadding(0,0,0,0);
                        newsPaperViewHolder.ivNws.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } else {
                Picasso.get().load(R.drawable.logo).placeholder(R.drawable.logo).into(newsPaperViewHolder.ivNws);
                newsPaperViewHolder.ivNws.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                newsPaperViewHolder.ivNws.setPadding(10,10,10,10);
            }
        }
        else if (holder instanceof VideoViewHolder) {
            // ---------------------------------------------- VIEW_MEDIA_VIDEO ----------------------------------------------
            if (md.getIsNew().equals("1")) {
                ((VideoViewHolder) holder).tvNew.setVisibility(View.VISIBLE);
            } else{
                ((VideoViewHolder) holder).tvNew.setVisibility(View.GONE);
            }

            if (md.getAuthorID().equals(AppConfig.UID)){
                ((VideoViewHolder) holder).ivME_More.setVisibility(View.VISIBLE);
            } else {
                ((VideoViewHolder) holder).ivME_More.setVisibility(View.GONE);
            }

            if (!md.getViews().equals("0")){
                ((VideoViewHolder) holder).llViews.setVisibility(View.VISIBLE);
                ((VideoViewHolder) holder).tvViews.setText(md.getViews());
            } else {
                ((VideoViewHolder) holder).llViews.setVisibility(View.GONE);
                ((VideoViewHolder) holder).tvViews.setText("");
            }

            ((VideoViewHolder) holder).md_username.setText(md.getAuthor());
            ((VideoViewHolder) holder).md_timeago.setText(md.getDatetime());
            ((VideoViewHolder) holder).tvME_Title.setText(md.getTitle());
            ((VideoViewHolder) holder).tvME_Body.setText(md.getBody().replace("*", "").replace("_", "").replace("~", "").replace("<br />", ""));

            if (md.getLike() != null && md.getLike()){
                ((VideoViewHolder) holder).medLike.setChecked(true);
            } else {
                ((VideoViewHolder) holder).medLike.setChecked(false);
            }

            // Counts arrive as strings and are parsed to choose the plural form. Integer.parseInt
            // throws NumberFormatException on anything but a plain integer, so the model must hold
            // digits; "1" selects the singular likes text and "5" the plural.
            if (!md.getLikes().equals("0")) {
                ((VideoViewHolder) holder).likes.setText(mContext.getResources().getQuantityString(R.plurals.likes, Integer.parseInt(md.getLikes()), Integer.parseInt(md.getLikes())));
                ((VideoViewHolder) holder).likes.setVisibility(View.VISIBLE);
            } else {
                ((VideoViewHolder) holder).likes.setVisibility(View.GONE);
            }

            // The comment bar with the last commenter's avatar, name and text appears only when
            // the count is not "0"; these last-comment fields are the ones MediaComment refreshes
            // after a successful post.
            if (!md.getComments().equals("0")) {
                ((VideoViewHolder) holder).comments.setText(mContext.getResources().getQuantityString(R.plurals.comments, Integer.parseInt(md.getComments()), Integer.parseInt(md.getComments())));
                Picasso.get().load(md.getLcIvUser()).placeholder(R.drawable.user_avatar).into(((VideoViewHolder) holder).ivUser);
                ((VideoViewHolder) holder).tvUser.setText(md.getLcTvUser());
                ((VideoViewHolder) holder).tvComment.setText(md.getLcTvComment());
                ((VideoViewHolder) holder).comments.setVisibility(View.VISIBLE);
                ((VideoViewHolder) holder).commentBar.setVisibility(View.VISIBLE);
            } else {
                ((VideoViewHolder) holder).comments.setVisibility(View.GONE);
                ((VideoViewHolder) holder).commentBar.setVisibility(View.GONE);
            }

            if (!md.getAvatar().equals("")){
                Picasso.get().load(md.getAvatar()).placeholder(R.drawable.user_avatar).into(((VideoViewHolder) holder).ivMD_Pic);
                // The current user's avatar comes from the local database and is loaded only when
                // the post has an author avatar; without one the placeholder shows.
                String myAvatar = db.getUserDetails().get("avatar");
                // A null or empty stored avatar is passed to Picasso as null, which makes no
                // request and shows only the user_avatar placeholder.
                Picasso.get().load(myAvatar == null || myAvatar.equals("") ? null : myAvatar).placeholder(R.drawable.user_avatar).into(((VideoViewHolder) holder).ivCmMe);
            }
            // Video, document and photo rows pad the logo fallback by 50 pixels, while the news
            // and newspaper rows use 10.
            if (!md.getPicture().equals("")) {
                Picasso.get().load(md.getPicture()).placeholder(R.drawable.logo).into(((VideoViewHolder) holder).ivME_MainImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        ((VideoViewHolder) holder).ivME_MainImage.setPadding(0,0,0,0);
                        ((VideoViewHolder) holder).ivME_MainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } else {
                Picasso.get().load(R.drawable.logo).placeholder(R.drawable.logo).into(((VideoViewHolder) holder).ivME_MainImage);
                ((VideoViewHolder) holder).ivME_MainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ((VideoViewHolder) holder).ivME_MainImage.setPadding(50,50,50,50);
            }
        }
        else if (holder instanceof DocumentViewHolder) {
            // ---------------------------------------------- VIEW_MEDIA_DOCUMENT ----------------------------------------------
            if (md.getIsNew().equals("1")) {
                ((DocumentViewHolder) holder).tvNew.setVisibility(View.VISIBLE);
            } else{
                ((DocumentViewHolder) holder).tvNew.setVisibility(View.GONE);
            }

            if (md.getAuthorID().equals(AppConfig.UID)){
                ((DocumentViewHolder) holder).ivME_More.setVisibility(View.VISIBLE);
            } else {
                ((DocumentViewHolder) holder).ivME_More.setVisibility(View.GONE);
            }

            if (!md.getViews().equals("0")){
                ((DocumentViewHolder) holder).llViews.setVisibility(View.VISIBLE);
                ((DocumentViewHolder) holder).tvViews.setText(md.getViews());
            } else {
                ((DocumentViewHolder) holder).llViews.setVisibility(View.GONE);
                ((DocumentViewHolder) holder).tvViews.setText("");
            }

            ((DocumentViewHolder) holder).md_username.setText(md.getAuthor());
            ((DocumentViewHolder) holder).md_timeago.setText(md.getDatetime());
            ((DocumentViewHolder) holder).tvME_Title.setText(md.getTitle());
            ((DocumentViewHolder) holder).tvME_Body.setText(md.getBody().replace("*", "").replace("_", "").replace("~", "").replace("<br />", ""));

            if (md.getLike() != null && md.getLike()){
                ((DocumentViewHolder) holder).medLike.setChecked(true);
            } else {
                ((DocumentViewHolder) holder).medLike.setChecked(false);
            }

            if (!md.getLikes().equals("0")) {
                ((DocumentViewHolder) holder).likes.setText(mContext.getResources().getQuantityString(R.plurals.likes, Integer.parseInt(md.getLikes()), Integer.parseInt(md.getLikes())));
                ((DocumentViewHolder) holder).likes.setVisibility(View.VISIBLE);
            } else {
                ((DocumentViewHolder) holder).likes.setVisibility(View.GONE);
            }

            if (!md.getComments().equals("0")) {
                ((DocumentViewHolder) holder).comments.setText(mContext.getResources().getQuantityString(R.plurals.comments, Integer.parseInt(md.getComments()), Integer.parseInt(md.getComments())));
                ((DocumentViewHolder) holder).comments.setVisibility(View.VISIBLE);
            } else {
                ((DocumentViewHolder) holder).comments.setVisibility(View.GONE);
            }

            // The button label doubles as the row's download state: "open" when a file with the
            // URL's file name already exists locally, "download" otherwise.
            // DocumentViewHolder.onClick compares the label against these same string resources to
            // choose its action, so the label must always come from them.
            if (Functions.documentExists(Functions.getFileName(md.getUrl()))){
                ((DocumentViewHolder) holder).btnDownload.setText(mContext.getString(R.string.open));
            } else {
                ((DocumentViewHolder) holder).btnDownload.setText(mContext.getString(R.string.download));
            }

            if (!md.getAvatar().equals("")){
                Picasso.get().load(md.getAvatar()).placeholder(R.drawable.user_avatar).into(((DocumentViewHolder) holder).ivMD_Pic);
            }
            if (!md.getPicture().equals("")) {
                Picasso.get().load(md.getPicture()).placeholder(R.drawable.logo).into(((DocumentViewHolder) holder).ivME_MainImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        ((DocumentViewHolder) holder).ivME_MainImage.setPadding(0,0,0,0);
                        ((DocumentViewHolder) holder).ivME_MainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } else {
                Picasso.get().load(R.drawable.logo).placeholder(R.drawable.logo).into(((DocumentViewHolder) holder).ivME_MainImage);
                ((DocumentViewHolder) holder).ivME_MainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ((DocumentViewHolder) holder).ivME_MainImage.setPadding(50,50,50,50);
            }
        }
        else if (holder instanceof PhotoViewHolder) {
            // ---------------------------------------------- VIEW_MEDIA_PHOTO ----------------------------------------------
            if (md.getIsNew().equals("1")) {
                ((PhotoViewHolder) holder).tvNew.setVisibility(View.VISIBLE);
            } else{
                ((PhotoViewHolder) holder).tvNew.setVisibility(View.GONE);
            }

            if (md.getAuthorID().equals(AppConfig.UID)){
                ((PhotoViewHolder) holder).ivME_More.setVisibility(View.VISIBLE);
            } else {
                ((PhotoViewHolder) holder).ivME_More.setVisibility(View.GONE);
            }

            if (!md.getViews().equals("0")){
                ((PhotoViewHolder) holder).llViews.setVisibility(View.VISIBLE);
                ((PhotoViewHolder) holder).tvViews.setText(md.getViews());
            } else {
                ((PhotoViewHolder) holder).llViews.setVisibility(View.GONE);
                ((PhotoViewHolder) holder).tvViews.setText("");
            }

            ((PhotoViewHolder) holder).md_username.setText(md.getAuthor());
            ((PhotoViewHolder) holder).md_timeago.setText(md.getDatetime());
            // An empty body hides the caption, so a recycled holder does not show another post's.
            if (!md.getBody().equals("")) {
                ((PhotoViewHolder) holder).caption.setVisibility(View.VISIBLE);
                ((PhotoViewHolder) holder).caption.setText(md.getBody().replace("<br />", ""));
            } else {
                ((PhotoViewHolder) holder).caption.setVisibility(View.GONE);
            }

            if (md.getLike() != null && md.getLike()){
                ((PhotoViewHolder) holder).medLike.setChecked(true);
            } else {
                ((PhotoViewHolder) holder).medLike.setChecked(false);
            }

            if (!md.getLikes().equals("0")) {
                ((PhotoViewHolder) holder).likes.setText(mContext.getResources().getQuantityString(R.plurals.likes, Integer.parseInt(md.getLikes()), Integer.parseInt(md.getLikes())));
                ((PhotoViewHolder) holder).likes.setVisibility(View.VISIBLE);
            } else {
                ((PhotoViewHolder) holder).likes.setVisibility(View.GONE);
            }

            if (!md.getComments().equals("0")) {
                ((PhotoViewHolder) holder).comments.setText(mContext.getResources().getQuantityString(R.plurals.comments, Integer.parseInt(md.getComments()), Integer.parseInt(md.getComments())));
                ((PhotoViewHolder) holder).comments.setVisibility(View.VISIBLE);
            } else {
                ((PhotoViewHolder) holder).comments.setVisibility(View.GONE);
            }

            if (!md.getAvatar().equals("")){
                Picasso.get().load(md.getAvatar()).placeholder(R.drawable.user_avatar).into(((PhotoViewHolder) holder).ivMD_Pic);
            }
            if (!md.getPicture().equals("")) {
                Picasso.get().load(md.getPicture()).placeholder(R.drawable.logo).into(((PhotoViewHolder) holder).ivME_MainImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        ((PhotoViewHolder) holder).ivME_MainImage.setPadding(0,0,0,0);
                        ((PhotoViewHolder) holder).ivME_MainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } else {
                Picasso.get().load(R.drawable.logo).placeholder(R.drawable.logo).into(((PhotoViewHolder) holder).ivME_MainImage);
                ((PhotoViewHolder) holder).ivME_MainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ((PhotoViewHolder) holder).ivME_MainImage.setPadding(50,50,50,50);
            }
        }
        else if (holder instanceof SliderViewHolder) {
            // ---------------------------------------------- VIEW_MEDIA_SLIDER ----------------------------------------------
            if (md.getIsNew().equals("1")) {
                ((SliderViewHolder) holder).tvNew.setVisibility(View.VISIBLE);
            } else{
                ((SliderViewHolder) holder).tvNew.setVisibility(View.GONE);
            }

            if (md.getAuthorID().equals(AppConfig.UID)){
                ((SliderViewHolder) holder).ivME_More.setVisibility(View.VISIBLE);
            } else {
                ((SliderViewHolder) holder).ivME_More.setVisibility(View.GONE);
            }

            if (!md.getViews().equals("0")){
                ((SliderViewHolder) holder).llViews.setVisibility(View.VISIBLE);
                ((SliderViewHolder) holder).tvViews.setText(md.getViews());
            } else {
                ((SliderViewHolder) holder).llViews.setVisibility(View.GONE);
                ((SliderViewHolder) holder).tvViews.setText("");
            }

            ((SliderViewHolder) holder).md_username.setText(md.getAuthor());
            ((SliderViewHolder) holder).md_timeago.setText(md.getDatetime());
            if (!md.getBody().equals("")) {
                ((SliderViewHolder) holder).caption.setVisibility(View.VISIBLE);
                ((SliderViewHolder) holder).caption.setText(md.getBody().replace("<br />", ""));
            } else {
                ((SliderViewHolder) holder).caption.setVisibility(View.GONE);
            }

            if (md.getLike() != null && md.getLike()){
                ((SliderViewHolder) holder).medLike.setChecked(true);
            } else {
                ((SliderViewHolder) holder).medLike.setChecked(false);
            }

            if (!md.getLikes().equals("0")) {
                ((SliderViewHolder) holder).likes.setText(mContext.getResources().getQuantityString(R.plurals.likes, Integer.parseInt(md.getLikes()), Integer.parseInt(md.getLikes())));
                ((SliderViewHolder) holder).likes.setVisibility(View.VISIBLE);
            } else {
                ((SliderViewHolder) holder).likes.setVisibility(View.GONE);
            }

            if (!md.getComments().equals("0")) {
                ((SliderViewHolder) holder).comments.setText(mContext.getResources().getQuantityString(R.plurals.comments, Integer.parseInt(md.getComments()), Integer.parseInt(md.getComments())));
                ((SliderViewHolder) holder).comments.setVisibility(View.VISIBLE);
            } else {
                ((SliderViewHolder) holder).comments.setVisibility(View.GONE);
            }

            if (!md.getAvatar().equals("")){
                Picasso.get().load(md.getAvatar()).placeholder(R.drawable.user_avatar).into(((SliderViewHolder) holder).ivMD_Pic);
            }
            Log.e("suz", String.valueOf(slidesModelList.size()));
            Log.e("posi", String.valueOf(position));
            // counter numbers only entries of type "slide"; other entries, such as adverts, still
            // become pages but carry the number of the last slide before them. For entries typed
            // slide, advert, slide the bundles get slideNo 1, 1 and 2.
            int counter = 0;
            ((SliderViewHolder) holder).slSlider.removeAllSliders();
            // The old pages are cleared first because the holder may be reused from another post.
            // The whole shared slide list is then scanned, and only entries for this media id
            // become pages, in list order.
            for (int i = 0; i < slidesModelList.size(); i++){
                SlidesModel sl = slidesModelList.get(i);
                if (sl.getMedia_id() == md.getId()){
                    if (sl.getSlide_type().equals("slide")) {
                        counter++;
                    }
                    // Each page carries its own bundle with the post id, slide number, image path,
                    // type and advert fields; onPageSelected and onSliderClick read it back
                    // instead of looking up the model.
                    Bundle bundle = new Bundle();
                    bundle.putString( "id", String.valueOf(md.getId()));
                    bundle.putString( "slideNo",String.valueOf(counter));
                    bundle.putString( "caption",sl.getCaption());
                    bundle.putString( "path",sl.getPath());
                    bundle.putString( "type",sl.getSlide_type());
                    bundle.putString( "addID",String.valueOf(sl.getAddID()));
                    bundle.putString( "addPath",sl.getAddPath());
                    bundle.putString( "addVideo",sl.getAddVideo());
                    bundle.putString( "addTitle",sl.getAddTitle());
                    bundle.putString( "addDesc",sl.getAddDesc());
                    bundle.putString( "addLink",sl.getAddLink());
                    // An empty caption gives a plain image page; a non-empty one gives a text page
                    // that shows the caption as its description.
                    if (sl.getCaption().equals("")) {
                        DefaultSliderView defaultSliderView = new DefaultSliderView(mContext);
                        defaultSliderView
                                .image(sl.getPath())
                                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                .setOnSliderClickListener(this);

                        defaultSliderView.bundle(bundle);

                        ((SliderViewHolder) holder).slSlider.addSlider(defaultSliderView);
                    } else {
                        TextSliderView sliderView = new TextSliderView(mContext);
                        sliderView
                                .description(sl.getCaption())
                                .image(sl.getPath())
                                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                .setOnSliderClickListener(this);

                        sliderView.bundle(bundle);

                        ((SliderViewHolder) holder).slSlider.addSlider(sliderView);
                    }
                }
                ((SliderViewHolder) holder).tvSlideCount.setText("1/" + counter);
                ((SliderViewHolder) holder).tvSlideCount.setTag(counter);
                // Auto-cycling is stopped in both cases, so pages change only when the user
                // swipes; the slide counter label is shown only when the post has more than one
                // slide.
                if (counter > 1) {
                    ((SliderViewHolder) holder).tvSlideCount.setVisibility(View.VISIBLE);
                    ((SliderViewHolder) holder).slSlider.stopAutoCycle();
                } else {
                    ((SliderViewHolder) holder).tvSlideCount.setVisibility(View.GONE);
                    ((SliderViewHolder) holder).slSlider.stopAutoCycle();
                }
            }
        }
        else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Null progress entries count as rows too, so the total includes any loading row.
     */
    @Override
    public int getItemCount() {
        return mediaModelList.size();
    }

    /**
     * Holder for layout type 1. Its like control is the btnLike layout, with the toggle holding
     * the state and ivLikeHndl showing the icon; a tap on the card opens MediaActivity.
     */
    private class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout llViews;
        private TextView tvViews;
        private TextView tvME_Title;
        private TextView tvME_Body;
        private TextView tvNew;
        private ImageView ivME_MainImage;
        private ImageView ivME_More;
        private RichLinkViewTwitter rlvLinkPreview;
        private LinearLayout btnLike;
        private LinearLayout btnComment;
        private TextView lltv_NLike;
        private TextView lltv_NComm;
        private ImageView ivLikeHndl;
        private ToggleButton medLike;
        private CardView cardMediaNews;

        NewsViewHolder(View itemView) {
            super(itemView);
            rlvLinkPreview = itemView.findViewById(R.id.rlvLinkPreview);
            btnLike = itemView.findViewById(R.id.btnLike);
            btnComment = itemView.findViewById(R.id.btnComment);
            lltv_NLike = itemView.findViewById(R.id.lltv_NLike);
            lltv_NComm = itemView.findViewById(R.id.lltv_NComm);
            ivLikeHndl = itemView.findViewById(R.id.ivLikeHndl);
            medLike = itemView.findViewById(R.id.medLike);
            llViews = itemView.findViewById(R.id.llViews);
            tvViews = itemView.findViewById(R.id.tvViews);
            tvME_Title = itemView.findViewById(R.id.tvME_Title);
            tvME_Body = itemView.findViewById(R.id.tvME_Body);
            tvNew = itemView.findViewById(R.id.tvNew);
            ivME_MainImage = itemView.findViewById(R.id.ivME_MainImage);
            ivME_More = itemView.findViewById(R.id.ivME_More);
            ivME_More.setOnClickListener(this);
            cardMediaNews = itemView.findViewById(R.id.cardMediaNews);
            cardMediaNews.setOnClickListener(this);
            btnLike.setOnClickListener(this);
            btnComment.setOnClickListener(this);
        }

        /**
         * One handler serves every listener set in the constructor; the clicked view's id picks
         * the action. The model is read at getAdapterPosition at click time, and taps are ignored
         * while the position is NO_POSITION, such as after the item has been removed.
         */
        public void onClick(View view) {
            int adapterPos = getAdapterPosition();
            if (adapterPos != RecyclerView.NO_POSITION) {
                MediaModel md = mediaModelList.get(adapterPos);
                if (view.getId() == cardMediaNews.getId()) {
                    // Records the tapped position in a static field of MediaFragment before the
                    // detail screen opens.
                    MediaFragment.viewPosition = getAdapterPosition();
                    Intent detailIntent = new Intent(mContext, MediaActivity.class);
                    // The extras copy the post's id, picture, title, body, date, author, layout
                    // type and URL, under the keys MediaActivity is started with.
                    detailIntent.putExtra("meID",md.getId());
                    detailIntent.putExtra("ivME_MainImage",md.getPicture());
                    detailIntent.putExtra("tvME_Title",md.getTitle());
                    detailIntent.putExtra("tvME_Body",md.getBody());
                    detailIntent.putExtra("tvME_DateTime",md.getDatetime());
                    detailIntent.putExtra("tvME_Author",md.getAuthor());
                    detailIntent.putExtra("layoutType",md.getLayoutType());
                    detailIntent.putExtra("videoUrl",md.getUrl());

                    // Before Lollipop the activity starts plainly. From Lollipop on, the main
                    // image is shared with the detail screen under its transition name, which
                    // needs mContext to be an Activity.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        mContext.startActivity(detailIntent);
                    } else {
                        Pair<View, String> pair = new Pair<View, String>(ivME_MainImage, ivME_MainImage.getTransitionName());
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(((Activity) mContext), pair);
                        ActivityCompat.startActivity((Activity) mContext, detailIntent, options.toBundle());
                    }
                } else if (view.getId() == ivME_More.getId()) {
                    PopupMenu popup = new PopupMenu(mContext, ivME_More);
                    popup.inflate(R.menu.pop_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.mdt_delete:
                                    // Position and model are read again when the menu item is
                                    // chosen rather than reusing adapterPos. Both cases return
                                    // false, leaving the menu event unconsumed.
                                    deleteDiag(mediaModelList.get(getAdapterPosition()).getId(),getAdapterPosition());
                                    return false;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                } else if (view.getId() == btnComment.getId()) {
                    MainActivity.MediaCommentDialog(mContext, String.valueOf(md.getId()),getAdapterPosition(), mediaModelList, MediaAdapter.this);
                } else if (view.getId() == btnLike.getId()) {
                    // btnLike is a plain layout, so the toggle is flipped by hand first; MediaLike
                    // then sends the negation of the new checked value, which is the state before
                    // the tap. Example: on an unliked post the toggle becomes true and "false" is
                    // sent.
                    medLike.setChecked(!medLike.isChecked());
                    MediaLike(medLike, md, lltv_NLike, ivLikeHndl);
                }
            }
        }
    }

    /**
     * Holder for layout type 5. The card is its only click target and opens NewsPaperActivity with
     * the paper's title, body, date, URL and thumbnail.
     */
    private class NewsPaperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout rlNwsCard;
        private TextView tvNwsHead;
        private TextView tvNwsDate;
        private TextView tvNwsDesc;
        private ImageView ivNws;

        NewsPaperViewHolder(View itemView) {
            super(itemView);
            rlNwsCard = itemView.findViewById(R.id.rlNwsCard);
            tvNwsHead = itemView.findViewById(R.id.tvNwsHead);
            tvNwsDate =itemView.findViewById(R.id.tvNwsDate);
            tvNwsDesc = itemView.findViewById(R.id.tvNwsDesc);
            ivNws = itemView.findViewById(R.id.ivNws);
            rlNwsCard.setOnClickListener(this);
        }

        public void onClick(View view) {
            int adapterPos = getAdapterPosition();
            if (adapterPos != RecyclerView.NO_POSITION) {
                MediaModel md = mediaModelList.get(adapterPos);
                if (view.getId() == rlNwsCard.getId()) {
                    Intent intent = new Intent(mContext, NewsPaperActivity.class);
                    intent.putExtra("title", md.getTitle());
                    intent.putExtra("body", md.getBody());
                    intent.putExtra("dated", md.getDatetime());
                    intent.putExtra("paperUrl", md.getUrl());
                    intent.putExtra("thumbUrl", md.getPicture());
                    mContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * Holder for layout type 6. The banner image and the call-to-action button each log their own
     * analytics event and then open the same link.
     */
    private class AdvertViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView civAdCompany;
        private TextView tvAdCompany;
        private TextView tvAdDesc;
        private ImageView ivAdBanner;
        private AspectRatioFrameLayout arfAspectVideo;
        private PlayerView pvAdVideo;
        private TextView tvAdSubTitle;
        private TextView tvAdTitle;
        private Button btnAdCta;

        AdvertViewHolder(View itemView) {
            super(itemView);
            civAdCompany = itemView.findViewById(R.id.civAdCompany);
            tvAdCompany = itemView.findViewById(R.id.tvAdCompany);
            tvAdDesc = itemView.findViewById(R.id.tvAdDesc);
            ivAdBanner = itemView.findViewById(R.id.ivAdBanner);
            arfAspectVideo = itemView.findViewById(R.id.arfAspectVideo);
            pvAdVideo = itemView.findViewById(R.id.pvAdVideo);
            tvAdSubTitle = itemView.findViewById(R.id.tvAdSubTitle);
            tvAdTitle = itemView.findViewById(R.id.tvAdTitle);
            btnAdCta = itemView.findViewById(R.id.btnAdCta);
            ivAdBanner.setOnClickListener(this);
            btnAdCta.setOnClickListener(this);
        }

        public void onClick(View view) {
            int adapterPos = getAdapterPosition();
            if (adapterPos != RecyclerView.NO_POSITION) {
                MediaModel md = mediaModelList.get(adapterPos);
                // The click is logged with AdvertAnalytics before any intent is built, so it is
                // recorded even when no link is available.
                if (view.getId() == btnAdCta.getId()) {
                    new AdvertAnalytics.Builder(mContext)
                            .setAdvertID(md.getAdID())
                            .setUserID(AppConfig.UID)
                            .setEvent("ButtonCtaClick")
                            .setSource("MainFeed")
                            .execute();
                    // The button link is used when it is non-empty, and the advertiser's website
                    // otherwise. When both are empty no browser intent is started.
                    Uri uri = Uri.parse(!md.getAdButtonLink().equals("") ? md.getAdButtonLink() : md.getAdWebsite());
                    if (!uri.toString().equals("")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(intent);
                    }
                } else if (view.getId() == ivAdBanner.getId()) {
                    new AdvertAnalytics.Builder(mContext)
                            .setAdvertID(md.getAdID())
                            .setUserID(AppConfig.UID)
                            .setEvent("BannerClick")
                            .setSource("MainFeed")
                            .execute();
                    Uri uri = Uri.parse(!md.getAdButtonLink().equals("") ? md.getAdButtonLink() : md.getAdWebsite());
                    if (!uri.toString().equals("")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Holder for layout type 2. Besides the card, like and comment controls it has an inline
     * comment box, whose send button is driven by PushTextWatcher and whose focus scrolls the list
     * through FocusListener.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivMD_Pic;
        private LinearLayout llViews;
        private TextView tvViews;
        private TextView tvNew;
        private TextView md_username;
        private TextView md_timeago;
        private TextView tvME_Title;
        private TextView tvME_Body;
        private ImageView ivME_MainImage;
        private TextView likes;
        private TextView comments;
        private ToggleButton medLike;
        private Button medComment;
        private ImageView ivUser;
        private TextView tvUser;
        private TextView tvComment;
        private ImageView ivCaret;
        private LinearLayout commentBar;
        private ImageView ivCmMe;
        private EditText medEtComment;
        private ImageButton medIbCommPush;
        private ImageView ivME_More;
        private CardView cardMediaVideo;

        private VideoViewHolder(View itemView) {
            super(itemView);
            ivMD_Pic = itemView.findViewById(R.id.ivMD_Pic);
            llViews = itemView.findViewById(R.id.llViews);
            tvViews = itemView.findViewById(R.id.tvViews);
            tvNew = itemView.findViewById(R.id.tvNew);
            md_username = itemView.findViewById(R.id.md_author);
            md_timeago = itemView.findViewById(R.id.md_timeago);
            tvME_Title = itemView.findViewById(R.id.tvME_Title);
            tvME_Body = itemView.findViewById(R.id.tvME_Body);
            ivME_MainImage = itemView.findViewById(R.id.ivME_MainImage);
            likes = itemView.findViewById(R.id.likes);
            comments = itemView.findViewById(R.id.comments);
            medLike = itemView.findViewById(R.id.medLike);
            medComment = itemView.findViewById(R.id.medComment);
            ivUser = itemView.findViewById(R.id.ivUser);
            tvUser = itemView.findViewById(R.id.tvUser);
            tvComment = itemView.findViewById(R.id.tvComment);
            ivCaret = itemView.findViewById(R.id.ivCaret);
            commentBar = itemView.findViewById(R.id.commentBar);
            ivCmMe = itemView.findViewById(R.id.ivCmMe);
            medEtComment = itemView.findViewById(R.id.medEtComment);
            medIbCommPush = itemView.findViewById(R.id.medIbCommPush);
            ivME_More = itemView.findViewById(R.id.ivME_More);
            ivME_More.setOnClickListener(this);
            cardMediaVideo = itemView.findViewById(R.id.cardMediaVideo);
            cardMediaVideo.setOnClickListener(this);
            medLike.setOnClickListener(this);
            medComment.setOnClickListener(this);
            ivCaret.setOnClickListener(this);
            medIbCommPush.setOnClickListener(this);
            commentBar.setOnClickListener(this);
            likes.setOnClickListener(this);
            comments.setOnClickListener(this);
            // The watcher enables the send button only while the box holds non-blank text, and the
            // focus listener moves the list when the box is focused.
            medEtComment.addTextChangedListener(PushTextWatcher(medIbCommPush));
            medEtComment.setOnFocusChangeListener(FocusListener());
        }

        public void onClick(View view) {
            int adapterPos = getAdapterPosition();
            if (adapterPos != RecyclerView.NO_POSITION) {
                MediaModel md = mediaModelList.get(adapterPos);
                if (view.getId() == cardMediaVideo.getId()) {
                    Intent detailIntent = new Intent(mContext, MediaActivity.class);
                    detailIntent.putExtra("meID",md.getId());
                    detailIntent.putExtra("ivME_MainImage",md.getPicture());
                    detailIntent.putExtra("tvME_Title",md.getTitle());
                    detailIntent.putExtra("tvME_Body",md.getBody());
                    detailIntent.putExtra("tvME_DateTime",md.getDatetime());
                    detailIntent.putExtra("tvME_Author",md.getAuthor());
                    detailIntent.putExtra("layoutType",md.getLayoutType());
                    detailIntent.putExtra("videoUrl",md.getUrl());

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        mContext.startActivity(detailIntent);
                    } else {
                        Pair<View, String> pair = new Pair<View, String>(ivME_MainImage, ivME_MainImage.getTransitionName());
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(((Activity) mContext), pair);
                        mContext.startActivity(detailIntent, options.toBundle());
                    }
                } else if (view.getId() == ivME_More.getId()) {
                    PopupMenu popup = new PopupMenu(mContext, ivME_More);
                    popup.inflate(R.menu.pop_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.mdt_delete:
                                    deleteDiag(mediaModelList.get(getAdapterPosition()).getId(),getAdapterPosition());
                                    return false;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                } else if (view.getId() == medIbCommPush.getId()) {
                    // A blank box, even one holding only spaces, posts nothing and disables the
                    // button instead; the watcher enables it again once real text is typed.
                    if (medEtComment.getText().toString().trim().length() > 0){
                        MediaComment(md, medEtComment, view, likes, comments);
                    } else {
                        medIbCommPush.setEnabled(false);
                    }
                } else if (view.getId() == medLike.getId()) {
                    // medLike is the toggle itself, and a ToggleButton flips its checked state
                    // before its click listener runs, so MediaLike sends the pre-tap state.
                    // Example: on a liked post the tap unchecks it and "true" is sent.
                    MediaLike(medLike, md, likes);
                } else if (view.getId() == medComment.getId()) {
                    MainActivity.MediaCommentDialog(mContext, String.valueOf(md.getId()), getAdapterPosition(), mediaModelList, MediaAdapter.this);
                } else if (view.getId() == commentBar.getId() || view.getId() == likes.getId() || view.getId() == comments.getId()) {
                    MainActivity.MediaCommentDialog(mContext, String.valueOf(md.getId()), getAdapterPosition(), mediaModelList, MediaAdapter.this);
                }
            }
        }
    }

    /**
     * Holder for layout type 7: a post with a file that can be downloaded and then opened,
     * alongside the like and comment controls.
     */
    private class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout llViews;
        private TextView tvViews;
        private TextView tvNew;
        private TextView md_username;
        private TextView md_timeago;
        private TextView tvME_Title;
        private TextView tvME_Body;
        private ImageView ivME_MainImage;
        private TextView likes;
        private TextView comments;
        private ToggleButton medLike;
        private Button medComment;
        private ImageView ivME_More;
        private CardView cardMediaDocument;
        private ImageView ivMD_Pic;
        private Button btnDownload;
        private ProgressBar pgDownloadProg;

        private DocumentViewHolder(View itemView) {
            super(itemView);
            cardMediaDocument = itemView.findViewById(R.id.cardMediaVideo);
            ivMD_Pic = itemView.findViewById(R.id.ivMD_Pic);
            ivME_MainImage = itemView.findViewById(R.id.ivME_MainImage);
            ivME_More = itemView.findViewById(R.id.ivME_More);
            llViews = itemView.findViewById(R.id.llViews);
            tvViews = itemView.findViewById(R.id.tvViews);
            tvNew = itemView.findViewById(R.id.tvNew);
            md_username = itemView.findViewById(R.id.md_author);
            md_timeago = itemView.findViewById(R.id.md_timeago);
            tvME_Title = itemView.findViewById(R.id.tvME_Title);
            tvME_Body = itemView.findViewById(R.id.tvME_Body);
            likes = itemView.findViewById(R.id.likes);
            comments = itemView.findViewById(R.id.comments);
            medLike = itemView.findViewById(R.id.medLike);
            medComment = itemView.findViewById(R.id.medComment);
            btnDownload = itemView.findViewById(R.id.btnDownload);
            pgDownloadProg = itemView.findViewById(R.id.pgDownloadProg);
            ivME_More.setOnClickListener(this);
            medLike.setOnClickListener(this);
            medComment.setOnClickListener(this);
            likes.setOnClickListener(this);
            comments.setOnClickListener(this);
            btnDownload.setOnClickListener(this);
        }

        public void onClick(View view) {
            int adapterPos = getAdapterPosition();
            if (adapterPos != RecyclerView.NO_POSITION) {
                MediaModel md = mediaModelList.get(adapterPos);
                if (view.getId() == ivME_More.getId()) {
                    PopupMenu popup = new PopupMenu(mContext, ivME_More);
                    popup.inflate(R.menu.pop_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.mdt_delete:
                                    deleteDiag(mediaModelList.get(getAdapterPosition()).getId(),getAdapterPosition());
                                    return false;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                } else if (view.getId() == medLike.getId()) {
                    MediaLike(medLike, md, likes);
                } else if (view.getId() == medComment.getId()) {
                    MainActivity.MediaCommentDialog(mContext, String.valueOf(md.getId()), getAdapterPosition(), mediaModelList, MediaAdapter.this);
                } else if (view.getId() == btnDownload.getId()) {
                    // Files go into a fixed documents folder under the external storage root;
                    // mkdirs creates the whole path on first use and simply returns false when it
                    // already exists.
                    final File downloadDir = new File(Environment.getExternalStorageDirectory() + "/AdarshMITR/documents/");
                    downloadDir.mkdirs();

                    // The local name comes from Functions.getFileName of the URL, the same name
                    // onBindViewHolder passes to documentExists, so a finished download also shows
                    // "open" on later binds.
                    String outputFile = Environment.getExternalStorageDirectory() + "/AdarshMITR/documents/" + Functions.getFileName(md.getUrl());
                    File file = new File(outputFile);
                    // The listener drives the row's progress bar and button label: progress 0 and
                    // bar shown before the run, percent updates during it, "open" and bar hidden
                    // on success, and "download" and bar hidden on cancel.
                    FileDownloader downloadTask = new FileDownloader(md.getUrl(),file, new FileDownloadListner() {
                        @Override
                        public void onPreExecute() {
                            pgDownloadProg.setProgress(0);
                            pgDownloadProg.setVisibility(View.VISIBLE);
                            btnDownload.setText(mContext.getString(R.string.downloading));
                        }

                        @Override
                        public void onProgress(int percent) {
                            pgDownloadProg.setProgress(percent);
                        }

                        @Override
                        public void onPostExecute() {
                            btnDownload.setText(mContext.getString(R.string.open));
                            pgDownloadProg.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancelled() {
                            btnDownload.setText(mContext.getString(R.string.download));
                            pgDownloadProg.setVisibility(View.GONE);
                        }
                    });

                    // The current label chooses the action, so a row whose label reads
                    // "downloading" ignores taps.
                    if (btnDownload.getText().toString().equals(mContext.getString(R.string.download))) {
                        // Started downloading
                        downloadTask.execute();
                    } else if (btnDownload.getText().toString().equals(mContext.getString(R.string.cancel))) {
                        // Cancel downloading
                        downloadTask.cancel(true);
                    } else if (btnDownload.getText().toString().equals(mContext.getString(R.string.open))) {
                        // The file is shared through FileProvider under the authority package name
                        // plus ".provider", with read permission granted, and its type is always
                        // application/pdf. If no installed app handles it, a toast is shown
                        // instead of letting ActivityNotFoundException escape.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            mContext.startActivity(intent);
                        } catch(ActivityNotFoundException e) {
                            Toast.makeText(mContext, "No Application available to view pdf", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder for layout type 3. Tapping the image opens PictureDetailActivity with the image's
     * on-screen bounds; the like, comment and menu controls behave as in the video row.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout llViews;
        private TextView tvViews;
        private TextView tvNew;
        private TextView md_username;
        private TextView md_timeago;
        private TextView caption;
        private ImageView ivME_MainImage;
        private TextView likes;
        private TextView comments;
        private ToggleButton medLike;
        private Button medComment;
        private ImageView ivME_More;
        private ImageView ivMD_Pic;
        private CardView cardMediaPhoto;

        private PhotoViewHolder(View v) {
            super(v);
            llViews = itemView.findViewById(R.id.llViews);
            tvViews = itemView.findViewById(R.id.tvViews);
            ivME_MainImage = itemView.findViewById(R.id.ivME_MainImage);
            ivMD_Pic = itemView.findViewById(R.id.ivMD_Pic);
            tvNew = itemView.findViewById(R.id.tvNew);
            md_username = itemView.findViewById(R.id.md_author);
            md_timeago = itemView.findViewById(R.id.md_timeago);
            caption = itemView.findViewById(R.id.caption);
            likes = itemView.findViewById(R.id.likes);
            comments = itemView.findViewById(R.id.comments);
            medLike = itemView.findViewById(R.id.medLike);
            medComment = itemView.findViewById(R.id.medComment);
            ivME_More = itemView.findViewById(R.id.ivME_More);
            ivME_More.setOnClickListener(this);
            ivME_MainImage.setOnClickListener(this);
            medLike.setOnClickListener(this);
            medComment.setOnClickListener(this);
            likes.setOnClickListener(this);
            comments.setOnClickListener(this);
        }

        public void onClick(View view) {
            int adapterPos = getAdapterPosition();
            if (adapterPos != RecyclerView.NO_POSITION) {
                MediaModel md = mediaModelList.get(adapterPos);
                if (view.getId() == ivME_MainImage.getId()) {
                    Intent intent = new Intent(mContext, PictureDetailActivity.class);

                    // pass the location so that the detail view can
                    // scale from this position
                    final int[] screenLocation = new int[2];
                    // getLocationOnScreen fills x and y of the image's top-left corner. With the
                    // view's width and height these give the detail screen its starting rectangle,
                    // for example left 0, top 420, width 1080 and height 810.
                    ivME_MainImage.getLocationOnScreen(screenLocation);

                    // let the detail view now whether the screen is rotated
                    int orientation = mContext.getResources().getConfiguration().orientation;
                    intent.putExtra("meID",md.getId());
                    intent.putExtra("orientation", orientation);
                    intent.putExtra("left", screenLocation[0]);
                    intent.putExtra("top", screenLocation[1]);
                    intent.putExtra("width", ivME_MainImage.getWidth());
                    intent.putExtra("height", ivME_MainImage.getHeight());
                    intent.putExtra("title", "");
                    intent.putExtra("image", md.getPicture());

                    // No activity starts when the post has no picture, but the pending transition
                    // is still overridden with no animation.
                    if (!md.getPicture().equals("")) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            mContext.startActivity(intent);
                        } else {
                            final Pair<View, String> pair = new Pair<View, String>(ivME_MainImage, ivME_MainImage.getTransitionName());
                            final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(((Activity) mContext), pair);
                            mContext.startActivity(intent, options.toBundle());
                        }
                    }
                    ((Activity) mContext).overridePendingTransition(0, 0);
                } else if (view.getId() == ivME_More.getId()) {
                    PopupMenu popup = new PopupMenu(mContext, ivME_More);
                    popup.inflate(R.menu.pop_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.mdt_delete:
                                    deleteDiag(mediaModelList.get(getAdapterPosition()).getId(),getAdapterPosition());
                                    return false;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                } else if (view.getId() == medLike.getId()) {
                    MediaLike(medLike, md, likes);
                } else if (view.getId() == medComment.getId()) {
                    MainActivity.MediaCommentDialog(mContext, String.valueOf(md.getId()), getAdapterPosition(), mediaModelList, MediaAdapter.this);
                }
            }
        }
    }

    /**
     * Holder for layout type 4. Its SliderLayout shows the post's pages, and tvSlideCount shows
     * either the position or an advertisement label; the label's tag holds the slide total set in
     * onBindViewHolder.
     */
    private class SliderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout llViews;
        private TextView tvViews;
        private TextView tvSlideCount;
        private TextView tvNew;
        private TextView md_username;
        private TextView md_timeago;
        private TextView caption;
        private SliderLayout slSlider;
        private TextView likes;
        private TextView comments;
        private ToggleButton medLike;
        private Button medComment;
        private ImageView ivME_More;
        private ImageView ivMD_Pic;
        private CardView cardMediaPhoto;

        private SliderViewHolder(View v) {
            super(v);
            llViews = itemView.findViewById(R.id.llViews);
            tvViews = itemView.findViewById(R.id.tvViews);
            tvSlideCount = itemView.findViewById(R.id.tvSlideCount);
            slSlider = itemView.findViewById(R.id.slSlider);
            ivMD_Pic = itemView.findViewById(R.id.ivMD_Pic);
            tvNew = itemView.findViewById(R.id.tvNew);
            md_username = itemView.findViewById(R.id.md_author);
            md_timeago = itemView.findViewById(R.id.md_timeago);
            caption = itemView.findViewById(R.id.caption);
            likes = itemView.findViewById(R.id.likes);
            comments = itemView.findViewById(R.id.comments);
            medLike = itemView.findViewById(R.id.medLike);
            medComment = itemView.findViewById(R.id.medComment);
            ivME_More = itemView.findViewById(R.id.ivME_More);
            ivME_More.setOnClickListener(this);

            // The slider's look is set once per holder: default transformer, top-left indicator
            // that is then hidden, a description animation for captions and a fixed duration.
            slSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            slSlider.setPresetIndicator(SliderLayout.PresetIndicators.Left_Top);
            slSlider.getPagerIndicator().setVisibility(View.GONE);
            slSlider.setCustomAnimation(new DescriptionAnimation());
            slSlider.setDuration(4000);

            slSlider.setOnClickListener(this);
            medLike.setOnClickListener(this);
            medComment.setOnClickListener(this);
            likes.setOnClickListener(this);
            comments.setOnClickListener(this);
            slSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The selected page's own bundle decides the label. A "slide" page shows its
                    // slideNo over the tag total, such as "2/3"; any other type shows the
                    // advertisement string and logs a SlideView event each time that page is
                    // selected. A null type leaves the label as it was.
                    Bundle slideBundle = slSlider.getCurrentSlider().getBundle();
                    String type = slideBundle.getString("type");
                    String slideNo = slideBundle.getString("slideNo");
                    if (type != null) {
                        if (type.equals("slide")) {
                            tvSlideCount.setText(slideNo + "/" + tvSlideCount.getTag());
                            tvSlideCount.setVisibility(View.VISIBLE);
                        } else {
                            tvSlideCount.setText(mContext.getString(R.string.advertisement));
                            tvSlideCount.setVisibility(View.VISIBLE);
                            new AdvertAnalytics.Builder(mContext)
                                    .setAdvertID(slideBundle.getString("addID"))
                                    .setUserID(AppConfig.UID)
                                    .setEvent("SlideView")
                                    .setSource("MainFeed")
                                    .execute();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        public void onClick(View view) {
            int adapterPos = getAdapterPosition();
            if (adapterPos != RecyclerView.NO_POSITION) {
                MediaModel md = mediaModelList.get(adapterPos);
                if (view.getId() == ivME_More.getId()) {
                    PopupMenu popup = new PopupMenu(mContext, ivME_More);
                    popup.inflate(R.menu.pop_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.mdt_delete:
                                    deleteDiag(mediaModelList.get(getAdapterPosition()).getId(),getAdapterPosition());
                                    return false;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                } else if (view.getId() == medLike.getId()) {
                    MediaLike(medLike, md, likes);
                } else if (view.getId() == medComment.getId()) {
                    MainActivity.MediaCommentDialog(mContext, String.valueOf(md.getId()), getAdapterPosition(), mediaModelList, MediaAdapter.this);
                }
            }
        }
    }

    /**
     * Holder for null or unknown rows; binding it only sets its bar to indeterminate.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Handles taps on any slide page, reading that page's bundle. "slide" pages open
     * PictureDetailActivity with the page's on-screen bounds and its caption as the title; every
     * other type is handled as an advert.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        Bundle objectBundle = slider.getBundle();
        if (slider.getBundle().getString("type").equals("slide")) {
            Intent intent = new Intent(mContext, PictureDetailActivity.class);

            // pass the location so that the detail view can
            // scale from this position
            final int[] screenLocation = new int[2];
            slider.getView().getLocationOnScreen(screenLocation);

            // let the detail view now whether the screen is rotated
            int orientation = mContext.getResources().getConfiguration().orientation;
            intent.putExtra("meID",objectBundle.getString("id"));
            intent.putExtra("orientation", orientation);
            intent.putExtra("left", screenLocation[0]);
            intent.putExtra("top", screenLocation[1]);
            intent.putExtra("width", slider.getView().getWidth());
            intent.putExtra("height", slider.getView().getHeight());
            // A missing caption key becomes an empty title, so the extra is never null.
            if (objectBundle.getString("caption") != null) {
                intent.putExtra("title", objectBundle.getString("caption"));
            } else {
                intent.putExtra("title", "");
            }
            intent.putExtra("image", slider.getUrl());

            // A page with an empty image URL starts nothing.
            if (!slider.getUrl().equals("")) {
                mContext.startActivity(intent);
            }
        } else {
            // Advert pages log a SlideClick event with the advert id from the bundle before any
            // link is opened.
            new AdvertAnalytics.Builder(mContext)
                    .setAdvertID(objectBundle.getString("addID"))
                    .setUserID(AppConfig.UID)
                    .setEvent("SlideClick")
                    .setSource("MainFeed")
                    .execute();
            // The advert link is read from the "addLink" key of the slide bundle. An empty string
            // means no browser intent is started, but the click is still logged above.
            if (!objectBundle.getString("addLink").equals("")) {
                Uri uri = Uri.parse(objectBundle.getString("addLink"));
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * Builds a watcher tied to one send button; each video holder gets its own instance, so the
     * enabled state follows only that row's box. Whitespace-only text counts as empty: "  "
     * disables the button and " a " enables it.
     */
    private TextWatcher PushTextWatcher(final ImageButton medIbCommPush){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().length() > 0){
                    medIbCommPush.setEnabled(true);
                } else {
                    medIbCommPush.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    /**
     * Scrolls the list vertically by 80 pixels when a comment box gains focus; losing focus does
     * nothing.
     */
    private View.OnFocusChangeListener FocusListener(){
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mRecyclerView.scrollBy(0, 80);
                }
            }
        };
    }

    /**
     * Asks for confirmation, then deletes through Functions.deleteMedia only when
     * AppConfig.netStat is true; with no network, answering yes closes the dialog and nothing
     * changes. The row is removed 500 ms later at the position captured when the menu item was
     * chosen, followed by a full refresh.
     */
    private void deleteDiag(final int ID, final int adPos) {
        new AlertDialog.Builder(mContext)
                .setTitle("Delete Media/News")
                .setMessage("Are you sure you want to delete this post?")
                .setPositiveButton(R.string.cnf_yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        if (AppConfig.netStat) {
                            Functions.deleteMedia(ID,mContext);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Removal is by index, so adPos must still refer to the same
                                    // post when the delayed runnable runs.
                                    mediaModelList.remove(adPos);
                                    notifyDataSetChanged();
                                }
                            },500);
                        }
                    }})
                .setNegativeButton(R.string.cnf_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).show();
    }

    /**
     * Posts the row's comment text with the user id, media id and the model's last-comment id.
     * Counts are changed only inside the success callback, where the post's likes, comments and
     * latest comment are fetched again.
     */
    private void MediaComment(final MediaModel data, final EditText edittext, final View view, final TextView likes, final TextView comments) {
        HashMap<String, String> medCObj = new HashMap<>();
        medCObj.put("uid", AppConfig.UID);
        medCObj.put("mid", String.valueOf(data.getId()));
        medCObj.put("comment", edittext.getText().toString());
        medCObj.put("lcid", String.valueOf(data.getLcID()));
        MainActivity.postMediaComment(mContext, medCObj, view, edittext, new Functions.MediaCommentCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public JSONObject onSuccess(JSONObject jsonObj) {
                // The refetch answer holds integer "likes" and "comments" and, when comments
                // exist, a "lastComment" object with avatar, username and comment; these update
                // both the visible labels and the model.
                Functions.fetchMediaLikeComment(mContext, String.valueOf(data.getId()), new Functions.MediaLikeCommentCallback() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public JSONObject onSuccess(JSONObject jsonO) {
                        try {
                            if (jsonO.getInt("likes") > 0) {
                                likes.setVisibility(View.VISIBLE);
                                likes.setText(mContext.getResources().getQuantityString(R.plurals.likes, jsonO.getInt("likes"), jsonO.getInt("likes")));
                            } else {
                                likes.setVisibility(View.GONE);
                            }
                            if (jsonO.getInt("comments") > 0) {
                                comments.setVisibility(View.VISIBLE);
                                // "lastComment" fills the row's last-comment bar. If the key is
                                // missing, the exception skips the comment text update.
                                JSONObject lastComment = jsonO.getJSONObject("lastComment");
                                comments.setText(mContext.getResources().getQuantityString(R.plurals.comments, jsonO.getInt("comments"), jsonO.getInt("comments")));
                                data.setLcIvUser(lastComment.getString("avatar"));
                                data.setLcTvUser(lastComment.getString("username"));
                                data.setLcTvComment(lastComment.getString("comment"));
                            } else {
                                comments.setVisibility(View.GONE);
                            }
                            // Counts are stored back as strings, so the "0" comparisons on the
                            // next bind see the new values.
                            data.setLikes(jsonO.getString("likes"));
                            data.setComments(jsonO.getString("comments"));
                            // The row is found again with indexOf instead of a stored position, so
                            // the right row is refreshed even if rows moved while the request ran;
                            // -1 means the post is no longer in the list and nothing is notified.
                            int itemPos = mediaModelList.indexOf(data);
                            if (itemPos >= 0) {
                                notifyItemChanged(itemPos);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
                // The keyboard is hidden as soon as the refetch has been requested.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                return null;
            }
        });
    }

    /**
     * Sends the negated toggle state as "state" and, on success, takes the returned state and
     * count as the truth, setting the model, the toggle and the plural likes label from them.
     * Example: true and 1 give the singular likes text, made visible; false and 0 hide the label.
     */
    private void MediaLike(final ToggleButton medLike, final MediaModel data, final TextView likes) {
        boolean bState = !medLike.isChecked();
        HashMap<String, String> medLObj = new HashMap<>();
        medLObj.put("uid", AppConfig.UID);
        medLObj.put("mid", String.valueOf(data.getId()));
        medLObj.put("state", String.valueOf(bState));
        Functions.setMediaLike(medLObj, mContext, new Functions.MediaLikeCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(final boolean state, final int likesCount) {
                Log.i("Check 4", String.valueOf(medLike.isChecked()));
                data.setLike(state);
                data.setLikes(String.valueOf(likesCount));
                // new Handler() binds to the calling thread's Looper, so this callback must run on
                // a thread that has one; a delay of 0 queues the view update as a new message
                // instead of running it inline.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        medLike.setChecked(state);
                        if (state) {
                            likes.setText(mContext.getResources().getQuantityString(R.plurals.likes, likesCount, likesCount));

                            if (likesCount > 0) {
                                likes.setVisibility(View.VISIBLE);
                            }
                        } else {
                            likes.setText(mContext.getResources().getQuantityString(R.plurals.likes, likesCount, likesCount));

                            if (likesCount == 0) {
                                likes.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 0);
            }
        });
    }

    /**
     * Variant for the news row: it makes the same request and the same model update, but the label
     * shows the bare number and the heart icon is swapped. The label is never hidden here, so an
     * unliked post with 0 likes shows "0".
     */
    private void MediaLike(final ToggleButton medLike, final MediaModel data, final TextView likes, final ImageView ivLikeHndl) {
        boolean bState = !medLike.isChecked();
        HashMap<String, String> medLObj = new HashMap<>();
        medLObj.put("uid", AppConfig.UID);
        medLObj.put("mid", String.valueOf(data.getId()));
        medLObj.put("state", String.valueOf(bState));
        Functions.setMediaLike(medLObj, mContext, new Functions.MediaLikeCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(final boolean state, final int likesCount) {
                Log.i("Check 4", String.valueOf(medLike.isChecked()));
                data.setLike(state);
                data.setLikes(String.valueOf(likesCount));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        medLike.setChecked(state);
                        if (state) {
                            ivLikeHndl.setImageResource(R.drawable.ic_liked);
                            likes.setText(String.valueOf(likesCount));

                            if (likesCount > 0) {
                                likes.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ivLikeHndl.setImageResource(R.drawable.ic_like);
                            likes.setText(String.valueOf(likesCount));
                        }
                    }
                }, 0);
            }
        });
    }

    /**
     * Attaches the shared player to the given view, creating it on first use, and then prepares
     * the URL for playback.
     */
    private void exoPlayerSetup(String urlToPlay, PlayerView mExoPlayer, AspectRatioFrameLayout aspect) {
        Uri mediaUri = Uri.parse(urlToPlay);
        initializePlayer(mExoPlayer, aspect);

        if (mediaUri == null) {
            return;
        }

        buildMediaSource(mediaUri, mExoPlayer);
    }

    /**
     * Builds the player only while the field is null; a later call with another view leaves the
     * player attached to the view it was first given.
     */
    private void initializePlayer(final PlayerView mExoPlayer, final AspectRatioFrameLayout arfAspectVideo) {
        if (player == null) {
            DefaultLoadControl loadControl = new DefaultLoadControl(
                    new DefaultAllocator(true, 16),
                    3000,
                    5000,
                    1500,
                    5000,
                    -1,
                    true);
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Adaptive track selection chooses the video quality from the bandwidth measured
            // during playback.
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);

            // Create the player
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(mContext), trackSelector, loadControl);
            mExoPlayer.setPlayer(player);
            mExoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // The frame's ratio follows the decoded video, scaled by its pixel aspect
                    // ratio: 1280 by 720 with a ratio of 1.0 gives about 1.78. A zero height falls
                    // back to 1 so there is no division by zero.
                    arfAspectVideo.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
                }

                @Override
                public void onRenderedFirstFrame() {

                }
            });
        }
    }

    /**
     * Prepares an extractor source for the URI, which handles single-file media such as MP4 rather
     * than adaptive manifests. Playback starts as soon as the player is ready, and the listener
     * below keeps the screen awake only while media is playing.
     */
    private void buildMediaSource(Uri mUri, PlayerView mExoPlayer) {
        // Measures bandwidth during playback. Can be null if not required.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mContext,
                Util.getUserAgent(mContext, mContext.getString(R.string.app_name)), bandwidthMeter);
        // This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mUri);
        // Prepare the player with the source.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        break;
                    case Player.STATE_ENDED:
                        break;
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_READY:
                        break;
                    default:

                }

                // The screen may sleep while the player is idle, has ended or is paused; it stays
                // on while buffering or ready with playback requested.
                if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !playWhenReady) {
                    mExoPlayer.setKeepScreenOn(false);

                } else {
                    mExoPlayer.setKeepScreenOn(true);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

        });
    }
}
