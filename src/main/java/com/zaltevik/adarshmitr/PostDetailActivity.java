/*
 * Shows one Iyadat or Taziyat post with its details, like, comment and share actions, and the
 * comment thread under it. onCreate binds every view, asks Functions.getUpdates for the post, and
 * fills the views in that callback. The callback also keeps the post's raw JSON in getUpdate for
 * the share and profile clicks, and the parsed model in dataModel for the bank dialog and share
 * link. The comment list loads separately through a PostResponseAsyncTask. Sending a comment
 * chains postComment into fetchComment, which appends the new comments to commentList and
 * refreshes the adapter; onBackPressed hands postID, index and adapterPosition back to the caller.
 */
package com.zaltevik.adarshmitr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Models.CommentModel;
import com.zaltevik.adarshmitr.Models.PostModel;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.listner.CommentDeleteLisnter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.EachExceptionsHandler;
import com.kosalgeek.genasync12.PostResponseAsyncTask;
import com.squareup.picasso.Picasso;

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
 * The post loads asynchronously, so dataModel stays null and getUpdate stays empty until the
 * getUpdates callback succeeds. Click handlers that read them depend on that callback having run
 * first.
 */
public class PostDetailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private List<CommentModel> commentList;
    private Uri bmpUri;
    /**
     * Raw JSON of the loaded post. It starts as an empty object, so getInt or getString on it
     * throws JSONException, which the click handlers catch, until the post arrives.
     */
    JSONObject getUpdate;

    /**
     * index is returned to the caller on back and is set from several places. adapterPosition is
     * only copied from the extras and passed back unchanged.
     */
    private Integer index, adapterPosition;
    private PostModel dataModel;
    private TextView commenttext, tvLatestUpdate,
            tv_username, tv_timeago, tv_Address, tv_Sender, tv_Disease, tv_Witness, tv_state, tv_city, tv_date, tv_title, tv_message, tv_from, tv_postFor, tv_Community, tvLikeCount, tvCommentCount, tvLikeCountHolder, tvCommentCountHolder,
            tv_Firms, tv_docInfo, tv_DiseaseReason, tv_TadfeenAt, tvJanazaDateTime, tvDeathOn, tvTaziyatOn, tvTaziyatAt, tv_Admitted, tv_Requirement, tv_BankDetails, tv_Dua;

    private LinearLayout llTaziyatHolder, llDeathReason, llTaziyat, llIyadatHolder, llDisease, llLatestUpdate, llAdmitted, llRequirement, llFirms, llDocInfo, llWitness;
    private RelativeLayout rlError, rlLoading, rlPostMain;
    /**
     * While this is false, onCreate reads adapterPosition from the extras and onBackPressed sets a
     * result for the caller.
     */
    private boolean gcmEnabled = false;
    private Integer postID;
    private Bundle bundle;
    private List<PostModel> postModel;
    private ProgressDialog pDialog;
    private ImageView Send, imageView, ivUPic;
    private Button Comment, Share;
    private ToggleButton Like;
    private ScrollView sc_scroll;
    /**
     * Comment count derived from the local list size after a fetch, not from a server value.
     */
    private String commentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // on the line before.
        getSupportActionBar().setTitle(getString(R.string.PostComment));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getUpdate = new JSONObject();
        postModel = new ArrayList<>();
        commentList = new ArrayList<>();
        rlError = findViewById(R.id.rlError);
        rlLoading = findViewById(R.id.rlLoading);
        rlPostMain = findViewById(R.id.rlPostMain);
        recyclerView = findViewById(R.id.recycler_view);
        // Nested scrolling is off so the comment list scrolls with the outer ScrollView as one
        // page instead of scrolling inside it.
        recyclerView.setNestedScrollingEnabled(false);
        sc_scroll = findViewById(R.id.sc_scroll);
        pDialog = new ProgressDialog(PostDetailActivity.this);
        pDialog.setCancelable(false);

//      FOR RECYCLER VIEW
        adapter = new CommentAdapter(getApplicationContext(), commentList);
        // The adapter keeps a reference to the list it is given. Code that later assigns a new
        // list to commentList must also build a new adapter, or the screen keeps showing the old
        // list.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        llTaziyatHolder = findViewById(R.id.llTaziyatHolder);
        llDeathReason = findViewById(R.id.llDeathReason);
        llTaziyat = findViewById(R.id.llTaziyat);
        llIyadatHolder = findViewById(R.id.llIyadatHolder);
        llDisease = findViewById(R.id.llDisease);
        llLatestUpdate = findViewById(R.id.llLatestUpdate);
        llAdmitted = findViewById(R.id.llAdmitted);
        llRequirement = findViewById(R.id.llRequirement);
        tv_Address = findViewById(R.id.tv_Address);
        tv_Sender = findViewById(R.id.tv_Sender);
        llFirms = findViewById(R.id.llFirms);
        llDocInfo = findViewById(R.id.llDocInfo);
        tv_username = findViewById(R.id.tv_username);
        tv_timeago = findViewById(R.id.tv_timeago);
        tv_state = findViewById(R.id.tv_state);
        tv_city = findViewById(R.id.tv_city);
        tv_date = findViewById(R.id.tv_date);
        tv_title = findViewById(R.id.tv_title);
        tv_message = findViewById(R.id.tv_message);
        tv_postFor = findViewById(R.id.tv_postFor);
        tv_from = findViewById(R.id.tv_from);
        tv_Community = findViewById(R.id.tv_Community);
        tvLikeCount = findViewById(R.id.tvLikeCounts);
        tvCommentCount = findViewById(R.id.tvCommentCounts);
        tvLikeCountHolder = findViewById(R.id.tvLikeCountsHolder);
        tvCommentCountHolder = findViewById(R.id.tvCommentCountsHolder);
        tv_Firms = findViewById(R.id.tv_Firms);
        tv_docInfo = findViewById(R.id.tv_docInfo);
        tv_Witness = findViewById(R.id.tv_Witness);
        tv_Dua = findViewById(R.id.dua);
        commenttext = findViewById(R.id.commenttext);
        tv_DiseaseReason = findViewById(R.id.tv_DeathReason);
        tv_TadfeenAt = findViewById(R.id.tv_Tadfeen);
        tvJanazaDateTime = findViewById(R.id.tvJanazaDateTime);
        tvDeathOn = findViewById(R.id.tvDeathOn);
        tvTaziyatOn = findViewById(R.id.tvTaziyatOn);
        tvTaziyatAt = findViewById(R.id.tvTaziyatAt);
        tvLatestUpdate = findViewById(R.id.tvLatestUpdate);
        tv_Disease = findViewById(R.id.tv_Disease);
        tv_Admitted = findViewById(R.id.tv_Admitted);
        tv_Requirement = findViewById(R.id.tv_Requirement);
        tv_BankDetails = findViewById(R.id.tv_BankDetails);
        imageView = findViewById(R.id.imageView);
        ivUPic = findViewById(R.id.ivUPic);
        Send = findViewById(R.id.send);
        Like = findViewById(R.id.button);
        Comment = findViewById(R.id.button2);
        Share = findViewById(R.id.button3);

        // The launching intent must carry extras. Bundle.getInt returns 0 when "postid" is absent,
        // and that 0 would then be sent as the post id.
        bundle = getIntent().getExtras();
        postID = bundle.getInt("postid");

        // index is optional in the intent and stays null until the post type is known. The switch
        // in the load callback overwrites it.
        if (getIntent().hasExtra("index"))
            index = bundle.getInt("index");

        // Request parameters: "f" is the post type passed by the caller, "pid" the post id and
        // "uid" the current user.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("f", bundle.getString("posttype"));
        hashMap.put("pid", String.valueOf(postID));
        hashMap.put("uid", AppConfig.UID);
        // getUpdates reports either a JSON array of posts, handled by onUpdate, or an error
        // string, handled by onError. Exactly one of the two panels, main or error, ends up
        // visible in place of the loading panel.
        Functions.getUpdates(hashMap, new Functions.PostUpdateCallback() {
                    @Override
                    public void onUpdate(JSONArray jsonArray) {
                        try {
                            Gson gson = new Gson();
                            // Only the first element of the array is used. The same object is
                            // parsed into dataModel and also kept raw in getUpdate.
                            JSONObject obj = jsonArray.getJSONObject(0);
                            dataModel = gson.fromJson(obj.toString(), PostModel.class);
                            postModel.add(dataModel);

                            // The main panel is shown only after getJSONObject(0) succeeds. If
                            // that call throws, the loading panel stays visible.
                            rlPostMain.setVisibility(View.VISIBLE);
                            rlLoading.setVisibility(View.GONE);
                            getUpdate = obj;

                            String title = null, community = null;
                            // Header markup: bold user name followed by a small coloured "posted"
                            // and the post type.
                            tv_username.setText(Html.fromHtml("<b>" + dataModel.getUsername() + " <small><font color=\"#C70A0A\">posted</font> <font color=\"#47a842\">" + dataModel.getPosttype() + "</font></small></b>"));
                            tv_timeago.setText(dataModel.getTimeago());
                            tv_state.setText(dataModel.getState());
                            tv_city.setText(dataModel.getCity());
                            tv_date.setText(dataModel.getDatepost());

                            // Both type-specific sections are hidden first, so a post type not
                            // matched below shows neither.
                            llTaziyatHolder.setVisibility(View.GONE);
                            llIyadatHolder.setVisibility(View.GONE);

                            // Only "Iyadat" and "Taziyat" set the title, the "from" label, the dua
                            // text and index. Any other type leaves title and community null.
                            switch (dataModel.getPosttype()) {
                                case "Iyadat":
                                    title = getString(R.string.Iyadat_title);
                                    community = getString(R.string.Iyadat_from);
                                    llIyadatHolder.setVisibility(View.VISIBLE);
                                    llDeathReason.setVisibility(View.GONE);
                                    llTaziyatHolder.setVisibility(View.GONE);
                                    tv_Dua.setText(AppConfig.idtDua);
                                    // index is taken from the post's actual type, so the value
                                    // returned on back matches the post even when the caller's
                                    // index differs.
                                    index = AppConfig.FragmentType.toInt(AppConfig.FragmentType.IYADAT);
                                    break;

                                case "Taziyat":
                                    title = getString(R.string.Taziyat_title);
                                    community = getString(R.string.Taziyat_from);
                                    llTaziyatHolder.setVisibility(View.VISIBLE);
                                    llDeathReason.setVisibility(View.VISIBLE);
                                    llIyadatHolder.setVisibility(View.GONE);
                                    tv_Dua.setText(AppConfig.tazDua);
                                    index = AppConfig.FragmentType.toInt(AppConfig.FragmentType.TAZIYAT);
                                    break;
                            }

                            tv_title.setText(Html.fromHtml(title));
                            tv_message.setText(dataModel.getMessage());
                            tv_postFor.setText(community);
                            tv_Community.setText(dataModel.getCommunity());

                            // An empty string means no firms, so the getter must return a non-null
                            // string. The same empty-string convention applies to disease, latest
                            // update, requirement and bank fields below.
                            if (!dataModel.getFirms().equals("")) {
                                llFirms.setVisibility(View.VISIBLE);
                                tv_Firms.setText(dataModel.getFirms());
                            } else
                                llFirms.setVisibility(View.GONE);

                            tv_docInfo.setText(dataModel.getDocInfo());
                            tv_DiseaseReason.setText(dataModel.getDeathReason());
                            tv_TadfeenAt.setText(dataModel.getTadfeen());
                            tvJanazaDateTime.setText(dataModel.getJanazaDateTime());
                            tvDeathOn.setText(dataModel.getInteqalDateTime());
                            tvTaziyatOn.setText(dataModel.getTaziyatDateTime());
                            tvTaziyatAt.setText(dataModel.getTaziyat());


                            if (!dataModel.getDisease().equals("")) {
                                tv_Disease.setText(dataModel.getDisease());
                                llDisease.setVisibility(View.VISIBLE);
                            } else
                                llDisease.setVisibility(View.GONE);

                            tvLatestUpdate.setText(dataModel.getLatestUpdate());

                            if (!dataModel.getLatestUpdate().equals(""))
                                llLatestUpdate.setVisibility(View.VISIBLE);
                            else
                                llLatestUpdate.setVisibility(View.GONE);

                            // Admission is a boolean flag. The hospital text is shown only when it
                            // is true.
                            if (dataModel.isAdmit()) {
                                tv_Admitted.setText(dataModel.getHospital());
                                llAdmitted.setVisibility(View.VISIBLE);
                            } else
                                llAdmitted.setVisibility(View.GONE);

                            // Any non-empty requirement shows its row. Only "Economic Help" shows
                            // the document info, and the bank-details link appears only when all
                            // six bank fields are non-empty.
                            if (!dataModel.getRequire().equals("")) {
                                tv_Requirement.setText(dataModel.getRequire());

                                if (dataModel.getRequire().equals("Economic Help")) {
                                    if (!dataModel.getBankName().equals("") && !dataModel.getBankAcName().equals("") && !dataModel.getBankAcNum().equals("") && !dataModel.getBankAcType().equals("") && !dataModel.getBankIFSC().equals("") && !dataModel.getBankMICR().equals("")) {
                                        tv_BankDetails.setVisibility(View.VISIBLE);
                                    }
                                    llDocInfo.setVisibility(View.VISIBLE);
                                } else {
                                    // Requirements other than "Economic Help" hide both the bank
                                    // link and the document info.
                                    tv_BankDetails.setVisibility(View.GONE);
                                    llDocInfo.setVisibility(View.GONE);
                                }
                                llRequirement.setVisibility(View.VISIBLE);
                            } else {
                                // With no requirement, the requirement row and the document info
                                // are both hidden.
                                llRequirement.setVisibility(View.GONE);
                                llDocInfo.setVisibility(View.GONE);
                            }

                            tv_Address.setText(dataModel.getAdd());
                            // Sender and witness are each shown as the name on one line, then the
                            // contact followed by the relation in brackets.
                            tv_Sender.setText(dataModel.getSender_name() + "\n" + dataModel.getSender_cont() + " (" + dataModel.getSender_relation() + ")");
                            tv_Witness.setText(dataModel.getWitness_name() + "\n" + dataModel.getWitness_cont() + " (" + dataModel.getWitness_relation() + ")");
                            tv_from.setText(dataModel.getFrom());
                            // islike arrives as a string. Boolean.parseBoolean yields true only
                            // for "true" in any letter case, and false for anything else,
                            // including null.
                            Like.setChecked(Boolean.parseBoolean(dataModel.getIslike()));
                            Picasso.get().load(dataModel.getAvatar()).into(ivUPic);
                            // Likes and comments arrive as strings. The parseInt checks below need
                            // them to be integer text, because a NumberFormatException is not
                            // caught by the JSONException handler.
                            tvLikeCount.setText(dataModel.getLikes());
                            tvCommentCount.setText(dataModel.getComments());

                            // An empty picture string hides the image view. Any non-empty value is
                            // handed to Picasso as the image location.
                            if (dataModel.getPicture().length() > 0) {
                                imageView.setVisibility(View.VISIBLE);
                                Picasso.get().load(dataModel.getPicture()).into(imageView);
                            } else {
                                imageView.setVisibility(View.GONE);
                            }

                            // A count of "0" hides both the number and its label. For example,
                            // likes "3" shows the number 3 and its label.
                            if (Integer.parseInt(dataModel.getLikes()) > 0) {
                                tvLikeCount.setVisibility(View.VISIBLE);
                                tvLikeCountHolder.setVisibility(View.VISIBLE);
                            } else {
                                tvLikeCount.setVisibility(View.GONE);
                                tvLikeCountHolder.setVisibility(View.GONE);
                            }

                            if (Integer.parseInt(dataModel.getComments()) > 0) {
                                tvCommentCount.setVisibility(View.VISIBLE);
                                tvCommentCountHolder.setVisibility(View.VISIBLE);
                            } else {
                                tvCommentCount.setVisibility(View.GONE);
                                tvCommentCountHolder.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Functions.PostErrorCallback() {
                    @Override
                    public void onError(String message) {
                        // An empty-array response reported as "Value []" shows the error panel
                        // without a toast. Any other message is also shown as a long toast.
                        if (message.equals("Value []")) {
                            rlPostMain.setVisibility(View.GONE);
                            rlLoading.setVisibility(View.GONE);
                            rlError.setVisibility(View.VISIBLE);
                        } else {
                            rlPostMain.setVisibility(View.GONE);
                            rlLoading.setVisibility(View.GONE);
                            rlError.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        }

                    }
                }
        );

        // The caller's list position is read here only so it can be returned unchanged from
        // onBackPressed.
        if (!gcmEnabled)
            adapterPosition = bundle.getInt("adapterPosition");

        tv_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent nIntent = new Intent(getApplicationContext(), UserProfile.class);
                    // The profile id comes from the raw JSON. Before the post loads, getInt throws
                    // and the click does nothing beyond printing the stack trace.
                    nIntent.putExtra("profileID", getUpdate.getInt("uid"));
                    startActivity(nIntent);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });

        tv_BankDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reuses bank_layout, hiding its entry section (llBank) and showing the
                // read-only section (llBankView). It is filled from dataModel.
                final Dialog dialog = new Dialog(PostDetailActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.bank_layout);

                LinearLayout llBank = dialog.findViewById(R.id.llBank);
                llBank.setVisibility(View.GONE);

                LinearLayout llBankView = dialog.findViewById(R.id.llBankView);
                llBankView.setVisibility(View.VISIBLE);

                TextView tvBank, tvBankAcName, tvBankAcNum, tvBankAcType, tvBankIFSC, tvBankMICR;

                tvBank = dialog.findViewById(R.id.tvBankName);
                tvBankAcName = dialog.findViewById(R.id.tvBankAcName);
                tvBankAcNum = dialog.findViewById(R.id.tvBankAcNum);
                tvBankAcType = dialog.findViewById(R.id.tvBankAcType);
                tvBankIFSC = dialog.findViewById(R.id.tvBankIFSC);
                tvBankMICR = dialog.findViewById(R.id.tvBankMICR);

                tvBank.setText(dataModel.getBankName());
                tvBankAcName.setText(dataModel.getBankAcName());
                tvBankAcNum.setText(dataModel.getBankAcNum());
                tvBankAcType.setText(dataModel.getBankAcType());
                tvBankIFSC.setText(dataModel.getBankIFSC());
                tvBankMICR.setText(dataModel.getBankMICR());

                // The window attributes are copied and then widened so the dialog spans the full
                // screen width with height fitted to its content.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
                dialog.show();
            }
        });

        Like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its checked state before the click listener runs. So
                // isChecked is already the new value, and state holds the value from before this
                // tap.
                final boolean state = !Like.isChecked();

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("uid", AppConfig.UID);
                hashMap.put("pid", String.valueOf(postID));
                hashMap.put("state", String.valueOf(state));
                // setLike passes back a boolean result. The toggle is then set to that result, so
                // the button shows the outcome the callback reports rather than the local flip.
                Functions.setLike(hashMap, getApplicationContext(), new Functions.VolleyCallback() {
                    @Override
                    public void onSuccess(final boolean result) {
                        Log.i("Check 4", String.valueOf(Like.isChecked()));
                        // A Handler made with no Looper binds to the current thread's looper. A
                        // delay of 0 queues the update as a separate message instead of running it
                        // inline.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Like.setChecked(result);
                                // The count is read back from the displayed text. For example, "3"
                                // with result true becomes 4 and stays visible; "1" with result
                                // false becomes 0 and both views are hidden.
                                Integer likeCount = Integer.parseInt(String.valueOf(tvLikeCount.getText()));
                                if (result) {
                                    tvLikeCount.setText(String.valueOf(++likeCount));
                                    if (likeCount > 0) {
                                        tvLikeCount.setVisibility(View.VISIBLE);
                                        tvLikeCountHolder.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    tvLikeCount.setText(String.valueOf(--likeCount));
                                    if (likeCount == 0) {
                                        tvLikeCount.setVisibility(View.GONE);
                                        tvLikeCountHolder.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }, 0);
                    }
                });
            }
        });

        Comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focusing the comment box and opening the soft keyboard is all this button does.
                // Sending is handled by the Send icon.
                commenttext.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commenttext, 0);
            }
        });

        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String shareText = null, dateLabel = null, community = null;
                    // The share text is built from getUpdate, the raw JSON. Only the two known
                    // types set the bold heading, the date label and the community line.
                    switch (getUpdate.getString("posttype")) {
                        case "Iyadat":
                            shareText = "*" + getString(R.string.Iyadat_title) + "*";
                            dateLabel = "Date : ";
                            community = "*" + getString(R.string.Iyadat_from) + "*";
                            index = AppConfig.FragmentType.toInt(AppConfig.FragmentType.IYADAT);
                            break;
                        case "Taziyat":
                            shareText = "*" + getString(R.string.Taziyat_title) + "*";
                            dateLabel = "*Expired On : *";
                            community = "*" + getString(R.string.Taziyat_from) + "*";
                            index = AppConfig.FragmentType.toInt(AppConfig.FragmentType.TAZIYAT);
                            break;
                    }

                    // For Taziyat posts the currently displayed image is turned into a shareable
                    // Uri through Functions.getLocalBitmapUri.
                    if (getUpdate.getString("posttype").contains("Taziyat")) {
                        bmpUri = Functions.getLocalBitmapUri(imageView);
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Share text layout: heading, date in brackets, message, community line,
                    // sender, city and state in brackets, a credit line, then a link ending in the
                    // lowercased post type and the post id. For example, Taziyat post 42 ends in
                    // "taziyat/42".
                    shareText = shareText + "\n[ "
                            + dateLabel + getUpdate.getString("datepost") + " ]\n"
                            + getUpdate.getString("message") + "\n"
                            + community + "\n"
                            + getUpdate.getString("from") + "\n"
                            + "[ " + getUpdate.getString("city") + ", " + getUpdate.getString("state") + " ]\n"
                            + "Shared using *Adarsh MITR App*\n"
                            + "http://share.example/sharer/share/"
                            + dataModel.getPosttype().toLowerCase() + "/"
                            + dataModel.getPostid();
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // A post without a picture has no bitmap to attach and goes as text.
                    if (getUpdate.getString("posttype").contains("Taziyat") && bmpUri != null) {
                        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        intent.setType("image/*");
                    } else
                        intent.setType("text/plain");

                    // onActivityResult does not check the request code 4095. It clears temporary
                    // files after any result, including the return from this chooser.
                    startActivityForResult(Intent.createChooser(intent, "Share " + getUpdate.getString("posttype")), 4095);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        commenttext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send appears only while the box holds at least one character, so it cannot be
                // tapped with an empty comment.
                if (s.length() > 0)
                    Send.setVisibility(View.VISIBLE);
                else
                    Send.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "lcid" is taken from the last comment in the list, using its getPostid value.
                // With no comments loaded, "0" is sent instead, and postComment treats that case
                // specially.
                if (adapter.getItemCount() > 0) {
                    CommentModel commentModel = commentList.get(adapter.getItemCount() - 1);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("uid", AppConfig.UID);
                    hashMap.put("pid", postID.toString());
                    hashMap.put("comment", commenttext.getText().toString());
                    hashMap.put("lcid", String.valueOf(commentModel.getPostid()));
                    postComment(hashMap, v);
                } else {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("uid", AppConfig.UID);
                    hashMap.put("pid", postID.toString());
                    hashMap.put("comment", commenttext.getText().toString());
                    hashMap.put("lcid", "0");
                    postComment(hashMap, v);
                }
            }
        });

        // The comments request posts a single fixed form field. The URL identifies the post.
        HashMap<String, String> post = new HashMap<>();
        post.put("mac", "Data");
        final PostResponseAsyncTask task = new PostResponseAsyncTask(getApplicationContext(), post, false, new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                if (s.length() > 0) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        JSONArray array = obj.getJSONArray("comments");
                        Gson gson = new Gson();

                        // A new list replaces commentList. The adapter is rebuilt on every
                        // iteration, so after the loop the adapter and the field share that list.
                        // If the response has no comments, the field holds an empty list the
                        // adapter does not see, which fetchComment handles.
                        commentList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            CommentModel model = gson.fromJson(array.getJSONObject(i).toString(), CommentModel.class);
                            commentList.add(model);

                            adapter = new CommentAdapter(getApplicationContext(), commentList);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(adapter);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Comments are fetched from GET_COMMENTS followed by "/" and the post id, and parsed from
        // the "comments" array of the response.
        task.execute(AppConfig.GET_COMMENTS + "/" + postID);
        // Each failure kind gets its own short toast. The library calls this handler when the
        // request throws that exception.
        task.setEachExceptionsHandler(new EachExceptionsHandler() {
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

    @Override
    public void onBackPressed() {
        // The result carries postID and adapterPosition as strings but index as an Integer that
        // may be null. The caller must read each with the matching type.
        if (!gcmEnabled) {
            Intent output = new Intent();
            output.putExtra("postID", String.valueOf(postID));
            output.putExtra("index", index);
            output.putExtra("adapterPosition", String.valueOf(adapterPosition));
            setResult(RESULT_OK, output);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Functions.ClearTemp runs after every returning activity, whatever the request or result
        // code.
        Functions.ClearTemp();
    }

    /**
     * Posts the typed comment, then on success calls fetchComment to load the new comments.
     * sendData must hold uid, pid, comment and lcid; v is the tapped view, used later to hide the
     * keyboard.
     */
    private void postComment(final HashMap<String, String> sendData, final View v) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.POST_COMMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The response must contain "error", and a success reply "cid". If one is
                    // missing, getBoolean or getInt throws and nothing further happens.
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        Integer cid = jObj.getInt("cid");
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("uid", AppConfig.UID);
                        hashMap.put("pid", sendData.get("pid"));
                        // When "lcid" is not the "0" value sent for an empty list, it is forwarded
                        // unchanged. Otherwise the new comment's id minus one is used; for
                        // example, cid 57 fetches with 56.
                        if (!sendData.get("lcid").equals("0"))
                            hashMap.put("lcid", sendData.get("lcid"));
                        else
                            hashMap.put("lcid", String.valueOf(cid - 1));

                        // The box is cleared only after a successful post, so a failed post keeps
                        // the typed text for another try.
                        fetchComment(hashMap, v);
                        commenttext.clearFocus();
                        commenttext.setText("");
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("PostComment", "Error: " + error.getMessage());
                // Error toast order: with no network flag set, no_conn2; with a null message,
                // slow_network; with a connection error, a fixed text; otherwise the message
                // itself. A non-null empty message shows nothing.
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (Functions.ConError(error))
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else
                        Toast.makeText(getApplicationContext(), R.string.slow_network, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Only uid, pid and the comment text are posted. lcid is used locally to build the
                // follow-up fetch.
                Map<String, String> params = new HashMap<>();
                params.put("uid", sendData.get("uid"));
                params.put("pid", sendData.get("pid"));
                params.put("comment", sendData.get("comment"));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Fetches comments for the post starting from the id in sendData's "lcid", appends them to
     * commentList, then scrolls to the bottom and hides the keyboard using v's window token.
     */
    private void fetchComment(final HashMap<String, String> sendData, final View v) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.FETCH_COMMENTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // An empty body skips parsing, but the scroll and keyboard hiding below still run.
                if (result.length() > 0) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONArray array = object.getJSONArray("comments");
                        Gson gson = new Gson();
                        // An empty list may be one that no adapter holds, as after an initial load
                        // with no comments. So a fresh list and adapter are bound before
                        // appending.
                        if (commentList.size() == 0) {
                            commentList = new ArrayList<>();
                            adapter = new CommentAdapter(getApplicationContext(), commentList);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(adapter);
                        }

                        for (int i = 0; i < array.length(); i++) {
                            CommentModel model = gson.fromJson(array.getJSONObject(i).toString(), CommentModel.class);
                            commentList.add(model);
                        }
                        Log.i("commentList", String.valueOf(commentList.size()));
                        // The displayed comment count becomes the local list size after the
                        // append, replacing the server count shown at load time.
                        commentCount = String.valueOf(commentList.size());
                        tvCommentCount.setText(commentCount);
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Scrolling to the bottom brings the newly appended comments into view.
                sc_scroll.fullScroll(ScrollView.FOCUS_DOWN);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fetchComment", "Error: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (Functions.ConError(error))
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else
                        Toast.makeText(getApplicationContext(), R.string.slow_network, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", sendData.get("uid"));
                params.put("pid", sendData.get("pid"));
                // The starting comment id is posted under the key "cid", even though it is carried
                // as "lcid" in sendData.
                params.put("cid", sendData.get("lcid"));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The menu inflation is followed by the default handling, whose return value is passed
        // back.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so the result for the caller is
            // set the same way as for the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            // Items other than home fall through to the default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds comment rows. It holds a reference to the list it was built with, and the activity
     * appends to that list and calls notifyDataSetChanged.
     */
    public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<CommentModel> commentList;
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;

        public CommentAdapter(Context mContext, List<CommentModel> commentList) {
            this.mContext = mContext;
            this.commentList = commentList;
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries are given the VIEW_PROG type, but onCreateViewHolder inflates the same
            // comment_row layout for every type.
            return commentList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // The row is inflated with attachToRoot false, since RecyclerView attaches rows
            // itself.
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_row, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                // The comment text is rendered as HTML, so markup in the comment is formatted
                // rather than shown literally.
                CommentModel model = commentList.get(position);
                ((MyViewHolder) holder).tv_username.setText(model.getUsername());
                ((MyViewHolder) holder).tv_time.setText(model.getTimeago());
                ((MyViewHolder) holder).tv_comment.setText(Html.fromHtml(model.getComment()));
                // The overflow icon appears only on the current user's own comments. AppConfig.UID
                // must parse as an integer.
                if (model.getUid() == Integer.parseInt(AppConfig.UID)) {
                    ((MyViewHolder) holder).ivMore.setVisibility(View.VISIBLE);
                } else {
                    ((MyViewHolder) holder).ivMore.setVisibility(View.GONE);
                }
                // An avatar is loaded only when the string is non-empty. With an empty avatar, the
                // image view is not touched.
                if (!model.getAvatar().equals(""))
                    Picasso.get().load(model.getAvatar()).into(((MyViewHolder) holder).iv_user);
            }

        }

        @Override
        public int getItemCount() {
            // The count is the size of this adapter's own list, which may differ from the activity
            // field if that field is replaced without rebuilding the adapter.
            return commentList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView tv_username, tv_comment, tv_time;
            private ImageView iv_user, ivMore;

            /**
             * Only the overflow icon gets this holder as its click listener, so onClick runs only
             * for taps on it.
             */
            public MyViewHolder(View view) {
                super(view);
                tv_username = view.findViewById(R.id.tv_username);
                tv_comment = view.findViewById(R.id.tv_comment);
                tv_time = view.findViewById(R.id.tv_time);
                iv_user = view.findViewById(R.id.iv_user);
                ivMore = view.findViewById(R.id.ivMore);
                ivMore.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The comment under the tap is looked up by the holder's current adapter position.
                final CommentModel commentModel = commentList.get(getAdapterPosition());
                if (v.getId() == ivMore.getId()) {
                    PopupMenu popup = new PopupMenu(mContext, ivMore);
                    popup.inflate(R.menu.pop_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.mdt_delete:
                                    // Deleting asks for confirmation first. On yes,
                                    // Functions.deletePostComment gets the post id, the list, the
                                    // adapter and the row position, and reports new like and
                                    // comment counts back for the header.
                                    new AlertDialog.Builder(PostDetailActivity.this)
                                            .setTitle(PostDetailActivity.this.getString(R.string.delete))
                                            .setMessage(PostDetailActivity.this.getString(R.string.once_deleted))
                                            .setPositiveButton(R.string.cnf_yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // getAdapterPosition is read again when yes is
                                                    // pressed, so the position reflects the list at that
                                                    // moment.
                                                    Functions.deletePostComment(postID, mContext, commentList, adapter, getAdapterPosition(), new CommentDeleteLisnter() {
                                                        @Override
                                                        public void onDelete(String likeCount, String commentCount) {
                                                            tvLikeCount.setText(likeCount);
                                                            tvCommentCount.setText(commentCount);
                                                        }
                                                    });
                                                }
                                            })
                                            .setNegativeButton(R.string.cnf_no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            }).show();
                                    break;
                                default:
                                    break;
                            }
                            // false is returned for every item, including delete, after the dialog
                            // has been shown.
                            return false;
                        }
                    });
                    popup.show();
                }

            }
        }

    }
}
