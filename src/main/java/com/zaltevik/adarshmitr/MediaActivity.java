/*
 * Shows one media post with its title, date, author and HTML body, an image, an optional video, a
 * preview card for the first link in the body, and an optional advertisement. onCreate takes one
 * of two paths: a "meID" extra fills the views from intent extras at once and then refreshes them
 * from the server, while a "postid" extra shows a blocking dialog and fills everything from
 * getMediaPost's response. getMediaPost writes the server's picture and video url back into the
 * intent extras, and the image click and YouTube paths read those extras, so they see the server
 * values once the response has arrived. A video url is played either by an ExoPlayer instance kept
 * in the player field, created lazily and released on back press or destroy, or by the YouTube
 * player view.
 */
package com.zaltevik.adarshmitr;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;
import com.zaltevik.adarshmitr.Animators.TransitionUtils;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Models.MediaModel;
import com.zaltevik.adarshmitr.Service.AdvertAnalytics;
import com.zaltevik.adarshmitr.Service.QueryBuilder;
import com.zaltevik.adarshmitr.Views.AdView;
import com.zaltevik.adarshmitr.Views.WhatsappViewCompat;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.listner.YouTubeMeta;
import com.squareup.picasso.Picasso;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.RichLinkListener;
import io.github.ponnamkarthik.richlinkpreview.RichLinkViewTwitter;
import io.github.ponnamkarthik.richlinkpreview.ViewListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaActivity extends YouTubeBaseActivity {
    /**
     * Read from a string resource and passed as the first argument to ytPlayerView.initialize.
     */
    private String playerConfig;
    private ImageView ivME_MainImage, ivME_YouTubeThumb, ivME_BackBTN, ivME_PlayBTN;
    private TextView tvME_Title, tvME_DateTime, tvME_PostBy, tvME_Body, vidStatus;
    private LinearLayout tray;
    private LinearLayout llTopLayout, llBottomLayout;
    private YouTubePlayerView ytPlayerView;
    private PlayerView mExoPlayer;
    private RichLinkViewTwitter rlvTwitter;
    private static final String TAG = MediaActivity.class.getSimpleName();

    private Context mContext;
    /**
     * Zero until it is set from the "meID" extra or from the server's MediaModel id; the share
     * link embeds the current value.
     */
    private int postID = 0;
    Handler mHandler;
    Runnable mRunnable;
    /**
     * Null until initializePlayer runs, and set back to null after each release, so the lifecycle
     * methods and initializePlayer can tell whether a live instance exists.
     */
    SimpleExoPlayer player;
    private Uri mVideoUri;
    private RelativeLayout rlShare, rlExoPlayerView, rlYouTubePlayer, ivME_PlayBTNHolder;
    private AdView adView;
    private ProgressBar pgBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        // Kept so that listeners and request callbacks, where this would be the anonymous class,
        // can still reach the activity.
        mContext = this;
        adView = findViewById(R.id.adView);
        rlShare = findViewById(R.id.rlShare);
        rlExoPlayerView = findViewById(R.id.rlExoPlayerView);
        rlYouTubePlayer = findViewById(R.id.rlYouTubePlayer);
        vidStatus = findViewById(R.id.vidStatus);
        ivME_PlayBTN = findViewById(R.id.ivME_PlayBTN);
        ivME_PlayBTNHolder = findViewById(R.id.ivME_PlayBTNHolder);
        pgBuffer = findViewById(R.id.pgBuffer);
        playerConfig = getString(R.string.player_conf);
        // Lets AppCompat inflate vector drawables from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        ytPlayerView = findViewById(R.id.ytPlayerView);
        mExoPlayer = findViewById(R.id.exoPlayer);
        // The buffering spinner stays hidden until exoPlayerSetup starts loading a video.
        pgBuffer.setVisibility(View.GONE);
        rlvTwitter = findViewById(R.id.rlvTwitter);
        ivME_MainImage = findViewById(R.id.ivME_MainImage);
        ivME_YouTubeThumb = findViewById(R.id.ivME_YouTubeThumb);
        ivME_BackBTN = findViewById(R.id.ivME_BackBTN);
        tvME_Title = findViewById(R.id.tvME_Title);
        tvME_DateTime = findViewById(R.id.tvME_DateTime);
        tvME_PostBy = findViewById(R.id.tvME_PostBy);
        tvME_Body = findViewById(R.id.tvME_Body);

        tray = findViewById(R.id.tray);
        llTopLayout = findViewById(R.id.llTopLayout);
        llBottomLayout = findViewById(R.id.llBottomLayout);

        // The error layout stays hidden until getMediaPost fails while its dialog is showing.
        findViewById(R.id.rlError).setVisibility(View.GONE);
        // Default body text, shown only if neither extra is present; both paths replace it.
        tvME_Body.setText(getString(R.string.about_msg));

        // On this path the caller supplies every field as an extra, so the post renders at once;
        // the server call below runs without a dialog and then overwrites the views with fresh
        // values.
        if (getIntent().hasExtra("meID")) {
            postID = getIntent().getIntExtra("meID", 0);
            Functions.updateMediaView(getIntent().getIntExtra("meID", 0));

            // With no image url, nothing is loaded, and the view keeps its layout drawable
            // uncropped inside a 10-pixel padding.
            if (getIntent().getStringExtra("ivME_MainImage").equals("")) {
                ivME_MainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ivME_MainImage.setPadding(10, 10, 10, 10);
            } else {
                ivME_YouTubeThumb.setVisibility(View.GONE);
                ivME_MainImage.setVisibility(View.VISIBLE);

                ivME_MainImage.setPadding(0, 0, 0, 0);
                ivME_MainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.get().load(getIntent().getStringExtra("ivME_MainImage")).placeholder(R.drawable.logo).into(ivME_MainImage);
            }

            tvME_Title.setText(getIntent().getStringExtra("tvME_Title"));
            tvME_DateTime.setText(getIntent().getStringExtra("tvME_DateTime"));
            tvME_PostBy.setText(getIntent().getStringExtra("tvME_Author"));
            // The body is parsed as HTML so that getUrls returns its link spans; getRichLink reads
            // them from the text just set, so it must come after setText.
            tvME_Body.setText(Html.fromHtml(getIntent().getStringExtra("tvME_Body")));
            getRichLink(tvME_Body.getUrls());

            // The video is set up from the extra first; when the response arrives,
            // setupVideoPlayer runs again with the server url, and initializePlayer then reuses
            // the existing player.
            setupVideoPlayer(getIntent().getStringExtra("videoUrl"));
            getMediaPost(String.valueOf(postID), false);

        } else if (getIntent().hasExtra("postid")) {
            getMediaPost(getIntent().getStringExtra("postid"), true);
        }

        // Opens PictureDetailActivity with the image's screen position, size and orientation so
        // the detail view can start from where the thumbnail sits; on API 21 and later a shared
        // element transition keyed by the view's transition name is used.
        ivME_MainImage.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, PictureDetailActivity.class);

            int[] screenLocation = new int[2];
            // Fills the array with the view's x and y in screen pixels.
            ivME_MainImage.getLocationOnScreen(screenLocation);
            intent.putExtra("orientation", mContext.getResources().getConfiguration().orientation);

            intent.putExtra("left", screenLocation[0]).putExtra("top", screenLocation[1])
                    .putExtra("width", ivME_MainImage.getWidth()).putExtra("height", ivME_MainImage.getHeight())
                    .putExtra("title", "").putExtra("image", getIntent().getStringExtra("ivME_MainImage"));

            // The detail activity is started only when the post has an image; on the "postid" path
            // the image extra is missing until the server has answered. overridePendingTransition
            // still runs either way.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("ivME_MainImage"))) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent);
                } else {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                            ivME_MainImage, ivME_MainImage.getTransitionName());
                    startActivity(intent, options.toBundle());
                }
            }
            // Passing zero for both resources turns off the default window animation.
            overridePendingTransition(0, 0);
        });

        // Starts the ExoPlayer if one exists and hides the image and play button overlay; when
        // there is no ExoPlayer, as on the YouTube path or with no video, only the overlay is
        // hidden.
        ivME_PlayBTN.setOnClickListener(v -> {
            if (player != null) {
                player.setPlayWhenReady(true);
                player.getPlaybackState();
            }
            ivME_MainImage.setVisibility(View.GONE);
            ivME_PlayBTNHolder.setVisibility(View.GONE);
        });

        // Builds a plain-text message: the title wrapped in asterisks, the start of the body cut
        // by Functions.stripText with a limit of 100, a fixed suffix, then the share url and a
        // closing line.
        rlShare.setOnClickListener(v -> { // Share link
            Intent share = new Intent(Intent.ACTION_SEND);
            // On the "postid" path postID is set once the server has answered.
            String urlToShare = "http://share.example/sharer/share/media/" + postID  ;

            // Add data to the intent, the receiving app will decide
            // what to do with it.
            share.putExtra(Intent.EXTRA_TEXT, "*" + tvME_Title.getText().toString() + "*\n"
                    + Functions.stripText(tvME_Body.getText().toString(), 100) + "... और पढ़ने के लिये क्लिक करे\n"
                    + urlToShare + "\n\nShared using\n*" + "Adarsh MITR App" + "*"
            );
            // The text/plain type lets any app that accepts plain text appear in the chooser.
            share.setType("text/plain");

            startActivity(Intent.createChooser(share, "Share Media"));
        });

        WhatsappViewCompat.applyFormatting(tvME_Body);

        // On API 21 and later the tray is hidden while the shared element enters, then slides up
        // and fades in once it ends; older platforms just show the tray.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    tray.setAlpha(0);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.KITKAT)
                public void onTransitionEnd(Transition transition) {
                    // The tray starts below its resting place by the pixel value
                    // TransitionUtils.dpToPixels returns for 72, so animating translationY back to
                    // 0 reads as a slide up.
                    tray.setTranslationY(TransitionUtils.dpToPixels(MediaActivity.this, 72));
                    tray.animate().alpha(1)
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator());
                    // The listener removes itself, so the tray animation runs only on the first
                    // transition end.
                    transition.removeListener(this);
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        } else {
            tray.setVisibility(View.VISIBLE);
        }

        // The back arrow goes through onBackPressed, so the player release and the tray fade
        // happen there as well.
        ivME_BackBTN.setOnClickListener(v -> onBackPressed());
    }

    private void setupVideoPlayer(String videoUrl) {

        // The url must not be null, since equals is called on it directly.
        if (!videoUrl.equals("")) {
            // Network state is read once, at call time; a later change in connectivity does not
            // re-run this method.
            if (AppConfig.netStat) {
                ivME_MainImage.setVisibility(View.GONE);

                // A plain, case-sensitive substring test on the whole url, not only its path.
                if (videoUrl.contains("assets") || videoUrl.contains("videos")) {
                    rlYouTubePlayer.setVisibility(View.GONE);
                    rlExoPlayerView.setVisibility(View.VISIBLE);
                    exoPlayerSetup(videoUrl);
                } else {
                    rlYouTubePlayer.setVisibility(View.VISIBLE);
                    rlExoPlayerView.setVisibility(View.GONE);
                    ivME_YouTubeThumb.setVisibility(View.VISIBLE);

                    ivME_YouTubeThumb.setPadding(0, 0, 0, 0);
                    ivME_YouTubeThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The YouTube thumbnail comes from the same image extra used for the main
                    // picture.
                    Picasso.get().load(getIntent().getStringExtra("ivME_MainImage")).placeholder(R.drawable.logo).into(ivME_YouTubeThumb);
                    // This passes the "videoUrl" extra, not the videoUrl argument. getMediaPost
                    // writes the server's url into that extra first.
                    YouTubeVideoPlay(getIntent().getStringExtra("videoUrl"));
                    // This status stays visible until YouTube initialization succeeds and hides
                    // it.
                    vidStatus.setText(getString(R.string.loading_video));
                    vidStatus.setBackgroundColor(getResources().getColor(R.color.PermissionDenied));
                }
            } else {
                vidStatus.setText(getString(R.string.no_conn2));
                vidStatus.setBackgroundColor(getResources().getColor(R.color.solidRedPressed));
            }


        } else {
            // With no video, the status and the ExoPlayer view are hidden and the main image stays
            // visible.
            vidStatus.setVisibility(View.GONE);
            mExoPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses only the first link span: its url text is removed from the body and a preview card is
     * shown, filled from Functions.getYouTubeMeta for YouTube links and by the card's own setLink
     * for any other link. With no links, the card is hidden.
     */
    private void getRichLink(URLSpan[] urlSpans) {
        if (urlSpans.length > 0) {
            String url = urlSpans[0].getURL();
            // The replacement works on plain text from toString, so setting it back drops the HTML
            // spans; every occurrence of the url is removed, not only the first.
            tvME_Body.setText(tvME_Body.getText().toString().replace(url, "").trim());
            rlvTwitter.setVisibility(View.VISIBLE);

            if (url.toLowerCase().contains("youtube") || url.toLowerCase().contains("youtu.be")) {
                Functions.getYouTubeMeta(url, new YouTubeMeta() {
                    @Override
                    public void metaData(MetaData metaData) {
                        // Null metadata from the lookup hides the card again.
                        if (metaData != null) {
                            rlvTwitter.setLinkFromMeta(metaData);
                            // The card's default click is turned off, so the listener below opens
                            // the metadata url in a browser through ACTION_VIEW instead.
                            rlvTwitter.setDefaultClickListener(false);
                            rlvTwitter.setClickListener(new RichLinkListener() {
                                @Override
                                public void onClicked(View view, MetaData data) {
                                    // Open link on click
                                    if (metaData.getUrl() != null) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(metaData.getUrl()));
                                        startActivity(browserIntent);
                                    }
                                }
                            });
                        } else {
                            rlvTwitter.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // For other links the card loads its preview itself; both callbacks do nothing, so
                // the card stays visible whatever the outcome.
                rlvTwitter.setLink(url, new ViewListener() {
                            @Override
                            public void onSuccess(boolean status) {
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        }
                );
            }

        } else {
            rlvTwitter.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner, the player view and the status, then creates the player before preparing
     * a source; buildMediaSource uses the player field directly, so initializePlayer must run
     * first.
     */
    private void exoPlayerSetup(String videoUrl) {
        pgBuffer.setVisibility(View.VISIBLE);
        mExoPlayer.setVisibility(View.VISIBLE);
        vidStatus.setVisibility(View.VISIBLE);

        mVideoUri = Uri.parse(videoUrl);
        initializePlayer();
        if (mVideoUri != null) {
            buildMediaSource(Uri.parse(videoUrl));
        }


    }

    /**
     * Builds the player only once; later calls find player set and return without changes.
     */
    private void initializePlayer() {
        if (player == null) {

            // custom LoadControl buffer settings
            DefaultAllocator allocator = new DefaultAllocator(true, 16);
            // Buffering keeps between 3 and 5 seconds of media loaded; playback starts once 1.5
            // seconds are buffered, and after a stall it resumes only when 5 seconds are ready.
            int MIN_BUFFER_DURATION = 3000; // three seconds
            int MAX_BUFFER_DURATION = 5000; // five seconds
            int MIN_PLAYBACK_START_BUFFER = 1500; // 1.5 second
            int MIN_PLAYBACK_RESUME_BUFFER = 5000; // 5 seconds
            // The value -1 leaves the byte target unset, so the load control derives it from the
            // selected tracks.
            int TARGET_BUFFER_BYTES = -1;
            // With time prioritized, loading goes on until the minimum duration is buffered even
            // if the byte target is already reached.
            boolean PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS_FLAG = true;

            DefaultLoadControl loadControl = new DefaultLoadControl(allocator,
                    MIN_BUFFER_DURATION,
                    MAX_BUFFER_DURATION,
                    MIN_PLAYBACK_START_BUFFER,
                    MIN_PLAYBACK_RESUME_BUFFER,
                    TARGET_BUFFER_BYTES,
                    PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS_FLAG);

            //Bandwidth meter
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            //Track selector
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            // The adaptive factory lets the selector switch video quality based on the bandwidth
            // meter's estimates.
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            //creating the actual Player object from factory class
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector, loadControl);

            //assign player to simple exo player from xml
            mExoPlayer.setPlayer(player);

            //fit the video inside the view
            mExoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    AspectRatioFrameLayout videoFrame = findViewById(R.id.mVideoFrame);
                    // The frame ratio is width times pixel aspect over height; for 1920x1080 with
                    // square pixels this gives 1920 / 1080 ≈ 1.78. A height of 0 falls back to 1,
                    // which avoids dividing by zero.
                    videoFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
                }

                @Override
                public void onRenderedFirstFrame() {
                    // Do nothing as of now
                }
            });
        }
    }

    /**
     * Wraps the uri in an ExtractorMediaSource for progressive media files, prepares the player
     * and starts it right away, then registers a listener that drives keep-screen-on and the
     * buffering spinner.
     */
    private void buildMediaSource(Uri mUri) {
        // The bandwidth meter is handed to the data source factory so that transfers update its
        // estimates.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        //use a factory to create mediasources from the Uris passed from the intent
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext,
                Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);

        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri);

        //pass the mediasources to the exoplayer
        player.prepare(videoSource);

        //just instantly plays the video soon as things load
        player.setPlayWhenReady(true);

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The screen stays on only while playback is wanted and the player is ready or
                // buffering; the pause in onPause sets playWhenReady false and so lets the screen
                // turn off.
                if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED ||
                        !playWhenReady) {
                    mExoPlayer.setKeepScreenOn(false);
                } else { // STATE_READY, STATE_BUFFERING
                    mExoPlayer.setKeepScreenOn(true);
                }

                // The spinner shows while buffering; ready and ended both hide the spinner and the
                // status text.
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_BUFFERING:
                        pgBuffer.setVisibility(View.VISIBLE);
                        break;
                    case Player.STATE_READY:
                        vidStatus.setVisibility(View.GONE);
                        pgBuffer.setVisibility(View.GONE);
                        break;
                    case Player.STATE_ENDED:
                        vidStatus.setVisibility(View.GONE);
                        pgBuffer.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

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
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    private YouTubePlayer.OnInitializedListener onInitializedListener;
    private YouTubePlayer mYouTubePlayer;

    /**
     * Initializes the YouTube view asynchronously; on success the argument is passed to loadVideo
     * as a video id, and the thumbnail and status are hidden. On failure nothing changes, so the
     * loading status stays in place.
     */
    private void YouTubeVideoPlay(String videoID) {
        onInitializedListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                mYouTubePlayer = youTubePlayer;
                // playbackEventListener is assigned further down in this method, after this object
                // is built but before initialize is called, so it is already set when success
                // runs.
                youTubePlayer.setPlaybackEventListener(playbackEventListener);
                youTubePlayer.loadVideo(videoID);
                ivME_YouTubeThumb.setVisibility(View.GONE);
                vidStatus.setVisibility(View.GONE);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            }
        };

        playbackEventListener = new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
                ivME_YouTubeThumb.setVisibility(View.GONE);
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onBuffering(boolean b) {
            }

            @Override
            public void onSeekTo(int i) {
                // Logs the seek target the player reports.
                Log.e("Seek", " : " + i);
            }
        };

        ytPlayerView.initialize(playerConfig, onInitializedListener);
    }

    private YouTubePlayer.PlaybackEventListener playbackEventListener;

    /**
     * POSTs postID to AppConfig.GET_MEDIA_ID through Volley, expects a JSON object with a "media"
     * array, maps its first element to a MediaModel with Gson, and renders it. The error layout
     * appears only when the dialog was showing, so on the "meID" path a failure leaves the content
     * from the extras on screen.
     */
    private void getMediaPost(final String postID, boolean showDialog) {
        // The dialog is built even when it is not shown, so every callback can check isShowing the
        // same way.
        final ProgressDialog pgDialog = new ProgressDialog(mContext);
        pgDialog.setTitle("Loading..");
        pgDialog.setCancelable(false);

        if (showDialog) {
            findViewById(R.id.rlLoading).setVisibility(View.VISIBLE);
            pgDialog.show();
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.GET_MEDIA_ID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response is compared as raw text, so an empty array with whitespace is
                    // still parsed. An empty "media" array or a malformed reply throws
                    // JSONException, which shows the error layout like "[]".
                    if (!response.equals("[]")) {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray jsonArray = jObj.getJSONArray("media");
                        // Only the first element of the array is used; any further entries are
                        // ignored.
                        final MediaModel mediaModel = new Gson().fromJson(jsonArray.getJSONObject(0).toString(), MediaModel.class);

                        // Dismissing the dialog and the loading layout happens only on the path
                        // that showed them.
                        if (pgDialog != null) {
                            if (pgDialog.isShowing()) {
                                pgDialog.dismiss();
                                findViewById(R.id.rlLoading).setVisibility(View.GONE);
                            }
                        }

                        // Uses the same image rule as onCreate: a non-empty picture is cropped to
                        // fill, and an empty one keeps the padded layout drawable.
                        if (!mediaModel.getPicture().equals("")) {
                            ivME_YouTubeThumb.setVisibility(View.GONE);
                            ivME_MainImage.setVisibility(View.VISIBLE);

                            ivME_MainImage.setPadding(0, 0, 0, 0);
                            ivME_MainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            Picasso.get().load(mediaModel.getPicture()).placeholder(R.drawable.logo).into(ivME_MainImage);

                        } else {
                            ivME_MainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            ivME_MainImage.setPadding(10, 10, 10, 10);
                        }

                        tvME_Title.setText(mediaModel.getTitle());
                        tvME_DateTime.setText(mediaModel.getDatetime());
                        tvME_PostBy.setText(mediaModel.getAuthor());
                        tvME_Body.setText(Html.fromHtml(mediaModel.getBody()));
                        // The link preview is rebuilt from the server's body, replacing the one
                        // built from the extras.
                        getRichLink(tvME_Body.getUrls());

                        String videoUrl = mediaModel.getUrl();
                        // The id from the server replaces the field, so the share link works on
                        // the "postid" path too.
                        MediaActivity.this.postID = mediaModel.getId();
                        // These extras are written before setupVideoPlayer because its YouTube
                        // branch reads the "videoUrl" extra instead of its argument; the image
                        // click reads the picture extra later as well.
                        getIntent().putExtra("ivME_MainImage", mediaModel.getPicture()).putExtra("videoUrl", videoUrl);

                        setupVideoPlayer(videoUrl);

                        // configure advertisement for media view
                        if (mediaModel.getAdID() != 0) {
                            adView.setVisibility(View.VISIBLE);
                        } else {
                            adView.setVisibility(View.GONE);
                        }
                        adView.setAdTitle(mediaModel.getAdTitle());
                        adView.setAdBody(mediaModel.getAdDesc());
                        adView.setAdImage(mediaModel.getAdImagePath());
                        adView.setCtaHint(mediaModel.getAdButtonTitle());

                        // A click records a "MediaViewClick" analytics event with the click
                        // source, user id and ad id, then opens the button link, or the website
                        // when the link is empty.
                        adView.setOnAdClickListner((v, source) -> {
                            new AdvertAnalytics.Builder(mContext).setSource(source).setEvent("MediaViewClick")
                                    .setUserID(AppConfig.UID).setAdvertID(mediaModel.getAdID()).execute();

                            Uri uri;
                            uri = Uri.parse(!mediaModel.getAdButtonLink().equals("")
                                    ? mediaModel.getAdButtonLink() : mediaModel.getAdWebsite());

                            if (uri != null) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                mContext.startActivity(browserIntent);
                            }
                        });

                    } else {
                        // A literal "[]" reply counts as no such post and shows the error layout,
                        // but only when the dialog was showing.
                        if (pgDialog != null) {
                            if (pgDialog.isShowing()) {
                                pgDialog.dismiss();
                                findViewById(R.id.rlError).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pgDialog.isShowing()) {
                        pgDialog.dismiss();
                        findViewById(R.id.rlError).setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors land here and are logged with the request name.
                Log.e(TAG, "getMediaPost " + error.getMessage());
                if (pgDialog.isShowing()) {
                    pgDialog.dismiss();
                    findViewById(R.id.rlError).setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                QueryBuilder queryBuilder = new QueryBuilder();
                queryBuilder.put("postID", postID);
                return queryBuilder.build();
            }
        };

        // The tag "getMediaPost" is attached to the request when it joins the application-wide
        // queue.
        AppController.getInstance().addToRequestQueue(strReq, "getMediaPost");
    }

    /**
     * Releases the player first so playback stops before the activity goes, puts the image back in
     * place of the video, and starts the tray fade-out and slide-down; finish is called at once,
     * so the animation runs during the exit.
     */
    @Override
    public void onBackPressed() {
        if (player != null) {
            player.release();
            player = null;
        }

        mExoPlayer.setVisibility(View.GONE);
        ivME_MainImage.setVisibility(View.VISIBLE);
        tray.animate().alpha(0).setInterpolator(new AccelerateInterpolator())
                .translationY(TransitionUtils.dpToPixels(this, 72)).start();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * Pauses playback without releasing the player, so onResume can continue from the same
     * position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }

        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playWhenReady is set true whenever a player exists, so ExoPlayer playback resumes on
        // return even if it was paused before the activity was left.
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After onBackPressed the player is already null, so the release here is skipped.
        if (player != null) {
            //releasing resources when player is destroyed
            player.release();
            player = null;
        }
    }
}
