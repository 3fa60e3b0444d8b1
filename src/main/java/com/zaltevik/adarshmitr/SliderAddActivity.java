/*
 * Lets the user pick up to 10 images in the gallery picker, shows them in a staggered grid with
 * caption fields, and uploads them with their captions as one multipart POST to
 * AppConfig.mHOOK_ADD_SLIDE. onCreate opens the picker at once, and onActivityResult keeps the
 * returned list and builds the grid adapter with a fresh captions map. The upload button runs
 * UploadMulti on a new thread, which pairs each file with its caption by image id. On success it
 * returns RESULT_OK with an "index" extra and finishes; on failure uploadFailed re-enables the
 * button and shows a message.
 */
package com.zaltevik.adarshmitr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.MultipartUtility.MultipartUtility;
import com.multimager.GalleryActivity;
import com.multimager.adapters.GalleryImagesAdapter;
import com.multimager.utils.Image;
import com.multimager.utils.Params;
import com.multimager.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderAddActivity extends AppCompatActivity{
    private Toolbar toolbar;
    private TextView tvSelector;
    private RecyclerView recyclerSlider;
    private Button upload;
    /**
     * Set from the picker result; null before the first result, which the upload click checks for.
     */
    private ArrayList<Image> imagesList;
    /**
     * A new empty map is made for each non-empty selection and handed to the adapter; captions are
     * later read back through imageAdapter.getCaptions().
     */
    private HashMap<String,String> etCaptions;
    private GalleryImagesAdapter imageAdapter;
    /**
     * Both colours are set in launchPicker before the picker opens.
     */
    int selectedColor, darkenedColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_add);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Image Slider");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvSelector = findViewById(R.id.tvSelector);
        recyclerSlider=findViewById(R.id.recyclerSlider);
        upload = findViewById(R.id.btnUpload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the click reopens the picker instead of uploading.
                if (imagesList == null || imagesList.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please select images.", Toast.LENGTH_SHORT).show();
                    launchPicker();
                    return;
                }
                // Disabled before the thread starts so a second tap cannot start a parallel
                // upload; only uploadFailed turns it back on, since success finishes the activity.
                upload.setEnabled(false);
                // The upload does network I/O, so it runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        UploadMulti();
                    }
                }).start();
            }
        });


        launchPicker();
    }

    private void launchPicker() {

        /**
         * Fetch accent color from the theme
         */
        selectedColor = fetchAccentColor();
        darkenedColor = Utils.getDarkColor(selectedColor);

        //set selected colors to Utils
        Utils.setViewsColorStateList(selectedColor , darkenedColor);

        Intent intent = new Intent(SliderAddActivity.this,GalleryActivity.class);
        Params params = new Params();
        params.setCaptureLimit(10);
        params.setPickerLimit(10);
        params.setToolbarColor(selectedColor);
        params.setActionButtonColor(selectedColor);
        params.setButtonTextColor(selectedColor);
        params.setCaption(0);
        intent.putExtra("PARAMS",params);
        // Request code 3 is not checked in onActivityResult; any RESULT_OK result is treated as a
        // picker result.
        startActivityForResult(intent, 3);
    }
    private int fetchAccentColor() {

        TypedValue typedValue = new TypedValue();
        TypedArray a = obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent });
        // getColor falls back to 0 when the attribute does not resolve; recycle must come after
        // reading the value.
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Runs on a worker thread; finish() is called from that thread, while the Toast and re-enabling
     * the button are posted to the UI thread.
     */
    private void UploadMulti() {
        String charset = "UTF-8";

        try {
            // Fields and files are added in order, and finish() sends the request and returns the
            // reply body as a string.
            MultipartUtility multipart = new MultipartUtility(AppConfig.mHOOK_ADD_SLIDE, charset);

            multipart.addHeaderField("User-Agent", "CodeJava");
            multipart.addHeaderField("Test-Header", "Header-Value");

            multipart.addFormField("uid", AppConfig.UID);
            multipart.addFormField("layout", "4");
            for(int i=0; i < imagesList.size();i++) {

                // Files and captions are appended in pairs in list order, so the nth "caption[]"
                // belongs to the nth "uploaded_file[]".
                multipart.addFilePart("uploaded_file[]", new File(imagesList.get(i).imagePath));

                // Captions are keyed by the image's _id as a string; an image with no typed
                // caption gets null and is sent as "", which keeps the two arrays the same length.
                String caption = imageAdapter.getCaptions().get(String.valueOf(imagesList.get(i)._id));
                multipart.addFormField("caption[]", caption != null ? caption : "");

            }

            String response = multipart.finish();
            JSONObject jObj = new JSONObject(response);
            // A reply that is not JSON or has no "error" key throws JSONException and is reported
            // as "Upload failed".
            boolean error = jObj.getBoolean("error");
            // Check for error node in json
            if (!error) {

                // Toasts must be shown on the UI thread, so the message is posted there from this
                // worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Post Successful", Toast.LENGTH_LONG).show();
                    }
                });
                Intent returnIntent = new Intent();
                // The result carries the int for FragmentType.MEDIA under "index" for the activity
                // that started this one.
                returnIntent.putExtra("index",AppConfig.FragmentType.toInt(AppConfig.FragmentType.MEDIA));
                setResult(RESULT_OK,returnIntent);
                finish();
            } else {
                // The server's "msg" is shown when present, otherwise the default text.
                uploadFailed(jObj.optString("msg", "Upload failed"));
            }
            // Logged only after a successful parse, and on the success path only after finish()
            // has been called.
            Log.e("res",response);

        } catch (IOException ex) {
            System.err.println(ex);
            // Any I/O failure, including one while sending or reading the reply, is shown as a
            // connection message.
            uploadFailed("No Connection Made to Server");
        } catch (JSONException e) {
            e.printStackTrace();
            uploadFailed("Upload failed");
        }
    }

    /**
     * Called from the worker thread, so both the button change and the toast are posted to the UI
     * thread.
     */
    private void uploadFailed(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                upload.setEnabled(true);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the earlier selection, grid and label untouched.
        if (resultCode != RESULT_OK)
            return;
        // The list is replaced before the size check, so a null or empty result clears it while
        // the previous grid stays on screen.
        imagesList = data.getParcelableArrayListExtra("BUNDLE_LIST");

        if(imagesList != null && imagesList.size() > 0) {
            etCaptions=new HashMap<>(imagesList.size());
            // After Selection
            handleResponseIntent(data);
            String temp = tvSelector.getText().toString();
            // The count is prefixed to whatever the label currently shows, e.g. 3 images turn text
            // X into "3 X".
            tvSelector.setText(imagesList.size()+" "+temp);

        }
    }
    private int getColumnCount() {

        DisplayMetrics dp = getResources().getDisplayMetrics();
        // Both sizes are divided by density, so this is widthPixels over the thumbnail width in
        // pixels, truncated; e.g. 1080 / 360 gives 3 columns and 1000 / 360 gives 2.
        int columnCount = (int) ((dp.widthPixels / dp.density) / (getResources().getDimension(R.dimen.thumbnail_width) / dp.density));
        return columnCount;
    }

    private void handleResponseIntent(Intent intent) {
        // Reads the same extra again, so the grid gets its own list instance rather than
        // imagesList.
        ArrayList<Image> image_list = intent.getParcelableArrayListExtra("BUNDLE_LIST");
        recyclerSlider.setHasFixedSize(true);

        StaggeredGridLayoutManager staggered = new StaggeredGridLayoutManager(getColumnCount(), StaggeredGridLayoutManager.VERTICAL);
        staggered.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerSlider.setLayoutManager(staggered);

        Params params = new Params();
        params.setCaption(1);
        // The adapter gets setCaption(1) and the etCaptions map just created in onActivityResult,
        // and uses the same column count as the layout manager.
        imageAdapter = new GalleryImagesAdapter(this, image_list, getColumnCount(), params, etCaptions);
        recyclerSlider.setAdapter(imageAdapter);
    }
}
