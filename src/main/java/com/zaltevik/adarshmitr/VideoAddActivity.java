/*
 * Lets the user attach a video to a media post and submit it to the server. The main path opens a
 * dialog listing a YouTube library fetched with Volley. Picking an entry fills the title, body,
 * thumbnail URL and video ID. The save button then posts those fields and, after a short delay,
 * returns RESULT_OK with the media fragment index. A second path picks a local video through a
 * chooser, plays it and builds a thumbnail, with UploadFileToServer and the upload dialog handling
 * progress and cancellation. The upload dialog, the field values and dialogClickListener are
 * shared by both paths, the back button and the cancel button.
 */
package com.zaltevik.adarshmitr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.zaltevik.adarshmitr.Adapters.YouTubeAdapter;
import com.zaltevik.adarshmitr.Animators.Slidr;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Models.YouTubeModel;
import com.zaltevik.adarshmitr.VideoLibs.UploadFileToServer;
import com.zaltevik.adarshmitr.Views.CustomVideoView;
import com.zaltevik.adarshmitr.library.Functions;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import com.kosalgeek.android.photoutil.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAddActivity extends AppCompatActivity {

    private Context mContext;
    private GalleryPhoto galleryPhoto;
    /**
     * Request code sent with the chooser intent in chooseVideo and matched in onActivityResult to
     * recognise the returned video.
     */
    private static final int SELECT_VIDEO = 3;
    /**
     * Content URI returned by the video chooser; it is handed back to videoPlayer whenever the
     * slides change or the play button is pressed.
     */
    private Uri selectedVideoUri;
    /**
     * Set only in UploadVideo; stays null on the YouTube path, which is why onDestroy and the
     * confirm listener check it before cancelling.
     */
    private UploadFileToServer uploadFileToServer;

    private Dialog uploadDialog;
    private DonutProgress donut_progress;
    private ProgressBar pg_progress;
    private Button updCancel;

    private CustomVideoView videoPlayer;
    private MediaController mediaController;
    private ImageView MediaImageView;
    private FrameLayout flThumb, flVideo;
    private Button ibSL1, ibSL2, btnSaveMedia, btnCanceMedia;
    private ImageView ivME_PlayBTN, addMediaImage;
    private EditText etMediaTitle, etMediaBody;
    /**
     * File path resolved by GalleryPhoto from the chosen URI, used for the local thumbnail and
     * passed to UploadFileToServer.
     */
    private String selectedPath;
    /**
     * Both start empty, and the save button treats an empty value as nothing chosen. Only a click
     * on a library entry sets them, so saving needs a library pick even when a local video was
     * chosen.
     */
    private String imagePath = "";
    private String videoID = "";
    private File mediaThumbFile;
    private Uri mediaUri, thumbSavedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_add);

        mContext = this;
        galleryPhoto = new GalleryPhoto(getApplicationContext());

        // Built once and reused for every save; it cannot be cancelled by back or outside taps, so
        // the only way out is updCancel, which goes through dialogClickListener, or hideDialog.
        uploadDialog = new Dialog(this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.upload_dialog);
        uploadDialog.setCancelable(false);
        donut_progress = uploadDialog.findViewById(R.id.donut_progress);
        pg_progress = uploadDialog.findViewById(R.id.pg_progress);
        updCancel = uploadDialog.findViewById(R.id.updCancel);

        videoPlayer = findViewById(R.id.videoPlayer);
        MediaImageView = findViewById(R.id.MediaImageView);
        flThumb = findViewById(R.id.flThumb);
        flVideo = findViewById(R.id.flVideo);
        ibSL1 = findViewById(R.id.ibSl1);
        ibSL2 = findViewById(R.id.ibSl2);
        btnSaveMedia = findViewById(R.id.btnSaveMedia);
        btnCanceMedia = findViewById(R.id.btnCanceMedia);
        ivME_PlayBTN = findViewById(R.id.ivME_PlayBTN);
        addMediaImage = findViewById(R.id.addMediaImage);
        etMediaTitle = findViewById(R.id.etMediaTitle);
        etMediaBody = findViewById(R.id.etMediaBody);

        // Pressing Enter in the title moves focus to the next view below instead of adding a line;
        // returning true consumes the key so no newline is inserted.
        etMediaTitle.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    etMediaTitle.focusSearch(View.FOCUS_DOWN).requestFocus();
                    return true;
                }

                return false;
            }
        });

        mediaController = new MediaController(this);
        videoPlayer.setMediaController(mediaController);
        mediaController.setAnchorView(videoPlayer);

        ibSL1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Slides between flThumb and flVideo with -1 and 200. Once the animation ends,
                // playback is stopped and the URI reloaded so the player is reset for next time,
                // and the play overlay is hidden.
                Slidr.slide(flThumb, flVideo, -1, 200,
                        new Slidr.SlidrListener() {
                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                videoPlayer.stopPlayback();
                                videoPlayer.setVideoURI(selectedVideoUri);
                                ivME_PlayBTN.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel() {

                            }

                            @Override
                            public void onAnimationRepeat() {

                            }
                        });
            }
        });

        ibSL2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etMediaTitle.requestFocus();
                // Opposite slide to ibSL1. Playback starts as the animation begins, so the video
                // is already running when flVideo comes into view.
                Slidr.slide(flVideo, flThumb, 1, 200,
                        new Slidr.SlidrListener() {

                            @Override
                            public void onAnimationStart() {

                                videoPlayer.setVideoURI(selectedVideoUri);
                                videoPlayer.start();
                            }

                            @Override
                            public void onAnimationCancel() {

                            }

                            @Override
                            public void onAnimationEnd() {

                            }

                            @Override
                            public void onAnimationRepeat() {

                            }
                        });
            }
        });

        ivME_PlayBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPlayer.setVideoURI(selectedVideoUri);
                videoPlayer.start();

                ivME_PlayBTN.setVisibility(View.GONE);
            }
        });

        btnSaveMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All four values must be present: trimmed title and body, plus imagePath and
                // videoID from a library pick. The button is disabled before the request so a
                // second tap cannot send a duplicate post.
                if (!etMediaTitle.getText().toString().trim().equals("") && !etMediaBody.getText().toString().trim().equals("") && !imagePath.equals("") && !videoID.equals("")){
                    btnSaveMedia.setEnabled(false);
                    showDialog();
                    uploadYouTube();
                } else {
                    Toast.makeText(mContext, "Please select video, enter Title or Message/Body.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCanceMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden onBackPressed, so the same confirmation applies as
                // for the hardware back key.
                onBackPressed();
            }
        });

        // Ask for confirmation before stopping the upload
        updCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares dialogClickListener with onBackPressed; because the upload dialog is
                // showing here, "Yes" takes the cancel-upload branch rather than finishing.
                new AlertDialog.Builder(VideoAddActivity.this)
                        .setTitle("Confirm")
                        .setMessage("are you sure to stop upload?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener)
                        .show();
            }
        });

        addMediaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ShowYouTubeLibrary();
            }
        });
    }

    /**
     * Drives the local-file upload. It shows the donut progress view and reveals the cancel button
     * after 1.5 seconds. It builds an UploadFileToServer from the params, selectedPath and
     * donut_progress, and keeps it in uploadFileToServer so it can be cancelled later.
     */
    private void UploadVideo(HashMap<String, String> params) {

        // Open Progress bar at center
        donut_progress.setVisibility(View.VISIBLE);

        // Show Cancel button after 1.5 sec
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updCancel.setVisibility(View.VISIBLE);
            }
        }, 1500);

        uploadFileToServer = new UploadFileToServer(getApplicationContext(), params, selectedPath, donut_progress, new UploadFileToServer.UploadListener() {
            @Override
            public void onSuccess(String response) {


                // Success waits 1.5 seconds before returning the media fragment index and closing;
                // an error instead hides the dialog at once and shows the message, leaving the
                // activity open.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Return a result pointing the caller to the media fragment
                        Intent intent = new Intent();
                        intent.putExtra("index", AppConfig.FragmentType.toInt(AppConfig.FragmentType.MEDIA));
                        setResult(RESULT_OK, intent);

                        hideDialog();
                        finish();
                    }
                }, 1500);
            }

            @Override
            public void onError(String message) {
                hideDialog();
                Toast.makeText(VideoAddActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the selected YouTube entry to mHOOK_ADD_VIDEO_ID on the shared AppController queue.
     * Any response passed to the success listener, whatever its content, waits 1.5 seconds,
     * then sets RESULT_OK with the MEDIA fragment index and finishes.
     */
    private void uploadYouTube() {

        if (btnSaveMedia != null)
            btnSaveMedia.setEnabled(false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.mHOOK_ADD_VIDEO_ID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                int timeOut = 1500;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Return a result pointing the caller to the media fragment
                        Intent intent = new Intent();
                        intent.putExtra("index", AppConfig.FragmentType.toInt(AppConfig.FragmentType.MEDIA));
                        setResult(RESULT_OK, intent);

                        hideDialog();
                        finish();

                    }
                }, timeOut);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                btnSaveMedia.setEnabled(true);

                // Error toast choice: when netStat is false, no_conn2 is shown. A null message
                // gives "No Connection Made to Server". A non-empty message is checked with
                // Functions.ConError, giving either the same text or the raw message. An empty
                // message shows no toast at all.
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (Functions.ConError(error)) {
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else
                        Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", AppConfig.UID);

                params.put("title", etMediaTitle.getText().toString().trim());
                params.put("body", etMediaBody.getText().toString().trim());
                params.put("image", imagePath);
                params.put("videoID", videoID);
                params.put("layout", "2");
                return params;
            }
        };

        // Adding our request to the shared queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Creates the library dialog, starts the fetch, widens the window to full width and shows it.
     * Volley delivers its callbacks on the main thread after this method returns, so the response
     * always finds the dialog's views already laid out.
     */
    private void ShowYouTubeLibrary() {

        final Dialog YouTubeLibrary = new Dialog(this);
        YouTubeLibrary.requestWindowFeature(Window.FEATURE_NO_TITLE);
        YouTubeLibrary.setContentView(R.layout.youtube_library);

        youtubeLibrary(mContext, YouTubeLibrary);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = YouTubeLibrary.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        YouTubeLibrary.show();
    }

    /**
     * The mContext parameter hides the field of the same name. The request is added to the shared
     * AppController queue, as in uploadYouTube.
     */
    private void youtubeLibrary(Context mContext, Dialog youTubeLibrary) {

        StringRequest req = new StringRequest(Request.Method.POST, AppConfig.MEDIA_YOUTUBE_LIBRARY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                RecyclerView recyclerView = youTubeLibrary.findViewById(R.id.youtubeRecycler);
                final RelativeLayout loadingLayout = youTubeLibrary.findViewById(R.id.loadingYoutubeLibrary);
                final RelativeLayout noLibrary = youTubeLibrary.findViewById(R.id.noLibrary);

                List<YouTubeModel> youTubeModels = new ArrayList<>();
                // The adapter is bound to the still-empty list first. Parsed models are then added
                // to that same list and shown by notifyDataSetChanged.
                final YouTubeAdapter youTubeAdapter = new YouTubeAdapter(mContext, youTubeModels, new YouTubeAdapter.onClickListener() {
                    @Override
                    public void onClick(View v, YouTubeModel youTubeModel) {

                        MediaImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        MediaImageView.setPadding(0, 0, 0, 0);

                        // Choosing an entry stores its thumbnail URL and video ID for the save
                        // check and the POST. It loads the thumbnail into MediaImageView and
                        // replaces whatever the user had typed in title and body.
                        imagePath = youTubeModel.getThumbnail();

                        videoID = youTubeModel.getVideoID();

                        Picasso.get()
                                .load(youTubeModel.getThumbnail())
                                .into(MediaImageView);

                        etMediaTitle.setText(youTubeModel.getTitle());
                        etMediaBody.setText(youTubeModel.getDescription());

                        youTubeLibrary.dismiss();
                    }
                });

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(youTubeAdapter);

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    // A missing "library" key throws here before any visibility change, so the
                    // catch only logs and the loading layout stays on screen.
                    JSONArray library = jsonResponse.getJSONArray("library");

                    Gson gson = new Gson();

                    // Example: an array of three objects hides the loading and empty views, shows
                    // the list and adds three models; an empty array shows noLibrary instead and
                    // leaves the list hidden.
                    if (library.length() > 0) {
                        noLibrary.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        for (int i = 0; i < library.length(); i++) {
                            // Each element is re-serialised and mapped by Gson onto YouTubeModel,
                            // so field names in the JSON must match the model's fields.
                            YouTubeModel youTubeModel = gson.fromJson(library.getJSONObject(i).toString(), YouTubeModel.class);
                            youTubeModels.add(youTubeModel);
                        }
                    } else {

                        noLibrary.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);

                    }


                    youTubeAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("YouTube Library", "Error: " + error.getMessage());

                // Same toast choice as in uploadYouTube, except that a null message here shows
                // slow_network instead of the no-connection text.
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (Functions.ConError(error)) {
                                Toast.makeText(mContext, "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else
                        Toast.makeText(getApplicationContext(), R.string.slow_network, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }

    private void showDialog() {
        if (!uploadDialog.isShowing())
            uploadDialog.show();
    }

    private void hideDialog() {
        // The cancel button is hidden on every close, so the next showing starts without it until
        // UploadVideo's 1.5 second delay reveals it again.
        updCancel.setVisibility(View.GONE);
        if (uploadDialog.isShowing())
            uploadDialog.dismiss();
    }

    @Override
    public void onBackPressed() {

        // Asks only when both title and body hold non-blank text; otherwise back closes at once.
        // "Yes" finishes the activity here because the upload dialog is not showing.
        if (!etMediaTitle.getText().toString().trim().equals("") && !etMediaBody.getText().toString().trim().equals("")) {

            new AlertDialog.Builder(this)
                    .setTitle("Are you sure?")
                    .setMessage("All your data will be cleared")
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
        } else
            super.onBackPressed();
    }

    private void chooseVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Uses ACTION_GET_CONTENT with any video MIME type inside a chooser, and the result comes
        // back to onActivityResult with SELECT_VIDEO.
        startActivityForResult(Intent.createChooser(intent, "Select a Video "), SELECT_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            if (requestCode == SELECT_VIDEO) {
                System.out.println("SELECT_VIDEO");
                // Anything other than RESULT_OK, or another request code, is ignored, so a
                // cancelled chooser leaves the previous selection in place.
                selectedVideoUri = data.getData();

                galleryPhoto.setPhotoUri(selectedVideoUri);
                selectedPath = galleryPhoto.getPath();
                // An empty resolved path shows a toast and skips playback and thumbnail work,
                // leaving selectedPath empty.
                if (!selectedPath.equals("")) {

                    videoPlayer.setVideoURI(selectedVideoUri);
                    videoPlayer.start();
                    ibSL2.setVisibility(View.VISIBLE);

                    // Create video thumbnail and set it to Media ImageView
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(selectedPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    MediaImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    MediaImageView.setPadding(0, 0, 0, 0);
                    MediaImageView.setImageBitmap(bitmap);

                    // The name includes the current time in milliseconds, so each pick gets a new
                    // file under the .media folder on external storage; mkdirs creates the folder
                    // chain when it is missing.
                    String mediaThumbName = "mediaThumb_" + System.currentTimeMillis() + ".jpg";
                    mediaThumbFile = new File(Environment.getExternalStorageDirectory() + "/AdarshMITR/.media", mediaThumbName);
                    mediaThumbFile.getParentFile().mkdirs();//Creating directories

                    // The URI for the view's current bitmap is resolved to a path again through
                    // GalleryPhoto. The image is reloaded at a requested 512 by 512 and then
                    // passed with the "media" folder and the new name to the second
                    // getLocalBitmapUri call.
                    thumbSavedUri = Functions.getLocalBitmapUri(MediaImageView);
                    galleryPhoto.setPhotoUri(thumbSavedUri);
                    String photoPath = galleryPhoto.getPath();
                    try {
                        Bitmap imgBitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                        MediaImageView.setImageBitmap(imgBitmap);
                        MediaImageView.setPadding(0, 0, 0, 0);
                        MediaImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        thumbSavedUri = Functions.getLocalBitmapUri(MediaImageView, "media", mediaThumbName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "Direct External Memory input not supported", Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Cancels a running file upload when the activity is destroyed; the YouTube POST is not
        // tracked here.
        if (uploadFileToServer != null)
            uploadFileToServer.cancel(true);

        super.onDestroy();
    }

    /**
     * Field initialiser, so the listener exists before onCreate wires it to both confirmation
     * dialogs. "Yes" either stops a running upload or finishes the activity, depending on whether
     * the upload dialog is showing; "No" only closes the alert.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    if (uploadDialog.isShowing()) {
                        // Hides the upload dialog first and then cancels the file task when one
                        // exists; on the YouTube path there is no task, so only the dialog is
                        // closed.
                        hideDialog();
                        if (uploadFileToServer != null)
                            uploadFileToServer.cancel(true);
                    } else
                        finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };
}
