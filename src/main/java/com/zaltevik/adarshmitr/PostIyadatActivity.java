/*
 * Builds and submits an Iyadat post form. onCreate binds the views and fills the state, community,
 * hospital, requirement and relation dropdowns from server requests. It also wires listeners that
 * swap a dropdown for a free-text row when "Other" is picked. Picking a state calls loadCity, and
 * picking a district calls loadTehsil; each replaces the next dropdown's adapter. Submit runs
 * Validate, copies every field into postData and calls postNotice, which leads to requestForSMS
 * and verifyPost. The OTP check in verifyOtp then hands postData to submitData. The bank dialog
 * and the image picker feed bankDetails and profileImageFile into the same postData.
 */
package com.zaltevik.adarshmitr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hugocastelani.waterfalltoolbar.WaterfallToolbar;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Views.OtpView;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.library.SessionManager;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import com.kosalgeek.android.photoutil.ImageBase64;
import com.kosalgeek.android.photoutil.ImageLoader;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.EachExceptionsHandler;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks and dialogs here write straight into views and fields, so every method after
 * onCreate assumes onCreate has already bound all views and built the adapters.
 */
public class PostIyadatActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate before any adapter or request is built. The adapters,
     * loadCity, loadTehsil and the back-press dialog all use it as their Context, so it must not
     * be read before that assignment.
     */
    Context mContext;
    private Toolbar toolbar;
    /**
     * Paired row containers: each dropdown row (llCommunity, llHospital, llRequire, llTehsil) has
     * a matching *Other row with a free-text field. The "Other" listeners and the *More buttons
     * show one row of a pair and hide the other.
     */
    private LinearLayout llHospitalHolder, llHospital, llRequire, llCommunity, llTehsil, llCommunityOther,
            llHospitalOther, llRequireOther, llTehsilOther, llDocInfo;
    /**
     * Buttons on the *Other rows. Each hides its free-text row, shows the dropdown row again,
     * resets the spinner to the placeholder at position 0 and clears the typed text.
     */
    private ImageButton ibComMore, ibHosMore, ibReqMore, ibTehMore;
    /**
     * Clickable text that opens the bank-details dialog. The requirement listener hides it when
     * "Other" or any real choice other than "Economic Help" is picked.
     */
    private TextView bankDetail;

    /**
     * Read once in onCreate for the stored language. That value decides whether the relation
     * dropdowns are built from the English or the Hindi relation names.
     */
    private SessionManager session;

    //Get Gallery Profile Pic
    private Uri mSavedUri;
    /**
     * File the crop activity writes into. It is created in onActivityResult after a gallery pick,
     * then decoded and Base64-encoded on submit, so it has to be set whenever selectedPhoto is
     * non-null at submit time.
     */
    private File profileImageFile;
    final int GALLERY_REQUEST = 40951;
    private CircleImageView profile_image;
    private FloatingActionButton  gallery;
    private Button idt_submit;
    /**
     * Compared in onCreate with Locale.US.toString(), which is "en_US". Any other stored value
     * selects the Hindi relation lists.
     */
    private String localeStr;

    /**
     * idt_community, idt_hospital, idt_require and teh_Other hold the text typed when the matching
     * dropdown is set to "Other". The etBank* fields are rebound to new views every time the bank
     * dialog opens.
     */
    private EditText idt_date, idt_name, idt_age, idt_add, idt_disease, idt_reName, etBankName, etBankAcName,
            etBankAcNum, etBankIFSC, etBankMICR, teh_Other, idt_senderName, idt_senderCont, idt_witnessName,
            idt_witnessCont, idt_docName, idt_docCont, idt_community, idt_hospital, idt_require, idt_firms, idt_from;
    /**
     * Most of these spinners use adapters whose position 0 is a grey, disabled placeholder, so
     * their listeners treat only a position above 0 as a real choice.
     */
    private Spinner spRelation, spCommunity, spAdmit, spHospital, spRequire, spState, spCity,
            spTehsil, spSNDRelation, spWTNRelation, spAgeType;
    List<String> stateModelList;
    /**
     * Replaced with a new list by loadCity on every state pick. The district listener reads this
     * field when a selection happens, so it indexes the list loadCity built most recently.
     */
    private List<String> cityModelList;
    /**
     * postData is rebuilt on every valid submit and is what both the review screen and submitData
     * receive. bankDetails stays null until the bank dialog's Save passes validateBank; it then
     * holds the six entries bankName, bankAcName, bankAcNum, bankAcType, bankIFSC and bankMICR.
     */
    private HashMap<String, String> postData, bankDetails;
    /**
     * Bound by verifyPost each time the OTP dialog is built; the Verify button reads both codes
     * from them.
     */
    private OtpView inputOTP1, inputOTP2;
    /**
     * Holds whichever dialog was created last: the agreement dialog from postNotice, then the OTP
     * dialog from verifyPost. submitData dismisses the current one before finishing.
     */
    private Dialog noticeDialog;
    /**
     * Rebound with the two buttons below each time the bank dialog is built, so they always point
     * at the dialog currently open.
     */
    private Spinner spBankAcType;
    private Button btnBankSave, btnBankCancel;

    // For onActivityResult
    GalleryPhoto galleryPhoto;
    /**
     * Path of the chosen picture, set in onActivityResult. Submit encodes an image only when this
     * is non-null and otherwise sends an empty "image" value.
     */
    String selectedPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout; the view fields are null until this
        // line has run.
        setContentView(R.layout.activity_post_iyadat);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setTitle(getString(R.string.PostIyadat));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WaterfallToolbar wToolbar = findViewById(R.id.waterfall_toolbar);
        wToolbar.setScrollView(findViewById(R.id.svScrollView));
        wToolbar.setBackgroundColor(getResources().getColor(R.color.solidGreen));

        // The session is created with the application context. The language read here is used only
        // while building the relation lists further down.
        session = new SessionManager(getApplicationContext());
        localeStr = session.getLanguage();
        // Turns a picked or cropped image Uri into a file path in onActivityResult.
        galleryPhoto = new GalleryPhoto(getApplicationContext());
        bankDetail = findViewById(R.id.bankDetail);
        llHospitalHolder = findViewById(R.id.llHospitalHolder);
        llHospital = findViewById(R.id.llHospital);
        llRequire = findViewById(R.id.llRequire);
        llCommunity = findViewById(R.id.llCommunity);
        llTehsil = findViewById(R.id.llTehsil);
        llCommunityOther = findViewById(R.id.llCommunityOther);
        llHospitalOther = findViewById(R.id.llHospitalOther);
        llRequireOther = findViewById(R.id.llRequireOther);
        llTehsilOther = findViewById(R.id.llTehsilOther);
        llDocInfo = findViewById(R.id.llDocInfo);

        idt_date = findViewById(R.id.idt_date);
        idt_name = findViewById(R.id.idt_name);
        idt_age = findViewById(R.id.idt_age);
        idt_add = findViewById(R.id.idt_add);
        idt_reName = findViewById(R.id.idt_reName);
        idt_disease = findViewById(R.id.idt_disease);
        teh_Other = findViewById(R.id.tehOther);
        idt_senderName = findViewById(R.id.idt_senderName);
        idt_senderCont = findViewById(R.id.idt_senderCont);
        idt_witnessName = findViewById(R.id.idt_witnessName);
        idt_witnessCont = findViewById(R.id.idt_witnessCont);
        idt_docName = findViewById(R.id.idt_docName);
        idt_docCont = findViewById(R.id.idt_docCont);
        idt_community = findViewById(R.id.idt_community);
        idt_hospital = findViewById(R.id.idt_hospital);
        idt_require = findViewById(R.id.idt_require);
        idt_firms = findViewById(R.id.idt_firms);
        idt_from = findViewById(R.id.idt_from);

        spAgeType = findViewById(R.id.spAgeType);
        spRelation = findViewById(R.id.spRelation);
        spCommunity = findViewById(R.id.spCommunity);
        spAdmit = findViewById(R.id.spAdmit);
        spHospital = findViewById(R.id.spHospital);
        spRequire = findViewById(R.id.spRequire);
        spState = findViewById(R.id.spState);
        spCity = findViewById(R.id.spCity);
        spTehsil = findViewById(R.id.spTehsil);
        spSNDRelation = findViewById(R.id.spSNDRelation);
        spWTNRelation = findViewById(R.id.spWTNRelation);
        gallery = findViewById(R.id.gallery);
        profile_image = findViewById(R.id.profile_image);
        idt_submit = findViewById(R.id.idt_submit);
        ibComMore = findViewById(R.id.ibComMore);
        ibHosMore = findViewById(R.id.ibHosMore);
        ibReqMore = findViewById(R.id.ibReqMore);
        ibTehMore = findViewById(R.id.ibTehMore);

        // The community More button undoes an "Other" choice. Clearing idt_community matters
        // because submit always sends that field's text as comOth, whatever the spinner shows.
        ibComMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llCommunityOther.setVisibility(View.GONE);
                spCommunity.setVisibility(View.VISIBLE);
                llCommunity.setVisibility(View.VISIBLE);
                spCommunity.setSelection(0);
                idt_community.setText("");
            }
        });
        // Unlike the community and requirement handlers, only the row is toggled here, because the
        // hospital "Other" listener hides llHospital and never hides spHospital itself.
        ibHosMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llHospitalOther.setVisibility(View.GONE);
                llHospital.setVisibility(View.VISIBLE);
                spHospital.setSelection(0);
                idt_hospital.setText("");
            }
        });
        // Restores both the spinner and its row, mirroring the requirement "Other" branch, which
        // hid both of them.
        ibReqMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llRequireOther.setVisibility(View.GONE);
                llRequire.setVisibility(View.VISIBLE);
                spRequire.setVisibility(View.VISIBLE);
                spRequire.setSelection(0);
                idt_require.setText("");
            }
        });
        // Clearing teh_Other matters because submit sends the tehsil spinner's text as tehOth
        // unless the spinner shows "Other".
        ibTehMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llTehsilOther.setVisibility(View.GONE);
                llTehsil.setVisibility(View.VISIBLE);
                spTehsil.setVisibility(View.VISIBLE);
                spTehsil.setSelection(0);
                teh_Other.setText("");
            }
        });
        idt_reName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes a tap on the disabled relative-name field to the relation dropdown. The
                // spRelation listener enables the field once a real relation is picked.
                if(!idt_reName.isEnabled())
                    spRelation.performClick();
            }
        });

        // A plain adapter with no placeholder, so the first entry of AppConfig.ageTypes is the
        // default choice. Validate never checks this spinner, and its current item is always sent
        // as ageType.
        final ArrayAdapter<String> ageTypeAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, AppConfig.ageTypes);
        spAgeType.setAdapter(ageTypeAdapter);

        // State and City Loading ***********************************************************************
        final List<String> stateModelList = new ArrayList<String>();
        // Assigned before any adapter or request below, because all of them are built with
        // mContext.
        mContext = PostIyadatActivity.this;
        // District and tehsil start disabled. loadCity and loadTehsil enable them only after a
        // non-empty server reply, which keeps the state, then district, then tehsil order.
        spCity.setEnabled(false);
        spTehsil.setEnabled(false);
        //The first position is a placeholder and is disabled in the dropdown.
        stateModelList.add("Select State");
        // Posts with no parameters and expects a reply of the form {"states":[{"name":...}]}. Each
        // name is appended after the placeholder. The state adapter wraps this same list object,
        // so names added when the reply arrives become its items. An empty body leaves only the
        // placeholder; a JSON error is only printed and keeps whatever names were already
        // appended.
        StringRequest stateReq = new StringRequest(Request.Method.POST, AppConfig.LOAD_STATES, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (response.length() > 0) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray json = jObj.getJSONArray("states");

                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObj = json.getJSONObject(i);
                            stateModelList.add(jsonObj.getString("name"));
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // With AppConfig.netStat true, a null message shows "No Connection Made to
                // Server". A non-empty message goes to Functions.ConError, which picks that
                // generic text when it returns true or the raw message otherwise; an empty message
                // shows nothing. With netStat false, R.string.no_conn2 is shown.
                Log.e("loadStates", "Error: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage()!=null) {
                        if(error.getMessage().length() > 0) {
                            if(Functions.ConError(error))
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Queued on the shared AppController queue. Volley delivers the reply on the main thread,
        // so the listeners can change the lists and views directly.
        AppController.getInstance().addToRequestQueue(stateReq);

        // The first district adapter holds only the placeholder. loadCity later replaces both this
        // list and spCity's adapter.
        cityModelList = new ArrayList<>();
        cityModelList.removeAll(cityModelList);
        cityModelList.add("Select District");
        final ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(PostIyadatActivity.this,
                android.R.layout.simple_dropdown_item_1line, cityModelList);
        adapterCity.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spCity.setAdapter(adapterCity);
        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so only a real district triggers loadTehsil. The
                // name is read from the list shown, which may still be the old state's while
                // loadCity waits for the new one; e.g. position 3 sends {"city": <item 3 shown>}.
                if (position > 0) {
                    HashMap<String, String> sendData = new HashMap<>();
                    sendData.put("city", String.valueOf(parent.getItemAtPosition(position)));
                    loadTehsil(mContext, sendData);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The tehsil list starts with only the placeholder. loadTehsil installs a new list and
        // adapter once a district is picked.
        final List<String> tehsilList = new ArrayList<>();
        tehsilList.removeAll(tehsilList);
        tehsilList.add("Select Tehsil");
        // getDropDownView greys row 0, and isEnabled(0) returns false. The placeholder therefore
        // shows as a hint and cannot be tapped in the open dropdown, but it can still be the
        // selected item, which is how the form starts. The same pattern repeats for every
        // placeholder adapter below.
        final ArrayAdapter<String> adapterTehsil = new ArrayAdapter<String>(PostIyadatActivity.this,
                android.R.layout.simple_dropdown_item_1line, tehsilList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if(position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        adapterTehsil.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spTehsil.setAdapter(adapterTehsil);
        spTehsil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // "Other" is matched by exact text. loadTehsil places it at position 1, right
                // after the placeholder. Choosing it hides both the spinner and its row and moves
                // focus to teh_Other.
                if(i > 0)
                    if(spTehsil.getSelectedItem().equals("Other")){
                        spTehsil.setVisibility(View.GONE);
                        llTehsil.setVisibility(View.GONE);
                        llTehsilOther.setVisibility(View.VISIBLE);
                        teh_Other.requestFocus();
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Wraps the local stateModelList that the states request fills, so the placeholder is the
        // only item until the reply arrives.
        final ArrayAdapter<String> adapterState = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, stateModelList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if(position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        adapterState.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spState.setAdapter(adapterState);
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sends the picked state name, e.g. {"state": stateModelList.get(2)} for position
                // 2, and loadCity replaces the district dropdown with that state's districts.
                if (position > 0) {
                    HashMap<String, String> sendData = new HashMap<>();
                    sendData.put("state", String.valueOf(stateModelList.get(position)));
                    loadCity(mContext, sendData);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The relations come from R.array.relations. Its first entry takes the disabled
        // placeholder slot.
        final ArrayAdapter<String> relationAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.relations)) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if(position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        relationAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spRelation.setAdapter(relationAdapter);
        spRelation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real relation unlocks the relative-name field and moves focus there, so the
                // name is typed right after the relation is chosen.
                if (position > 0){
                    idt_reName.setEnabled(true);
                    idt_reName.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Community Loading ***********************************************************************
        final List<String> communityModelList = new ArrayList<>();
        //The first position is a placeholder and is disabled in the dropdown.
        communityModelList.add("Select Community");
        // When the reply's "other" flag is true, "Other" is inserted right after the placeholder
        // and before the server names, so it sits at position 1. A reply without "other" throws
        // after the array is read but before any name is added, leaving only the placeholder.
        StringRequest comReq = new StringRequest(Request.Method.POST, AppConfig.LOAD_COMMUNITY, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (response.length() > 0) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray json = jObj.getJSONArray("community");
                        if(jObj.getBoolean("other")) {
                            communityModelList.add("Other");
                        }

                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObj = json.getJSONObject(i);
                            communityModelList.add(jsonObj.getString("name"));
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("loadStates", "Error: " + error.getMessage());
                // Same branching as the states error listener, except that a null message shows
                // R.string.slow_network.
                if (AppConfig.netStat) {
                    if (error.getMessage()!=null) {
                        if(error.getMessage().length() > 0) {
                            if(Functions.ConError(error))
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else
                        Toast.makeText(getApplicationContext(), R.string.slow_network, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(comReq);
        final ArrayAdapter<String> adapterCommunity = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, communityModelList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if(position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        adapterCommunity.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spCommunity.setAdapter(adapterCommunity);
        spCommunity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An exact match on "Other" hides the spinner and its row and shows the free-text
                // row. Any other real community keeps the dropdown as it is.
                if (position > 0)
                    if(spCommunity.getSelectedItem().equals("Other")){
                        spCommunity.setVisibility(View.GONE);
                        llCommunity.setVisibility(View.GONE);
                        llCommunityOther.setVisibility(View.VISIBLE);
                        idt_community.requestFocus();
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Hospital Loading ***********************************************************************
        final List<String> hospitalModelList = new ArrayList<>();
        //The first position is a placeholder and is disabled in the dropdown.
        hospitalModelList.add("Select Hospital");
        // "Other" is always added at position 1, but only after the "hospital" array has been
        // read. A reply missing that array therefore leaves just the placeholder.
        StringRequest hosReq = new StringRequest(Request.Method.POST, AppConfig.LOAD_HOSPITALS, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (response.length() > 0) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray json = jObj.getJSONArray("hospital");
                        hospitalModelList.add("Other");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObj = json.getJSONObject(i);
                            hospitalModelList.add(jsonObj.getString("name"));
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("loadHospital", "Error: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if(error.getMessage().length() > 0) {
                            if(Functions.ConError(error))
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else
                        Toast.makeText(getApplicationContext(), R.string.slow_network, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(hosReq);
        final ArrayAdapter<String> adapterHospital = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, hospitalModelList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if(position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        adapterHospital.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spHospital.setAdapter(adapterHospital);
        spHospital.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only llHospital is hidden, and spHospital keeps "Other" selected. Submit sees
                // "Other" and sends idt_hospital's text in its place.
                if (position > 0)
                    if(spHospital.getSelectedItem().equals("Other")){
                        llHospital.setVisibility(View.GONE);
                        llHospitalOther.setVisibility(View.VISIBLE);
                        idt_hospital.requestFocus();
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Require Loading ***********************************************************************
        final List<String> requireModelList = new ArrayList<>();
        //The first position is a placeholder and is disabled in the dropdown.
        requireModelList.add("Select Requirement");
        // Same shape as the hospital request: "Other" at position 1, then the server names from
        // the "require" array.
        StringRequest reqReq = new StringRequest(Request.Method.POST, AppConfig.LOAD_REQUIREMENTS, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (response.length() > 0) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray json = jObj.getJSONArray("require");
                        requireModelList.add("Other");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObj = json.getJSONObject(i);
                            requireModelList.add(jsonObj.getString("name"));
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("loadRequirements", "Error: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if(error.getMessage().length() > 0) {
                            if(Functions.ConError(error))
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else
                        Toast.makeText(getApplicationContext(), R.string.slow_network, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(reqReq);
        final ArrayAdapter<String> adapterRequirement = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, requireModelList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if(position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        adapterRequirement.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spRequire.setAdapter(adapterRequirement);
        spRequire.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "Other" hides the spinner, its row and the bank link, and shows the free-text
                // row. "Economic Help" shows the bank link and the doctor-info block. Any other
                // real choice hides them. All three branches compare the exact item text.
                if (position > 0) {
                    if (spRequire.getSelectedItem().equals("Other")) {
                        spRequire.setVisibility(View.GONE);
                        llRequire.setVisibility(View.GONE);
                        bankDetail.setVisibility(View.GONE);
                        llRequireOther.setVisibility(View.VISIBLE);
                        idt_require.requestFocus();
                    } else if(!spRequire.getSelectedItem().equals("Economic Help")) {
                        bankDetail.setVisibility(View.GONE);
                        llDocInfo.setVisibility(View.GONE);
                    } else {
                        bankDetail.setVisibility(View.VISIBLE);
                        llDocInfo.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bankDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on every tap, and the etBank* fields are rebound to its
                // views. validateBank and the Save handler therefore read the dialog currently
                // shown.
                final Dialog bankDialog = new Dialog(PostIyadatActivity.this);
                bankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                bankDialog.setContentView(R.layout.bank_layout);
                etBankName = bankDialog.findViewById(R.id.etBankName);
                etBankAcName = bankDialog.findViewById(R.id.etBankAcName);
                etBankAcNum = bankDialog.findViewById(R.id.etBankAcNum);
                spBankAcType = bankDialog.findViewById(R.id.spBankAcType);
                etBankIFSC = bankDialog.findViewById(R.id.etBankIFSC);
                etBankMICR = bankDialog.findViewById(R.id.etBankMICR);
                btnBankSave = bankDialog.findViewById(R.id.btnBankSave);
                btnBankCancel = bankDialog.findViewById(R.id.btnBankCancel);

                // Position 0, "Account Type", is the placeholder. validateBank passes this same
                // text to spinnerValidator, so the two strings must stay identical.
                String[] acType = {"Account Type", "Savings Account", "Current Account"};
                final ArrayAdapter<String> adapterBankType = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_dropdown_item_1line, acType) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        if(position == 0){
                            tv.setTextColor(Color.GRAY);
                        }
                        else {
                            tv.setTextColor(Color.BLACK);
                        }
                        return view;
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        if(position == 0) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                };
                adapterBankType.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                spBankAcType.setAdapter(adapterBankType);

                // Refills the dialog from the last saved details. bankAcType holds the spinner
                // position as text: "Savings Account" was saved as "1", and Integer.parseInt("1")
                // selects it again.
                if (bankDetails != null) {
                    if (bankDetails.size() > 0) {
                        etBankName.setText(bankDetails.get("bankName"));
                        etBankAcName.setText(bankDetails.get("bankAcName"));
                        etBankAcNum.setText(bankDetails.get("bankAcNum"));
                        spBankAcType.setSelection(Integer.parseInt(bankDetails.get("bankAcType")));
                        etBankIFSC.setText(bankDetails.get("bankIFSC"));
                        etBankMICR.setText(bankDetails.get("bankMICR"));
                    }
                }

                btnBankSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a passing validateBank replaces bankDetails, and it does so with a
                        // new map. A failed Save or a Cancel keeps the details saved earlier.
                        if (validateBank()) {
                            bankDetails = new HashMap<>();
                            bankDetails.put("bankName", etBankName.getText().toString().trim());
                            bankDetails.put("bankAcName", etBankAcName.getText().toString().trim());
                            bankDetails.put("bankAcNum", etBankAcNum.getText().toString().trim());
                            // The position is stored rather than the label, because the restore
                            // code above parses it back into a spinner index.
                            bankDetails.put("bankAcType", String.valueOf(spBankAcType.getSelectedItemPosition()));
                            bankDetails.put("bankIFSC", etBankIFSC.getText().toString().trim());
                            bankDetails.put("bankMICR", etBankMICR.getText().toString().trim());
                            bankDialog.dismiss();
                        }
                    }
                });
                btnBankCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bankDialog.dismiss();
                    }
                });
                // Copies the dialog window's current attributes, then sets full screen width while
                // the height wraps the content. The attributes are applied before show(), so the
                // first layout uses these sizes.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = bankDialog.getWindow();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);

                bankDialog.show();
            }
        });

        final ArrayAdapter<String> adapterAdmited = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.admit)) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if(position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        adapterAdmited.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spAdmit.setAdapter(adapterAdmited);
        spAdmit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // Compared with getString(R.string.admitYes), so the test follows the
                    // localized label. Any other real choice hides the whole hospital block.
                    if (spAdmit.getSelectedItem().equals(getString(R.string.admitYes))){
                        llHospitalHolder.setVisibility(View.VISIBLE);
                    } else {
                        llHospitalHolder.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Five lists, each starting with the R.string.sndRelation placeholder.
        // relationListEnglishSender and relationListHindiWitness below are the same objects as
        // relationListSender and relationListWitness, so the reply fills those too. The locale
        // check then points relationListSender or relationListWitness at the other language's
        // list.
        List<String> relationListSender = new ArrayList<>();
        final List<String> relationListEnglishWitness = new ArrayList<>();
        final List<String> relationListHindiSender = new ArrayList<>();
        List<String> relationListWitness = new ArrayList<>();
        final List<String> relationListIDs = new ArrayList<>();
        relationListSender.add(getString(R.string.sndRelation));
        relationListEnglishWitness.add(getString(R.string.sndRelation));
        relationListHindiSender.add(getString(R.string.sndRelation));
        relationListWitness.add(getString(R.string.sndRelation));
        relationListIDs.add(getString(R.string.sndRelation));
        final List<String> relationListEnglishSender = relationListSender;
        final List<String> relationListHindiWitness = relationListWitness;
        StringRequest relationReq = new StringRequest(Request.Method.POST, AppConfig.GET_RELATIONS, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (response.length() > 0) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray json = jObj.getJSONArray("relations");

                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObj = json.getJSONObject(i);
                            // Rows 0–4 go to the sender lists, every row except 4 and 5 goes to
                            // the witness lists, and every row's relID goes to relationListIDs.
                            // With seven rows (0–6), the sender lists get rows 0–4 after the
                            // placeholder and the witness lists get rows 0–3 and 6.
                            if (i <= 4) {
                                relationListEnglishSender.add(jsonObj.getString("relEng"));
                                relationListHindiSender.add(jsonObj.getString("relHin"));
                            }
                            if (i != 4 && i != 5) {
                                relationListEnglishWitness.add(jsonObj.getString("relEng"));
                                relationListHindiWitness.add(jsonObj.getString("relHin"));
                            }
                            relationListIDs.add(jsonObj.getString("relID"));
                        }
                        Log.e("relEng", relationListEnglishSender.toString());
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("getRelations", "Error: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if(error.getMessage().length() > 0) {
                            if(Functions.ConError(error))
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else
                        Toast.makeText(getApplicationContext(), R.string.slow_network, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(relationReq);
        // For en_US, the sender keeps relationListSender, which is the English sender list, and
        // the witness switches to relationListEnglishWitness. Otherwise the sender switches to
        // relationListHindiSender and the witness keeps relationListWitness, the Hindi witness
        // list. This runs before the reply arrives, which is why the lists are shared objects that
        // the reply fills later.
        if(localeStr.equals(Locale.US.toString()))
            relationListWitness = relationListEnglishWitness;
        else {
            relationListSender = relationListHindiSender;
        }

        // Built on whichever sender list the locale check chose, with the same disabled grey
        // placeholder at position 0.
        final ArrayAdapter<String> adapterSenderRelation = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, relationListSender) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if(position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        adapterSenderRelation.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        // Built on whichever witness list the locale check chose. Validate rejects the shared
        // sndRelation placeholder for both sender and witness.
        final ArrayAdapter<String> adapterWitnessRelation = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, relationListWitness) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if(position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        adapterSenderRelation.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spSNDRelation.setAdapter(adapterSenderRelation);
        spWTNRelation.setAdapter(adapterWitnessRelation);

        // TYPE_NULL keeps the soft keyboard closed, so the date can come only from the selector.
        // Both focus and click open the selector, so a tap works whether or not the field already
        // had focus.
        idt_date.setInputType(InputType.TYPE_NULL);
        idt_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    Functions.dateSelectorNoBack(idt_date, PostIyadatActivity.this, false, true);
                }
            }
        });
        idt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.dateSelectorNoBack(idt_date, PostIyadatActivity.this, false, true);
            }
        });

        // Launches the picker with RESULT_FOR_USER_PROFILE_PIC_EDIT. onActivityResult answers that
        // code by starting a square crop, and the crop's result fills selectedPhoto and the
        // preview.
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Launching the Photo Gallery

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, AppConfig.RESULT_FOR_USER_PROFILE_PIC_EDIT);
            }
        });

        // Final copies are needed inside the anonymous listener. They hold the sender and witness
        // lists the locale check chose.
        final List<String> finalRelationListSender = relationListSender;
        final List<String> finalRelationListWitness = relationListWitness;
        idt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate stops at the first failing field. Only a fully valid form rebuilds
                // postData and moves on to postNotice.
                if (Validate()) {

                    postData = new HashMap<>();
                    String image = "";
                    // Decodes the cropped file at full size and Base64-encodes it into the "image"
                    // value. Without a chosen photo, an empty string is sent.
                    if(selectedPhoto != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(profileImageFile.getAbsolutePath());
                        image = ImageBase64.encode(bitmap);
                    }
                    postData.put("uid", AppConfig.UID);
                    postData.put("image", image);
                    postData.put("datepost", idt_date.getText().toString().trim());
                    postData.put("name", idt_name.getText().toString().trim());
                    postData.put("age", idt_age.getText().toString().trim());
                    postData.put("ageType", spAgeType.getSelectedItem().toString());
                    postData.put("relName", idt_reName.getText().toString().trim());
                    postData.put("add", idt_add.getText().toString().trim());
                    postData.put("comOth", idt_community.getText().toString().trim());
                    postData.put("from", idt_from.getText().toString().trim());
                    postData.put("firms", idt_firms.getText().toString().trim());
                    postData.put("state", spState.getSelectedItem().toString().trim());
                    postData.put("city", spCity.getSelectedItem().toString().trim());
                    postData.put("relation", spRelation.getSelectedItem().toString().trim());
                    postData.put("community", spCommunity.getSelectedItem().toString().trim());
                    postData.put("sendName", idt_senderName.getText().toString().trim());
                    // Turns the shown relation name into an ID. indexOf finds the name's position
                    // in the sender list, and the entry at that position in relationListIDs is
                    // sent. For example, sender position 2 sends relationListIDs.get(2), the relID
                    // of reply row 1.
                    postData.put("sendRelation", relationListIDs.get(finalRelationListSender.indexOf(spSNDRelation.getSelectedItem().toString().trim())));
                    postData.put("sendCont", idt_senderCont.getText().toString().trim());
                    postData.put("witName", idt_witnessName.getText().toString().trim());
                    // Looks up the witness relation by its position in the witness list chosen for
                    // the current language. That list skips reply rows 4 and 5, so positions from
                    // 5 on are two rows further down in relationListIDs.
                    int witPos = finalRelationListWitness.indexOf(spWTNRelation.getSelectedItem().toString().trim());
                    postData.put("witRelation", relationListIDs.get(witPos > 4 ? witPos + 2 : witPos));
                    postData.put("witCont", idt_witnessCont.getText().toString().trim());
                    postData.put("docName", idt_docName.getText().toString().trim());
                    postData.put("docCont", idt_docCont.getText().toString().trim());
                    postData.put("disease", idt_disease.getText().toString().trim());
                    postData.put("admit", spAdmit.getSelectedItem().toString().trim());
                    // When the spinner shows "Other", the typed text is sent in its place. Here
                    // contains is used, while the listeners use an exact equals.
                    if(spHospital.getSelectedItem().toString().contains("Other"))
                        postData.put("hospital", idt_hospital.getText().toString().trim());
                    else
                        postData.put("hospital", spHospital.getSelectedItem().toString());
                    if(spRequire.getSelectedItem().toString().contains("Other"))
                        postData.put("require", idt_require.getText().toString().trim());
                    else
                        postData.put("require", spRequire.getSelectedItem().toString());
                    // tehOth always carries the tehsil, either the typed name or the spinner's
                    // picked item.
                    if(spTehsil.getSelectedItem().toString().contains("Other"))
                        postData.put("tehOth", teh_Other.getText().toString().trim());
                    else
                        postData.put("tehOth", spTehsil.getSelectedItem().toString());

                    // Bank fields are added only after a successful Save in the bank dialog.
                    // Otherwise postData has no bank keys at all.
                    if (bankDetails != null) {
                        if (bankDetails.size() > 0) {
                            postData.put("bankName", bankDetails.get("bankName"));
                            postData.put("bankAcName", bankDetails.get("bankAcName"));
                            postData.put("bankAcNum", bankDetails.get("bankAcNum"));
                            postData.put("bankAcType", bankDetails.get("bankAcType"));
                            postData.put("bankIFSC", bankDetails.get("bankIFSC"));
                            postData.put("bankMICR", bankDetails.get("bankMICR"));
                        }
                    }

                    // Everything the later steps need is now in postData. postNotice and then
                    // submitData use this same map.
                    postNotice();
                }
            }
        });
    }

    /**
     * Checks the fields in dialog order and stops at the first failing Functions validator, so
     * each Save tap gives at most one prompt. The account-type check passes the "Account Type"
     * placeholder text.
     */
    private boolean validateBank() {
        if (!Functions.textValidator(etBankName, getString(R.string.enter_bank_name)))
            return false;

        if (!Functions.textValidator(etBankAcName, getString(R.string.enter_account_name)))
            return false;

        if (!Functions.textValidator(etBankAcNum, getString(R.string.enter_acc_number)))
            return false;

        if (!Functions.spinnerValidator(spBankAcType, "Account Type", getString(R.string.select_acc_type)))
            return false;

        if (!Functions.textValidator(etBankIFSC, getString(R.string.enter_ifsc)))
            return false;

        if (!Functions.textValidator(etBankMICR, getString(R.string.enter_micr)))
            return false;

        return true;
    }

    /**
     * Runs the checks top to bottom and returns at the first failure, so problems are reported one
     * at a time in this order. Each contact number gets a presence check before the format check.
     * EvyCheck comes last because it compares values the earlier checks already required.
     */
    private boolean Validate() {
        if (!Functions.textValidator(idt_date, getString(R.string.select_date)))
            return false;

        if (!Functions.textValidator(idt_age, getString(R.string.enter_age)))
            return false;

        if (!Functions.textValidator(idt_name, getString(R.string.enter_name)))
            return false;

        if (!Functions.textValidator(idt_reName, getString(R.string.enter_relative_name)))
            return false;

        if (!Functions.textValidator(idt_add, getString(R.string.enter_address)))
            return false;

        if (!CommunityCheck())
            return false;

        if (!AdmitCheck())
            return false;

        if (!Functions.textValidator(idt_disease, getString(R.string.enter_disease)))
            return false;

        if (!RequirementCheck())
            return false;

        if (!DocCheck())
            return false;

        if (!Functions.textValidator(idt_from, getString(R.string.enter_khair)))
            return false;

        // These placeholder strings must match the ones added to the state list in onCreate and to
        // the district lists in onCreate and loadCity.
        if (!Functions.spinnerValidator(spState, "Select State", getString(R.string.select_state)))
            return false;

        if (!Functions.spinnerValidator(spCity, "Select District", getString(R.string.select_district)))
            return false;

        if (!TehsilCheck())
            return false;

        if (!Functions.textValidator(idt_senderName, getString(R.string.enter_sender_name)))
            return false;

        // R.string.sndRelation is the placeholder put first in every relation list, so the same
        // text is checked for sender and witness.
        if (!Functions.spinnerValidator(spSNDRelation, getString(R.string.sndRelation), getString(R.string.sndRelationWarn)))
            return false;

        if (!Functions.textValidator(idt_senderCont, getString(R.string.enter_sender_contact)))
            return false;

        if (!Functions.contactValidator(idt_senderCont, getString(R.string.enter_valid_contact)))
            return false;

        if (!Functions.textValidator(idt_witnessName, getString(R.string.enter_witness_name)))
            return false;

        if (!Functions.spinnerValidator(spWTNRelation, getString(R.string.sndRelation), getString(R.string.sndRelationWarn)))
            return false;

        if (!Functions.textValidator(idt_witnessCont, getString(R.string.enter_witness_contact)))
            return false;

        if (!Functions.contactValidator(idt_witnessCont, getString(R.string.enter_valid_contact)))
            return false;

        if (!EvyCheck())
            return false;

        return true;
    }

    /**
     * Asks for a doctor name, a doctor contact and a valid contact format only when the
     * requirement is exactly "Economic Help". && stops at the first failing validator, so at most
     * one prompt appears. Any other requirement passes at once.
     */
    private boolean DocCheck() {
        Boolean flagD = false;

        if (spRequire.getSelectedItem().toString().equals("Economic Help")) {
            if(Functions.textValidator(idt_docName, getString(R.string.doc_name)) &&
                    Functions.textValidator(idt_docCont, getString(R.string.enter_doctor_contact)) &&
                    Functions.contactValidator(idt_docCont, getString(R.string.enter_valid_contact)))
                flagD = true;
        } else {
            flagD = true;
        }

        return flagD;
    }

    /**
     * Fails, with one eVitoError toast, when the sender and witness contacts are equal after
     * trimming or both relation spinners show the same text. For example, "12345" and " 12345 "
     * trim to the same value and fail.
     */
    private boolean EvyCheck() {
        Boolean flagE = false;

        if (idt_senderCont.getText().toString().trim().equals(idt_witnessCont.getText().toString().trim())
                || spSNDRelation.getSelectedItem().toString().trim().equals(spWTNRelation.getSelectedItem().toString().trim())) {
            Toast.makeText(getApplicationContext(), getString(R.string.eVitoError), Toast.LENGTH_LONG).show();
        } else {
            flagE = true;
        }

        return flagE;
    }

    /**
     * Passes when the first spinnerValidator call, given "Other" and the free-text field, returns
     * true. Otherwise both the check against "Select Community" and a second "Other" check with an
     * empty message must return true.
     */
    private boolean CommunityCheck() {
        Boolean flagCo = false;

        if(Functions.spinnerValidator(spCommunity, "Other", idt_community, getString(R.string.enter_community)))
            flagCo = true;
        else {
            if (Functions.spinnerValidator(spCommunity, "Select Community", getString(R.string.select_community))) {
                if (Functions.spinnerValidator(spCommunity, "Other", ""))
                    flagCo = true;
            }
        }
        return flagCo;
    }


    /**
     * When the admit check against admitYes, given spHospital, returns true, the hospital is
     * checked with the same "Other"/free-text pattern as CommunityCheck. Otherwise both the
     * admitSelect check and a second admitYes check with an empty message must pass.
     */
    private boolean AdmitCheck() {
        Boolean flagH = false;

        if(Functions.spinnerValidator(spAdmit, getString(R.string.admitYes), spHospital, getString(R.string.select_hospital))){
            if(Functions.spinnerValidator(spHospital, "Other", idt_hospital, getString(R.string.enter_hospital)))
                flagH = true;
            else
            if (Functions.spinnerValidator(spHospital, "Other", ""))
                flagH = true;
        } else if(Functions.spinnerValidator(spAdmit, getString(R.string.admitSelect), getString(R.string.select_admitted))){
            if (Functions.spinnerValidator(spAdmit, getString(R.string.admitYes), "")) {
                flagH = true;
            }
        }

        return flagH;
    }


    /**
     * Same two-step pattern as CommunityCheck, using spRequire, idt_require and "Select
     * Requirement".
     */
    private boolean RequirementCheck() {
        Boolean flagR = false;

        if(Functions.spinnerValidator(spRequire, "Other", idt_require, getString(R.string.enter_requirement)))
            flagR = true;
        else {
            if(Functions.spinnerValidator(spRequire, "Select Requirement", getString(R.string.select_requirement)))
                if (Functions.spinnerValidator(spRequire, "Other", ""))
                    flagR = true;
        }

        return flagR;
    }

    /**
     * Same two-step pattern as CommunityCheck, using spTehsil, teh_Other and "Select Tehsil".
     */
    private boolean TehsilCheck() {
        Boolean flagT = false;

        if(Functions.spinnerValidator(spTehsil, "Other", teh_Other, getString(R.string.enter_tehsil)))
            flagT = true;
        else {
            if(Functions.spinnerValidator(spTehsil, "Select Tehsil", getString(R.string.select_tehsil)))
                if (Functions.spinnerValidator(spTehsil, "Other", ""))
                    flagT = true;
        }

        return flagT;
    }

    /**
     * Function will load the cities from server according to the input parameters of the function.
     * @param context
     * @param sendData
     */
    public void loadCity(final Context context, final HashMap<String, String> sendData){
        // Replaces the cityModelList field before the request; the district listener reads the
        // adapter spCity shows, so a pick from the old list before the reply still works. The
        // reply must be {"cities":[{"name":...}]}. An empty body leaves spCity's adapter as it
        // was. A JSON error still installs an adapter with whatever names were read.
        cityModelList = new ArrayList<String>();
        cityModelList.removeAll(cityModelList);
        //The first position is a placeholder and is disabled in the dropdown.
        cityModelList.add("Select District");
        StringRequest cityReq = new StringRequest(Request.Method.POST, AppConfig.LOAD_CITIES, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (response.length() > 0) {
                    // Enabling the spinner only on a non-empty reply keeps districts locked until
                    // some data has arrived.
                    spCity.setEnabled(true);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray json = jObj.getJSONArray("cities");

                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObj = json.getJSONObject(i);
                            cityModelList.add(jsonObj.getString("name"));
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    // Same disabled grey placeholder as the first district adapter, now wrapping
                    // the freshly filled list.
                    final ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(context,
                            android.R.layout.simple_dropdown_item_1line, cityModelList) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            if(position == 0){
                                tv.setTextColor(Color.GRAY);
                            }
                            else {
                                tv.setTextColor(Color.BLACK);
                            }
                            return view;
                        }

                        @Override
                        public boolean isEnabled(int position) {
                            if(position == 0) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    };
                    adapterCity.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    spCity.setAdapter(adapterCity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("loadCity", "Error: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if(error.getMessage().length() > 0) {
                            if(Functions.ConError(error))
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else
                        Toast.makeText(getApplicationContext(), R.string.slow_network, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
            }
        }){
            // The map is sent as form fields, e.g. {"state": "<picked state>"}.
            @Override
            protected Map<String, String> getParams() {
                return sendData;
            }
        };
        AppController.getInstance().addToRequestQueue(cityReq);
    }

    /**
     * Unlike loadCity, "Other" always sits at position 1, and the adapter is rebuilt even for an
     * empty body. The tehsil dropdown therefore always offers at least the placeholder and "Other"
     * after a district pick. spTehsil is enabled only when the body is non-empty.
     */
    public void loadTehsil(final Context context, final HashMap<String, String> sendData) {
        final List<String> tehsilList = new ArrayList<>();
        tehsilList.removeAll(tehsilList);
        //The first position is a placeholder.
        tehsilList.add("Select Tehsil");
        tehsilList.add("Other");
        StringRequest tehsilReq = new StringRequest(Request.Method.POST, AppConfig.LOAD_TEHSIL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (response.length() > 0) {
                    spTehsil.setEnabled(true);
                    try {
                        // A literal "[]" body skips parsing, where reading it as an object would
                        // throw, and leaves only the two fixed entries.
                        if (!response.equals("[]")) {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray json = jObj.getJSONArray("tehsils");

                            for (int i = 0; i < json.length(); i++) {
                                JSONObject jsonObj = json.getJSONObject(i);
                                tehsilList.add(jsonObj.getString("name"));
                            }
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A plain adapter: position 0 here is neither greyed nor disabled, and the tehsil
                // listener ignores position 0 on its own.
                final ArrayAdapter<String> adapterTehsil = new ArrayAdapter<>(context,
                        android.R.layout.simple_dropdown_item_1line, tehsilList);
                adapterTehsil.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                spTehsil.setAdapter(adapterTehsil);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("loadTehsils", "Error: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if(error.getMessage().length() > 0) {
                            if(Functions.ConError(error))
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
                return sendData;
            }
        };
        AppController.getInstance().addToRequestQueue(tehsilReq);
    }


    /**
     * Shows the authentication dialog where the OTPs sent to the
     * sender and witness contacts have to be entered before posting.
     */
    private void verifyPost() {
        // Starts non-cancelable, so back presses and outside taps cannot close the dialog until
        // the countdown ends.
        noticeDialog = new Dialog(this);
        noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noticeDialog.setContentView(R.layout.auth_dialog);
        noticeDialog.setCancelable(false);
        inputOTP1 = noticeDialog.findViewById(R.id.inputOTP1);
        inputOTP2 = noticeDialog.findViewById(R.id.inputOTP2);
        final TextView tvCountDown = noticeDialog.findViewById(R.id.tvCountDown);
        final Button verify = noticeDialog.findViewById(R.id.btnVerify);

        // The dialog becomes cancelable once the countdown ends
        new CountDownTimer(61000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder. 60,998 ms left gives 60 and shows "1:00";
                // 45,300 ms gives 45 and shows "0:45".
                long seconds =  millisUntilFinished / 1000;
                if (seconds == 60) {
                    tvCountDown.setText("1:00");
                } else {
                    tvCountDown.setText("0:" + seconds);
                }
            }

            @Override
            public void onFinish() {
                tvCountDown.setText("0:00");
                // After 61 seconds the dialog becomes dismissable, though Verify still works.
                noticeDialog.setCancelable(true);
            }
        }.start();

        // The button is passed along so that a successful check can disable it before submitting.
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verifying the OTP sent for POST notice.
                verifyOtp(inputOTP1.getOTP(), inputOTP2.getOTP(), verify);
            }
        });

        noticeDialog.show();
    }

    /**
     * Starts PostReviewActivity with postData, then shows the agreement dialog on this activity.
     * Next works only when chkAgree is checked. It dismisses the agreement dialog, asks the server
     * to send the codes, and opens the OTP dialog.
     */
    private void postNotice() {
        // Clear focus before showing the review screen and dialog

        if (this.getCurrentFocus() != null)
            this.getCurrentFocus().clearFocus();

        // Intent to post review

        Intent i = new Intent(mContext, PostReviewActivity.class);
        // HashMap is Serializable, so the whole map goes into the Intent extra as one value. The
        // review shows the relation names where postData holds their relIDs.
        HashMap<String, String> review = new HashMap<>(postData);
        review.put("sendRelation", spSNDRelation.getSelectedItem().toString());
        review.put("witRelation", spWTNRelation.getSelectedItem().toString());
        i.putExtra("postData", review);
        startActivity(i);

        noticeDialog = new Dialog(this);
        noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noticeDialog.setContentView(R.layout.verify_dialog);

        Button button = noticeDialog.findViewById(R.id.btnNext);
        final CheckBox chkAgree = noticeDialog.findViewById(R.id.chkAgree);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!chkAgree.isChecked())
                    Toast.makeText(getApplicationContext(), getString(R.string.pleas_agree), Toast.LENGTH_LONG).show();
                else {
                    noticeDialog.dismiss();
                    // The codes are requested before the OTP dialog opens, so the dialog's
                    // countdown starts right after the request is queued.
                    requestForSMS();
                    verifyPost();
                }
            }
        });

        noticeDialog.show();
    }

    /**
     * Requests the OTP SMS for the sender and witness contacts.
     */
    private void requestForSMS() {

        // Posts uid, senderCont and witnessCont, read from the fields when the request is sent.
        // The reply's "error" flag decides whether its "message" is shown plainly or after "Error:
        // ". Nothing else depends on this reply; verifyOtp is what gates submission.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_REQUEST_SMS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("SMS_REQ", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean("error");
                    String msg = jsonObject.getString("message");

                    if (!error) {

                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    } else {

                        // Server returned an error. Get the error message
                        Toast.makeText(getApplicationContext(),
                                "Error: " + msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {

                    Toast.makeText(getApplicationContext(),
                            "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("SMS_REQ", "Error: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage()!=null) {
                        if(error.getMessage().length() > 0) {
                            if(Functions.ConError(error))
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", AppConfig.UID);
                params.put("senderCont", idt_senderCont.getText().toString().trim());
                params.put("witnessCont", idt_witnessCont.getText().toString().trim());
                Log.e("SMS_REQ", "Posting params: " + params.toString());
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Method to verify otps sent to the sender and witness
     * @param OTP1 First entered OTP
     * @param OTP2 Second entered OTP
     */
    private void verifyOtp(final String OTP1, final String OTP2, final Button verify) {
        // Both codes must be non-empty. Otherwise R.string.enter_otp is shown and no request is
        // made.
        if(!OTP1.isEmpty() && !OTP2.isEmpty()) {
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConfig.URL_VERIFY_OTP, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");
                        String msg = jObj.getString("message");

                        if (!error) {
                            // Disabling Verify before submitting means a second tap cannot start
                            // another submitData while the first is running.
                            verify.setEnabled(false);
                            submitData(postData);
                        } else {
                            // Server returned an error. Get the error message
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // JSON error
                        Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("SMS_REQ", "Error: " + error.getMessage());
                    if (AppConfig.netStat) {
                        if (error.getMessage()!=null) {
                            if(error.getMessage().length() > 0) {
                                if(Functions.ConError(error))
                                    Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", AppConfig.UID);
                    params.put("otp1", OTP1);
                    params.put("otp2", OTP2);
                    // Only the key names are written to the log, not the entered codes.
                    Log.e("SMS_REQ", "Posting params: " + params.keySet().toString());
                    return params;
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        } else
            Toast.makeText(getApplicationContext(),getString(R.string.enter_otp),Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the form through PostResponseAsyncTask to AppConfig.POST_IYADAT, with posData as the
     * body. When the reply's "error" is false, a toast shows and, one second later, the activity
     * returns RESULT_OK with the IYADAT fragment index, dismisses noticeDialog and finishes.
     * Otherwise the reply's "error_msg" is shown and the OTP dialog stays open.
     */
    public void submitData(HashMap<String, String> posData){
        PostResponseAsyncTask task = new PostResponseAsyncTask(this, posData, new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                try {
                    JSONObject jObj = new JSONObject(s);
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), "Post Successfull", Toast.LENGTH_SHORT).show();
                        // The one-second delay lets the success toast appear before the screen
                        // closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            // Return result to the calling activity
                            public void run() {
                                Intent intent = new Intent();
                                // The caller reads "index" to learn which fragment type was
                                // posted.
                                intent.putExtra("index", AppConfig.FragmentType.toInt(AppConfig.FragmentType.IYADAT));
                                setResult(RESULT_OK, intent);
                                if(noticeDialog!=null)
                                    noticeDialog.dismiss();
                                finish();
                            }
                        }, 1000);
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute(AppConfig.POST_IYADAT);
        // Maps each failure type the task reports to its own short toast; the form stays open in
        // every case.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Three separate checks, each on its own request code and RESULT_OK, so one call runs at most
     * the branch matching its code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When an Image is picked
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
            // Get the Image from data

            Uri selectedImage = data.getData();
            // Downscales the picked image to 256×256 for the preview, which keeps the preview
            // bitmap small.
            galleryPhoto.setPhotoUri(selectedImage);
            selectedPhoto = galleryPhoto.getPath();

            try {
                // Set the Image in ImageView after decoding the String
                Bitmap bitmap = ImageLoader.init().from(selectedPhoto).requestSize(256, 256).getBitmap();
                profile_image.setImageBitmap(bitmap);

            } catch (FileNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Something wrong while loading photos", Toast.LENGTH_SHORT).show();
            }
        }

        // The data and its Uri are checked because a picker can return RESULT_OK without a Uri.
        // The crop branch needs a Uri as its source.
        if (requestCode == AppConfig.RESULT_FOR_USER_PROFILE_PIC_EDIT && resultCode == RESULT_OK
                && data != null && data.getData() != null) {

            Uri selectedImage = data.getData();


            // The current time in milliseconds is part of the name, so each pick writes a new file
            // instead of overwriting an earlier crop. mkdirs creates the folder the first time.
            profileImageFile = new File(Environment.getExternalStorageDirectory() + "/AdarshMITR/.taziyat", "taziyat_" + System.currentTimeMillis() + ".jpg");
            profileImageFile.getParentFile().mkdirs();
            mSavedUri = Uri.fromFile(profileImageFile);

            try {
                // Asks for a 1:1 crop scaled to 512×512 and written to mSavedUri.
                // ActivityNotFoundException means no app handled the crop action, and only a toast
                // is shown.
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setData(selectedImage);
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("outputX", 512);
                cropIntent.putExtra("outputY", 512);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mSavedUri);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("return-data", true);
                startActivityForResult(cropIntent, AppConfig.RESULT_FOR_USER_PROFILE_PIC_CROP);
            } catch (ActivityNotFoundException e) {

                Toast toast = Toast
                        .makeText(this, "This device doesn't support the crop action!", Toast.LENGTH_SHORT);
                toast.show();
            }
        }


        if (requestCode == AppConfig.RESULT_FOR_USER_PROFILE_PIC_CROP && resultCode == RESULT_OK) {

            // Takes the path from the file the crop wrote. The preview is set only if that file
            // exists, and submit later decodes the same file.
            galleryPhoto.setPhotoUri(mSavedUri);
            selectedPhoto = galleryPhoto.getPath();

            if (profileImageFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(profileImageFile.getAbsolutePath());
                profile_image.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it asks for the same discard
            // confirmation as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Yes finishes without setting a result, so the form contents are lost. No only closes the
        // dialog and leaves the form as it is.
        new AlertDialog.Builder(mContext).setTitle(getString(R.string.discard_post))
                .setMessage(getString(R.string.discard_clear))
                .setPositiveButton(R.string.cnf_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.cnf_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismiss
                    }
                }).show();
    }

}
