/*
 * Displays one rifaqat post together with its comment thread and a box for adding a comment.
 * onCreate binds the views, takes the post id from the intent and starts two loads. getPost fills
 * the header and body and passes the body's first link to getRichLink. getComments builds the
 * comment list from scratch. A posted comment goes through postComment; its success reply starts
 * fetchComment, which appends newer comments and then scrolls down. rfID, rifaqatCommentModels and
 * adapter are shared by these callbacks, and the post button reads adapter, which getComments
 * creates. toTop, toBottom, showReveal and finishAfterTransition animate the entry and exit.
 */
package com.zaltevik.adarshmitr;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zaltevik.adarshmitr.Adapters.RifaqatCommentAdapter;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Models.RifaqatCommentModel;
import com.zaltevik.adarshmitr.Models.RifaqatModel;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.listner.YouTubeMeta;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.EachExceptionsHandler;
import com.kosalgeek.genasync12.PostResponseAsyncTask;
import com.squareup.picasso.Picasso;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.RichLinkListener;
import io.github.ponnamkarthik.richlinkpreview.RichLinkViewTwitter;
import io.github.ponnamkarthik.richlinkpreview.ViewListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one rifaqat post with its comments. It is opened either with an "rfID" int extra, which
 * carries preview text and plays the entry animations, or with a "postid" string extra, which
 * loads the post and its comments without the reveal.
 */
public class RifaqatViewActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout llTopLayout, llBottomLayout;

    /**
     * Every post parsed by getPost is appended here; the list is not read anywhere else in this
     * class.
     */
    private List<RifaqatModel> rifaqatModelList;

    private ImageView ivRF_MainImage, ivRF_BackBTN;
    private TextView tvRF_Category, tvRF_Title, tvRF_DateTime, tvRF_PostBy, tvRF_Body;

    private RichLinkViewTwitter rlvTwitter;
    /**
     * Post id used to load comments, to post a comment and to build the share link. It is set from
     * whichever extra is present and stays 0 if neither is.
     */
    private int rfID;
    /**
     * Becomes true once the exit animation starts, so further back presses do not start it again.
     */
    private boolean exitTrigger = false;

    private RelativeLayout rlCommentBar, rlShare;
    private ImageButton ibMedPostComment;
    private EditText etMedPostComment;

    private RecyclerView recyclerView;
    /**
     * The adapter is always built over the list instance held in rifaqatCommentModels. Appending
     * to that list and then calling notifyDataSetChanged is how new comments reach the screen.
     */
    private RifaqatCommentAdapter adapter;
    private List<RifaqatCommentModel> rifaqatCommentModels;
    private ScrollView sc_scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_view);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        sc_scroll = findViewById(R.id.svDemoScroll);

        recyclerView = findViewById(R.id.recycler_view);

        ivRF_MainImage = findViewById(R.id.ivRF_MainImage);
        ivRF_BackBTN = findViewById(R.id.ivRF_BackBTN);
        tvRF_Category = findViewById(R.id.tvRF_Category);
        tvRF_Title = findViewById(R.id.tvRF_Title);
        tvRF_DateTime = findViewById(R.id.tvRF_DateTime);
        tvRF_PostBy = findViewById(R.id.tvRF_PostBy);
        tvRF_Body = findViewById(R.id.tvRF_Body);
        rlvTwitter = findViewById(R.id.rlvTwitter);

        rlCommentBar = findViewById(R.id.rlCommentBar);
        rlShare = findViewById(R.id.rlShare);
        ibMedPostComment = findViewById(R.id.ibMedPostComment);
        etMedPostComment = findViewById(R.id.etMedPostComment);

        llTopLayout = findViewById(R.id.llTopLayout);
        llBottomLayout = findViewById(R.id.llBottomLayout);

        // Placeholder body text, shown until the intent extras or the getPost reply replace it.
        tvRF_Body.setText(getString(R.string.about_msg));

        // Zero resources turn off the default activity transition, so only the custom slide and
        // reveal animations are seen.
        overridePendingTransition(0, 0);

        rifaqatModelList = new ArrayList<>();

        // Only the rfID entry path sizes the bottom panel and slides it up; the postid path leaves
        // it at its layout size.
        if (getIntent().hasExtra("rfID")) {
            toTop(llBottomLayout);
        }

        // setMargins takes raw pixels, so the 30 pixel top margin is not scaled by screen density.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivRF_BackBTN.getLayoutParams();
            params.setMargins(0, 30, 0, 0);
            ivRF_BackBTN.setLayoutParams(params);
        }

        ivRF_BackBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The text extras are shown at once, so the screen is filled before getPost answers, and
        // getPost then overwrites them. Both paths load the comments.
        if (getIntent().hasExtra("rfID")) {
            rfID = getIntent().getIntExtra("rfID", 0);
            getPost(getIntent().getIntExtra("rfID", 0));
            getComments(getIntent().getIntExtra("rfID", 0));
            tvRF_Category.setText(getIntent().getStringExtra("tvRF_Category"));
            tvRF_Title.setText(getIntent().getStringExtra("tvRF_Title"));
            tvRF_DateTime.setText(getIntent().getStringExtra("tvRF_DateTime"));
            tvRF_PostBy.setText(getIntent().getStringExtra("tvRF_PostBy"));
            tvRF_Body.setText(Html.fromHtml(getIntent().getStringExtra("tvRF_Body")));
        } else if (getIntent().hasExtra("postid")) {
            // postid arrives as a string and is parsed here. Text that is not a number throws
            // NumberFormatException, and onCreate does not finish.
            rfID = Integer.parseInt(getIntent().getStringExtra("postid"));
            getPost(Integer.parseInt(getIntent().getStringExtra("postid")));
            getComments(rfID);
        }

        // Window enter and exit transitions are cleared on Lollipop and above. The circular reveal
        // runs there only for the rfID path. Below Lollipop, both paths slide the top layout down
        // from above instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(null);
            getWindow().setExitTransition(null);

            if (getIntent().hasExtra("rfID")) {
                showReveal(llTopLayout);
            }
        } else {
            toBottom(llTopLayout);
        }

        ibMedPostComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> sendData = new HashMap<>();
                sendData.put("uid", AppConfig.UID);
                sendData.put("rid", String.valueOf(rfID));
                sendData.put("comment", etMedPostComment.getText().toString().trim());
                // lcid is the cid of the comment at the bottom of the list and anchors the refresh
                // after posting. For example, with comments whose cids are 12 and 15, lcid is
                // "15". With no comments it is "0".
                if (adapter.getItemCount() > 0) {
                    sendData.put("lcid", String.valueOf(rifaqatCommentModels.get(adapter.getItemCount() - 1).getCid()));
                } else {
                    sendData.put("lcid", "0");
                }
                // The map is built before this check, but it is only sent when the trimmed text is
                // non-empty. A comment of only spaces shows the toast and sends nothing.
                if (!etMedPostComment.getText().toString().trim().equals("")) {
                    postComment(sendData, v);
                } else {
                    Toast.makeText(getApplicationContext(), "Comment couldn't be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareID = "http://share-host.example/sharer/share" + "/rifaqat" + "/" + rfID;
                // The shared text is the title between asterisks, the body shortened by
                // Functions.stripText with a limit of 100, a fixed line of text, the share link
                // and a closing credit line.
                String shareBody = "*" + tvRF_Title.getText().toString() + "*\n" + Functions.stripText(tvRF_Body.getText().toString(), 100) + "... \u0914\u0930 \u092a\u095d\u0928\u0947 \u0915\u0947 \u0932\u093f\u092f\u0947 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947\n" + shareID + "\n\nShared using\n*Adarsh MITR App*";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Rifaqat"));
            }
        });
    }

    /**
     * Replaces both the list and the adapter before the request starts, so a second call rebuilds
     * the thread rather than adding to it. The reply must be a JSON object holding a "comments"
     * array. Each element is mapped to RifaqatCommentModel with Gson. An empty reply string leaves
     * the list empty, and a parse failure is only printed.
     */
    private void getComments(int rfid) {
        rifaqatCommentModels = new ArrayList<>();
        adapter = new RifaqatCommentAdapter(RifaqatViewActivity.this, rifaqatCommentModels, llBottomLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        HashMap<String, String> requestPostData = new HashMap<>();
        requestPostData.put("mac", "Data");

        PostResponseAsyncTask getComments_asyncTask = new PostResponseAsyncTask(getApplicationContext(), requestPostData, false, new AsyncResponse() {
            @Override
            public void processFinish(String result) {
                if (result.length() > 0) {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        JSONArray jarr = jobj.getJSONArray("comments");

                        Gson gson = new Gson();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (jarr.length() > 0) {
                                // Elevation 3 is given to the bottom panel only when at least one
                                // comment arrives.
                                llBottomLayout.setElevation(3);
                            }
                        }
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject json = jarr.getJSONObject(i);
                            RifaqatCommentModel model = gson.fromJson(json.toString(), RifaqatCommentModel.class);

                            rifaqatCommentModels.add(model);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The request URL is the comments base URL plus "/" plus the post id.
        getComments_asyncTask.execute(AppConfig.GET_COMMENTS_RIFAQAT + "/" + rfid);
        getComments_asyncTask.setEachExceptionsHandler(new EachExceptionsHandler() {
            @Override
            public void handleIOException(IOException e) {
                Toast.makeText(getApplicationContext(), "Cannot Connect To Server", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleMalformedURLException(MalformedURLException e) {
                Toast.makeText(getApplicationContext(), "URL Error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleProtocolException(ProtocolException e) {
                Toast.makeText(getApplicationContext(), "Protocol Error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleUnsupportedEncodingException(UnsupportedEncodingException e) {
                Toast.makeText(getApplicationContext(), "Encoding Error", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends the comment as a Volley form POST whose parameters are sendData itself: uid, rid,
     * comment and lcid. The reply is a JSON object whose boolean "error" decides between
     * refreshing the thread and showing "error_msg".
     */
    private void postComment(final HashMap<String, String> sendData, final View view) {
        StringRequest uploadRequest = new StringRequest(Request.Method.POST, AppConfig.POST_COMMENTS_RIFAQAT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);

                            boolean error = jobj.getBoolean("error");

                            if (!error) {
                                // Only a success reply carries "cid"; a failure reply goes to the
                                // error message below.
                                Integer comID = jobj.getInt("cid");
                                // The refresh reuses uid and rid and passes on an anchor id. With
                                // lcid "15", fetchComment sends 15. With lcid "0" and a new cid of
                                // 40, it sends 39.
                                HashMap<String, String> sendRefresh = new HashMap<>();
                                sendRefresh.put("uid", AppConfig.UID);
                                sendRefresh.put("rid", sendData.get("rid"));
                                // "0" means there were no comments yet, so fetch from just before the new one
                                if (!sendData.get("lcid").equals("0")) {
                                    sendRefresh.put("lcid", sendData.get("lcid"));
                                } else {
                                    sendRefresh.put("lcid", String.valueOf(comID - 1));
                                }


                                fetchComment(sendRefresh, view);

                                // The box is cleared only after a successful post, so the text is
                                // kept when the server reports an error.
                                etMedPostComment.clearFocus();
                                etMedPostComment.setText("");
                            } else {
                                String errorMsg = jobj.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }


                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that lacks "error", is only
                            // printed; the user sees nothing.
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The same order of checks is used in fetchComment and getPost. If
                // AppConfig.netStat is false, no_conn2 is shown. A null message shows
                // slow_network. An empty message shows nothing. Otherwise Functions.ConError picks
                // between a fixed text and the raw message.
                Log.e("PostComment", "Error: " + error.getMessage());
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
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                return sendData;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(uploadRequest);
    }

    /**
     * Asks the server for comments after a posted comment and appends them to the current list.
     * The anchor arrives as "lcid" and is sent under the name "cid". The comment text itself is
     * not sent again.
     */
    private void fetchComment(final HashMap<String, String> sendData, final View view) {
        StringRequest uploadRequest = new StringRequest(Request.Method.POST, AppConfig.FETCH_COMMENTS_RIFAQAT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.length() > 0) {
                            try {
                                JSONObject jobj = new JSONObject(response);
                                JSONArray jarr = jobj.getJSONArray("comments");

                                Gson gson = new Gson();

                                // If the list is empty it is rebuilt together with a new adapter.
                                if (rifaqatCommentModels.size() == 0) {
                                    rifaqatCommentModels = new ArrayList<>();
                                    adapter = new RifaqatCommentAdapter(RifaqatViewActivity.this, rifaqatCommentModels, llBottomLayout);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(adapter);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    if (jarr.length() > 0) {
                                        llBottomLayout.setElevation(3);
                                    }
                                }
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject json = jarr.getJSONObject(i);
                                    RifaqatCommentModel model = gson.fromJson(json.toString(), RifaqatCommentModel.class);

                                    rifaqatCommentModels.add(model);

                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // Scrolling to the bottom and hiding the keyboard happen even for an empty
                        // reply or a JSON error. They do not happen when the request itself fails.
                        // view is the post button, whose window token the input manager needs.
                        sc_scroll.fullScroll(ScrollView.FOCUS_DOWN);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fetchRifaqatComment", "Error: " + error.getMessage());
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
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to
                // post url
                Map<String, String> params = new HashMap<>();
                params.put("uid", sendData.get("uid"));
                params.put("rid", sendData.get("rid"));
                params.put("cid", sendData.get("lcid"));

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(uploadRequest);
    }

    /**
     * Shows the rlLoading overlay and requests the post by id. The overlay is hidden as soon as
     * any successful reply arrives. The error listener does not touch it.
     */
    public void getPost(int postId) {
        String url = AppConfig.GET_RIFAQTID + "/" + postId;
        JSONObject param = new JSONObject();
        findViewById(R.id.rlLoading).setVisibility(View.VISIBLE);
        // Volley's JsonObjectRequest uses POST when given a non-null JSON body, so this sends an
        // empty object by POST to the URL that holds the id.
        JsonObjectRequest request = new JsonObjectRequest(url, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    findViewById(R.id.rlLoading).setVisibility(View.GONE);
                    JSONArray jarr = response.getJSONArray("rifaqat");
                    Log.i("postLength", String.valueOf(jarr.length()));
                    Gson gson = new Gson();
                    // Only the first element of "rifaqat" is used. An empty array leaves the texts
                    // taken from the intent, or the placeholder, in place.
                    if (jarr.length() > 0) {
                        JSONObject object = jarr.getJSONObject(0);
                        RifaqatModel rifaqatModel = gson.fromJson(object.toString(), RifaqatModel.class);
                        rifaqatModelList.add(rifaqatModel);

                        tvRF_Category.setText(rifaqatModel.getCategory());
                        tvRF_Title.setText(rifaqatModel.getTitle());
                        tvRF_DateTime.setText(rifaqatModel.getDatetime());
                        tvRF_PostBy.setText(rifaqatModel.getPostBy());
                        tvRF_Body.setText(Html.fromHtml(rifaqatModel.getBody()));

                        // Cropping and zero padding are applied only when there is an image URL.
                        // An empty string leaves the image view as the layout set it. Picasso
                        // shows the logo drawable until the download finishes.
                        if (!rifaqatModel.getImage().equals("")) {
                            ivRF_MainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ivRF_MainImage.setPadding(0, 0, 0, 0);
                            Picasso.get().load(rifaqatModel.getImage()).placeholder(R.drawable.logo).into(ivRF_MainImage);
                        }

                        // getUrls returns the link spans that Html.fromHtml created in the body,
                        // in text order.
                        getRichLink(tvRF_Body.getUrls());

                    }
                } catch (JSONException e) {
                    Log.e(MainActivity.class.getSimpleName(), "JSON Parsing error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors whose text contains "Value []" are dropped without any log or toast. All
                // others go through the usual message checks.
                if (!error.toString().contains("Value []")) {
                    Log.e(MainActivity.class.getSimpleName(), "Server Error: " + error.getMessage());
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
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Only the first link is previewed. Its URL text is removed from the body. Because
     * getText().toString() is set back, the body then holds plain text without the HTML link
     * spans. With no links, the preview view is hidden.
     */
    private void getRichLink(final URLSpan[] urlSpan) {
        if (urlSpan.length > 0) {
            final String url = urlSpan[0].getURL();

            tvRF_Body.setText(tvRF_Body.getText().toString().replace(url, "").trim());

            rlvTwitter.setVisibility(View.VISIBLE);

            // A URL that contains "youtube" or "youtu.be" in any letter case gets its metadata
            // from Functions.getYouTubeMeta. Every other URL is loaded by the preview view itself.
            if (url.toLowerCase().contains("youtube") || url.toLowerCase().contains("youtu.be")) {
                Functions.getYouTubeMeta(url, new YouTubeMeta() {
                    @Override
                    public void metaData(final MetaData metaData) {
                        // Null metadata hides the preview. Otherwise the library's default click
                        // handling is turned off, and a tap opens the metadata URL with
                        // ACTION_VIEW when that URL is not null.
                        if (metaData != null) {
                            rlvTwitter.setLinkFromMeta(metaData);
                            rlvTwitter.setDefaultClickListener(false);
                            rlvTwitter.setClickListener(new RichLinkListener() {
                                @Override
                                public void onClicked(View view, MetaData meta) {
                                    if (metaData.getUrl() != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(metaData.getUrl()));
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            rlvTwitter.setVisibility(View.GONE);
                        }

                    }
                });
            } else {
                // Both callbacks are empty, so a failed load does not hide the preview, which was
                // made visible above.
                rlvTwitter.setLink(url, new ViewListener() {
                    @Override
                    public void onSuccess(boolean status) {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }

        } else {
            rlvTwitter.setVisibility(View.GONE);
        }
    }

    /**
     * Posted to the view so that it runs after layout, when width and height are known. The radius
     * grows from 0 to the larger side, for example 1080 for a 1080 by 600 view, starting at point
     * (5, 5) near the top-left corner. The animation lasts 300 ms.
     */
    private void showReveal(final View v) {

        v.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int cx = (v.getLeft() + v.getRight()) / 2;
                    int cy = (v.getTop() + v.getBottom()) / 2;

                    int width = Math.max(v.getWidth(), v.getHeight());

                    Animator revealAnimator = ViewAnimationUtils.createCircularReveal(v, 5, 5, 0, width);
                    revealAnimator.setDuration(300);
                    v.setVisibility(View.VISIBLE);
                    revealAnimator.start();
                }
            }
        });

    }

    /**
     * Posted so that heights are measured before use. The bottom panel is first sized to the
     * scroll view height minus the top layout height, for example 1800 - 700 = 1100. It then
     * slides up from one panel height below. The panel's own measured height is saved before the
     * resize for the check below.
     */
    private void toTop(final View v) {

        v.post(new Runnable() {
            @Override
            public void run() {
                int bottomLayoutHeight = findViewById(R.id.svDemoScroll).getHeight() - llTopLayout.getHeight();

                final int bottomHeight = llBottomLayout.getHeight();

                final ViewGroup.LayoutParams params = llBottomLayout.getLayoutParams();
                params.height = bottomLayoutHeight;
                llBottomLayout.setLayoutParams(params);

                v.setVisibility(View.GONE);
                v.setTranslationY(v.getHeight());
                v.animate().translationY(0)
                        .setDuration(300)
                        .setStartDelay(0)
                        .setInterpolator(sDecelerator);
                v.setVisibility(View.VISIBLE);

                final int finalBottomLayoutHeight = bottomLayoutHeight;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 500 ms, a panel whose content was taller than the fill height, for
                        // example 1400 > 1100, goes back to WRAP_CONTENT so its content is not cut
                        // off. A shorter one, for example 900, keeps the 1100 fill height.
                        if (bottomHeight > finalBottomLayoutHeight) {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            llBottomLayout.setLayoutParams(params);
                        }
                    }
                }, 500);


            }
        });

    }

    /**
     * Mirror of toTop for the top layout. It starts one view height above and slides down over 300
     * ms after a 100 ms delay. Its size is not changed.
     */
    private void toBottom(final View v) {

        v.post(new Runnable() {
            @Override
            public void run() {

                v.setVisibility(View.GONE);
                v.setTranslationY(-v.getHeight());
                v.animate().translationY(0)
                        .setDuration(300)
                        .setStartDelay(100)
                        .setInterpolator(sDecelerator);
                v.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * One stateless interpolator shared by every slide animation in this class.
     */
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();

    /**
     * super is not called, so the system exit transition does not run. The top layout slides up
     * out of view while the list and the bottom panel slide down, and finish is called from the
     * end actions once the slides complete.
     */
    @Override
    public void finishAfterTransition() {
        llTopLayout.setTranslationY(0);
        llTopLayout.animate().translationY(-llTopLayout.getHeight())
                .setDuration(300).setStartDelay(100)
                .setInterpolator(sDecelerator)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });

        recyclerView.setTranslationY(0);
        recyclerView.animate().translationY(recyclerView.getHeight())
                .setDuration(300).setStartDelay(100)
                .setInterpolator(sDecelerator);

        llBottomLayout.setTranslationY(0);
        // The bottom panel moves by its own height plus the list's height, so it ends below the
        // list's end position.
        llBottomLayout.animate().translationY(llBottomLayout.getHeight() + recyclerView.getHeight())
                .setDuration(300).setStartDelay(100)
                .setInterpolator(sDecelerator)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The comment bar is hidden before the exit animation starts. On older versions the
        // activity simply finishes without animating.
        rlCommentBar.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!exitTrigger) {
                finishAfterTransition();
                exitTrigger = true;
            }
        } else {
            finish();
        }
    }
}
