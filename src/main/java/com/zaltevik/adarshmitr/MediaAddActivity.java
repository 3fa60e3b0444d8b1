/*
 * Lets the user compose a media post and send it to AppConfig.mHOOK_ADD_MEDIA, in one of two modes
 * chosen by the launching intent. In form mode the user fills in a title and body and may attach
 * an image picked from the device. In caption mode, where the "photo" extra is true, the form
 * fields are hidden, the image picker opens at once and a caption is sent instead. A picked image
 * passes from onActivityResult into mSavedUri and mediaImageFile, which uploadImageAsync later
 * reads to build the POST fields along with AppConfig.UID. A reply judged successful returns
 * RESULT_OK and closes the screen after a short delay, while any failure in uploadImageAsync
 * re-enables the send controls for another try.
 */
package com.zaltevik.adarshmitr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.library.Functions;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import com.kosalgeek.android.photoutil.ImageBase64;
import com.kosalgeek.android.photoutil.ImageLoader;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.EachExceptionsHandler;
import com.kosalgeek.genasync12.PostResponseAsyncTask;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

public class MediaAddActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private RelativeLayout lytUpload;

    private EditText etMediaTitle, etMediaBody, etCaption;

    private Button btnCanceMedia, btnSaveMedia;

    private ImageButton ibSendCap;

    private GalleryPhoto galleryPhoto;

    private ImageView MediaImageView, addMediaImage;



    /**
     * Holds the picked image on disk. uploadImageAsync decodes this path at send time, and only
     * when mSavedUri is non-null.
     */
    private File mediaImageFile;

    /**
     * Non-null only after a successful pick and load in onActivityResult. It decides whether an
     * "image" field is sent, and it is set back to null when the picked file cannot be loaded.
     */
    private Uri mSavedUri;

    private ProgressDialog pDialog;

    private String selectedPhoto;

    /**
     * Request code that ties both picker launches to their result in onActivityResult. Any value
     * works as long as both sides use this field.
     */
    private int MEDIA_IMAGE_SELECT = 1245;
    /**
     * Caption-mode flag, set once in onCreate. It picks the POST fields, closes the activity when
     * the picker returns without RESULT_OK, and keeps the progress dialog up on a successful send.
     */
    private Boolean isPhoto = false;

    /**
     * Wires the views, sets the screen mode from the launching intent and attaches the click
     * handlers. In caption mode it ends by starting the picker, so choosing an image is the first
     * thing the user sees.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_add);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        lytUpload = findViewById(R.id.lytUpload);

        galleryPhoto = new GalleryPhoto(getApplicationContext());

        btnSaveMedia = findViewById(R.id.btnSaveMedia);
        btnCanceMedia = findViewById(R.id.btnCanceMedia);
        MediaImageView = findViewById(R.id.MediaImageView);
        addMediaImage = findViewById(R.id.addMediaImage);
        etMediaTitle = findViewById(R.id.etMediaTitle);
        etMediaBody = findViewById(R.id.etMediaBody);

        // Enter in the title field moves focus to the next view below. Returning true consumes the
        // key, so the title never receives a newline from it.
        etMediaTitle.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    View next = etMediaTitle.focusSearch(View.FOCUS_DOWN);
                    next.requestFocus();
                    return true;
                }
                return false;
            }
        });


        // Non-cancelable, so back cannot dismiss it while a post is being sent. showDialog and
        // hideDialog are the only calls that toggle it.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("Posting Data");


        // Both checks matter: the mode switches only when the "photo" extra exists and is true. A
        // missing or false extra keeps form mode.
        if (getIntent().hasExtra("photo")) {
            if (getIntent().getBooleanExtra("photo", false)) {
                isPhoto = true;
                final RelativeLayout layout  = findViewById(R.id.rlImgHolder);
                final LinearLayout imgBar = findViewById(R.id.imgBar);
                etCaption = findViewById(R.id.etCaption);
                ibSendCap = findViewById(R.id.ibSendCap);

                // Hides the title, body and tray views and shows imgBar, the bar whose bounds
                // animate when the caption send button appears.
                findViewById(R.id.btnTray).setVisibility(View.GONE);
                findViewById(R.id.btmShadow).setVisibility(View.GONE);
                findViewById(R.id.btmLine).setVisibility(View.GONE);
                etMediaTitle.setVisibility(View.GONE);
                etMediaBody.setVisibility(View.GONE);
                imgBar.setVisibility(View.VISIBLE);
                etCaption.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(final CharSequence s, int start, int before, int count) {

                        // Only warns and does not cut the text. Once the caption reaches 254
                        // characters, every further change shows the toast again.
                        if (s.length() >= 254) {
                            Toast.makeText(getApplicationContext(), "Max character limit reached.", Toast.LENGTH_LONG).show();
                        }

                        // Waits 150 ms, then animates imgBar's bounds over 50 ms while the send
                        // button appears or disappears. The button shows whenever the caption has
                        // at least one character, spaces included.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ChangeBounds tran = new ChangeBounds();
                                tran.setDuration(50);
                                TransitionManager.beginDelayedTransition(imgBar, tran);

                                if (s.length() > 0) {
                                    ibSendCap.setVisibility(View.VISIBLE);
                                } else
                                    ibSendCap.setVisibility(View.GONE);
                            }
                        }, 150);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                ibSendCap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whitespace-only captions are ignored. For "  " (length 2) the button is
                        // visible, but the trimmed text equals "", so nothing is sent.
                        if (!etCaption.getText().toString().trim().equals("")) {
                            showDialog();
                            uploadImageAsync();
                        }
                    }
                });

                // Stretches the image holder to fill its parent in both directions, giving the
                // picked image the full area in caption mode.
                layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                Intent launchIntent = new Intent();
                launchIntent.setType("image/*");
                launchIntent.setAction(Intent.ACTION_GET_CONTENT);
                Intent.createChooser(launchIntent, "Select Media");
                // Opens the picker straight away. If it comes back without RESULT_OK, for example
                // on cancel, onActivityResult closes the activity because isPhoto is set.
                startActivityForResult(launchIntent, MEDIA_IMAGE_SELECT);
            }
        }

        btnSaveMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both title and body must be non-blank after trimming. The image is optional:
                // without a successful pick mSavedUri stays null and no image field is sent.
                if (!etMediaTitle.getText().toString().trim().equals("") && !etMediaBody.getText().toString().trim().equals("")) {
                    showDialog();
                    uploadImageAsync();
                } else {
                    Toast.makeText(getApplicationContext(), "Please fill Title and Body section.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCanceMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the same discard confirmation applies as for the
                // system back key.
                onBackPressed();
            }
        });

        addMediaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new pick replaces the earlier one, because onActivityResult makes a fresh file
                // name and overwrites mediaImageFile and mSavedUri. Cancelling here keeps the
                // previous image, since form mode does not finish on cancel.
                Intent launchIntent = new Intent();
                launchIntent.setType("image/*");

                launchIntent.setAction(Intent.ACTION_GET_CONTENT);
                Intent.createChooser(launchIntent, "Select Media");
                startActivityForResult(launchIntent, MEDIA_IMAGE_SELECT);
            }
        });


    }

    private void showDialog() {
        // The guard stops a second show while a send is already running, for example from a
        // repeated tap.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Dismisses only a showing dialog, so the error and success paths can both call this
        // without checking first.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only when both title and body hold text. If either is blank after
        // trimming, the activity leaves at once through the default back handling.
        if(!etMediaTitle.getText().toString().trim().equals("") && !etMediaBody.getText().toString().trim().equals(""))
            new AlertDialog.Builder(MediaAddActivity.this).setTitle("Are you sure?").setMessage("All your data will be cleared").setPositiveButton("Yes",dialogClickListener).setNegativeButton("No",dialogClickListener).show();
        else
            super.onBackPressed();

    }

    /**
     * Only "Yes" finishes the activity, and it sets no result. "No" just lets the dialog close and
     * keeps the entered text.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE){
                finish();
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Handles only picker results that came back RESULT_OK. Any other result, including a
        // cancel, closes the activity in caption mode and is ignored in form mode.
        if (requestCode == MEDIA_IMAGE_SELECT && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getData() != null) {
                    galleryPhoto.setPhotoUri(data.getData());

                    // prepare the file the picked image is stored in for upload
                    String fileName = "media_" + System.currentTimeMillis() + ".jpg";
                    // The name embeds System.currentTimeMillis(), so picks made at different
                    // milliseconds get distinct files in the .media folder, which is created here
                    // if it is missing.
                    mediaImageFile = new File(Environment.getExternalStorageDirectory() + "/AdarshMITR/.media", fileName);
                    mediaImageFile.getParentFile().mkdirs();
                    mSavedUri = Uri.fromFile(mediaImageFile);

                    // Resolves the picked content Uri to a file path through GalleryPhoto. The
                    // image is then loaded from that path, not from the Uri.
                    String photoPath = galleryPhoto.getPath();

                    Bitmap bitmap = null;
                    try {
                        // Loads a bitmap with a requested 512 by 512 size for display. The preview
                        // then drops its padding and center-crops to fill its frame.
                        // Functions.getLocalBitmapUri then gives the Uri that marks an image as
                        // attached.
                        bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                        MediaImageView.setImageBitmap(bitmap);
                        MediaImageView.setPadding(0, 0, 0, 0);
                        MediaImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mSavedUri = Functions.getLocalBitmapUri(MediaImageView , "media" , fileName);
                        selectedPhoto = photoPath;

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // If the path cannot be opened, the preview is left unchanged and
                        // mSavedUri is reset, so the upload leaves out the image field.
                        mSavedUri = null;
                    }

                }
            }

        } else if (isPhoto) {
            finish();
        }
    }

    private void uploadImage() {
        if (ibSendCap != null)
            ibSendCap.setEnabled(false);
        btnSaveMedia.setEnabled(false);
        StringRequest volleyRequest = new StringRequest(Request.Method.POST, AppConfig.mHOOK_ADD_MEDIA
                , new Response.Listener<String>() {
            public int timeOut = 1500;

            @Override
            public void onResponse(String response) {

                // on successful results

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent data = new Intent();
                        data.putExtra("index", AppConfig.FragmentType.toInt(AppConfig.FragmentType.MEDIA));
                        setResult(Activity.RESULT_OK, data);
                        if (!isPhoto) hideDialog();
                        finish();
                    }
                }, timeOut);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                hideDialog();
                // process error messages to notify user of it

                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (Functions.ConError(error)) {
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.slow_network, Toast.LENGTH_LONG).show();

                        Intent data = new Intent();
                        data.putExtra("index", AppConfig.FragmentType.toInt(AppConfig.FragmentType.MEDIA));
                        setResult(Activity.RESULT_OK, data);
                        if (!isPhoto) hideDialog();
                        finish();
                    }
                } else {
                    if(isPhoto)
                        finish();
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> data = new HashMap<>();

                if (mSavedUri != null) {
                    data.put("image", ImageBase64.encode(BitmapFactory.decodeFile(mediaImageFile.getAbsolutePath())));
                }
                data.put("uid", AppConfig.UID);
                if (!isPhoto) {
                    data.put("title", etMediaTitle.getText().toString().trim());
                    data.put("body", etMediaBody.getText().toString().trim());
                    data.put("layout", "1");
                } else {
                    data.put("body", etCaption.getText().toString().trim());
                    data.put("layout", "3");
                }
                return data;
            }
        };
        RequestQueue Queue = Volley.newRequestQueue(this);
        Queue.add(volleyRequest);


    }

    /**
     * Disables both send controls before building the request, so another tap cannot start a
     * second post. ibSendCap exists only in caption mode, hence the null checks.
     */
    private void uploadImageAsync() {
        if (ibSendCap != null)
            ibSendCap.setEnabled(false);
        btnSaveMedia.setEnabled(false);

        HashMap<String, String> data = new HashMap<>();
        // The image is read back from mediaImageFile at send time and Base64-encoded by
        // ImageBase64. Checking mSavedUri first keeps a post without a successful pick from
        // reading a file that was never set.
        if (mSavedUri != null) {
            data.put("image", ImageBase64.encode(BitmapFactory.decodeFile(mediaImageFile.getAbsolutePath())));
        }
        data.put("uid", AppConfig.UID);
        // The form mode sends title, body and layout "1". The caption mode sends the caption as
        // "body" with layout "3". The mode is isPhoto, set in onCreate from the "photo" extra's value.
        if (!isPhoto) {
            data.put("title", etMediaTitle.getText().toString().trim());
            data.put("body", etMediaBody.getText().toString().trim());
            data.put("layout", "1");
        } else {
            data.put("body", etCaption.getText().toString().trim());
            data.put("layout", "3");
        }

        // Posts the map as form fields to AppConfig.mHOOK_ADD_MEDIA off the main thread.
        // processFinish receives the server's reply text.
        PostResponseAsyncTask task = new PostResponseAsyncTask(getApplicationContext(), data, false, new AsyncResponse() {
            @Override
            public void processFinish(String output) {
                // A non-empty reply without "[]" counts as success. A reply containing "[]" or an
                // empty one (a failed request or a server error) is treated as a failed
                // connection: the dialog closes and both send controls work again for a retry.
                if (output.length() > 0 && !output.contains("[]"))
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent data = new Intent();
                            data.putExtra("index", AppConfig.FragmentType.toInt(AppConfig.FragmentType.MEDIA));
                            setResult(Activity.RESULT_OK, data);
                            if (!isPhoto) hideDialog();
                            finish();
                        }
                    }, 1500);
                else {
                    // Restores the screen to its pre-send state: no dialog, and both send controls
                    // enabled again, so the same fields can be sent again.
                    hideDialog();
                    Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                    if (ibSendCap != null)
                        ibSendCap.setEnabled(true);
                    btnSaveMedia.setEnabled(true);
                }
            }
        });

        task.execute(AppConfig.mHOOK_ADD_MEDIA);

        // Each exception type gets its own message. Every handler closes the dialog and re-enables
        // the send controls, the same as the failed-reply branch, so the user can try again.
        task.setEachExceptionsHandler(new EachExceptionsHandler() {
            @Override
            public void handleIOException(IOException e) {
                hideDialog();
                // A connection failure uses the same long toast as an empty or "[]" reply, so the
                // user sees one message for both cases.
                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                if (ibSendCap != null)
                    ibSendCap.setEnabled(true);
                btnSaveMedia.setEnabled(true);
            }

            @Override
            public void handleMalformedURLException(MalformedURLException e) {
                hideDialog();
                // URL, protocol and encoding errors use short toasts with a short label, while the
                // connection messages above use long ones.
                Toast.makeText(getApplicationContext(), "URL Error", Toast.LENGTH_SHORT).show();
                if (ibSendCap != null)
                    ibSendCap.setEnabled(true);
                btnSaveMedia.setEnabled(true);
            }

            @Override
            public void handleProtocolException(ProtocolException e) {
                hideDialog();
                Toast.makeText(getApplicationContext(), "Protocol Error", Toast.LENGTH_SHORT).show();
                if (ibSendCap != null)
                    ibSendCap.setEnabled(true);
                btnSaveMedia.setEnabled(true);
            }

            @Override
            public void handleUnsupportedEncodingException(UnsupportedEncodingException e) {
                hideDialog();
                Toast.makeText(getApplicationContext(), "Encoding Error", Toast.LENGTH_SHORT).show();
                if (ibSendCap != null)
                    ibSendCap.setEnabled(true);
                btnSaveMedia.setEnabled(true);
            }
        });
    }
}
