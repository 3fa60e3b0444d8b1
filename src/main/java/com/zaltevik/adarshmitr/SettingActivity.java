/*
 * Lets the user choose a country, state, city, tehsil and community from spinners filled by the
 * server, then posts that choice. When started with a "KYC" extra, it also offers an SMS plan,
 * ordered through a confirmation dialog. Picking an item in one level's spinner loads the next
 * level: country → loadState → loadCity → loadTehsil, and the tehsil step enables saving. Saving
 * builds sendData, adds the plan id through orderWindow when the SMS switch is on, and passes it
 * to savePrefs. On success, savePrefs opens MainActivity or goes back through onBackPressed, which
 * in KYC mode with the switch on waits for a submitted order.
 */
package com.zaltevik.adarshmitr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.Models.PlansModel;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.library.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location state is shared through fields. Each level keeps a list whose index 0 holds an "All
 * ..." placeholder, and an adapter built over that list. The spinner listeners read the current
 * list field by position, so a list and the adapter on screen must be replaced together.
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Plan models parsed from the eCommerce response, in the same order as the plansList labels
     * after the "Browse Plans" hint. Spinner position p therefore maps to plans.get(p - 1).
     */
    private List<PlansModel> plans;
    private JSONObject prefs;
    private boolean aPref=false;
    /**
     * Set to true only when an order is submitted in the dialog. In KYC mode with the SMS switch
     * on, onBackPressed finishes the screen only after this is true.
     */
    private Boolean supportFinish=false;
    private Toolbar toolbar;
    private ArrayAdapter<String> countryAdapter;
    private Context mContext;
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * user holds the stored user row, read only for its "isKYC" value. sendData is built when save
     * is clicked, and the order dialog later adds a "plan" entry to the same map before it is
     * posted.
     */
    private HashMap<String, String> user,sendData;
    private Spinner spCountry, spState, spCity, spTehsil, spCommunity,spPlans;
    private LinearLayout txtSMS;
    private SwitchCompat swtSMSOpt;
    private TextView tvPlanDetails;
    /**
     * country through community hold names from earlier choices, passed as extras; each is reset
     * to "" once its spinner has been preselected. banks is an HTML string from the eCommerce
     * response, shown in the order dialog.
     */
    private String country, state, city, tehsil, community,banks;
    /**
     * Spinner positions of the saved names. Each is i + 1 because position 0 is the placeholder;
     * if no loaded name matches, the value stays 0 and the placeholder is selected.
     */
    private int countryID, stateID, cityID, tehsilID, communityID;
    private List<String> countryList, stateList, cityList, tehsilList, communityList,plansList;
    private ArrayAdapter<String> stateAdapter, cityAdapter, tehsilAdapter, communityDataAdapter,plansAdapter;
    private Button btnSavePref,btnExit;

    private TextView tvcPlan,tvcPlanPrice,tvBanks;

    private Button btnSubmit,btnCancel;



    /**
     * Sets up the toolbar, reads the stored user and the intent extras, and builds every spinner
     * with its placeholder. It starts the country and community requests and wires the listeners
     * that drive the cascading loads. The requests return later, so every spinner's contents
     * change after this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(null); // disable transitions
        }
        mContext=SettingActivity.this;
        session = new SessionManager(mContext);
        user = new HashMap<String, String>();

        db = new SQLiteHandler(getApplicationContext());
        // The stored user is only read when the local table has at least one row; otherwise user
        // stays an empty map.
        if(db.getRows()>0) {
            user = db.getUserDetails();
            // Sets the shared AppConfig.isKYC flag only when the screen was not opened in KYC mode
            // and the stored user's "isKYC" is "1". Nothing here sets it back to false.
            if(!getIntent().hasExtra("KYC") && "1".equals(user.get("isKYC"))){
                AppConfig.isKYC=true;
            }
        }
        spCountry = findViewById(R.id.spCountry);
        spState = findViewById(R.id.spState);
        spCity = findViewById(R.id.spCity);
        spTehsil = findViewById(R.id.spTehsil);
        spCommunity = findViewById(R.id.spCommunity);
        btnSavePref = findViewById(R.id.btnSavePref);
        btnExit = findViewById(R.id.btnExit);
        // Kept disabled until loadTehsil has finished, either after a tehsil response or directly
        // when "All Cities" is selected.
        btnSavePref.setEnabled(false);

        // A non-empty "country" extra means the caller passed earlier choices. All five names are
        // then read from the extras, so the caller must supply every one of them. Without that
        // extra, all five are empty and the exit button gets the exit label.
        if(getIntent().hasExtra("country") && !getIntent().getStringExtra("country").equals("")){
            Bundle extras = getIntent().getExtras();
            country=extras.getString("country").toString();
            state=extras.getString("state").toString();
            city=extras.getString("city").toString();
            tehsil=extras.getString("tehsil").toString();
            community=extras.getString("community").toString();
        }else{
            country="";
            state="";
            city="";
            tehsil="";
            community="";
            btnExit.setText(getString(R.string.exit));
        }
        // In KYC mode the exit button is hidden, so the screen can only be left by saving or
        // through onBackPressed.
        if(getIntent().hasExtra("KYC")){ btnExit.setVisibility(View.GONE); }

        txtSMS=findViewById(R.id.txtSMS);
        swtSMSOpt=findViewById(R.id.swtSMSOpt);
        spPlans = findViewById(R.id.spPlans);
        tvPlanDetails = findViewById(R.id.tvPlanDetails);
        plansList = new ArrayList<>();
        plans=new ArrayList<>();

        // Position 0 is a hint and never a plan, which is why every plan lookup subtracts one.
        plansList.add("Browse Plans");

        // The plan spinner and its details are shown only while the SMS switch is on. The save
        // click checks the same switch to decide whether an order is needed.
        swtSMSOpt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    spPlans.setVisibility(View.VISIBLE);
                    tvPlanDetails.setVisibility(View.VISIBLE);
                }else{
                    spPlans.setVisibility(View.GONE);
                    tvPlanDetails.setVisibility(View.GONE);
                }
            }
        });


        // A temporary adapter over the hint alone; eCommerce replaces it with one that has the
        // same hint behaviour once plans arrive.
        plansAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, plansList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                }
                else {
                    return true;
                }
            }
        };
        plansAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spPlans.setAdapter(plansAdapter);

        // Only KYC mode shows the SMS opt-in container and fetches plans. Outside it, the switch
        // stays hidden, so saving goes straight to savePrefs unless the switch's layout default is
        // on.
        if(getIntent().hasExtra("KYC")){
            txtSMS.setVisibility(View.VISIBLE);
            eCommerce(mContext);
        }else{
            txtSMS.setVisibility(View.GONE);
        }

        spPlans.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the hint, so the details text is left as it was. Any other
                // position p shows the details of plans.get(p - 1).
                int planPos=spPlans.getSelectedItemPosition();
                if(planPos>0){
                    PlansModel plan=plans.get(planPos-1);
                    tvPlanDetails.setText(plan.getPlanDetails());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        countryList = new ArrayList<String>();
        countryList.add("All Countries");
        // Posts to LOAD_COUNTRIES with no form fields; the response must hold a "countries" array
        // of objects with a "name". A parse failure leaves the spinner without an adapter, so save
        // stays blocked by its null check.
        StringRequest strCountries = new StringRequest(Request.Method.POST, AppConfig.LOAD_COUNTRIES, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response.length() > 0) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray ja = jObj.getJSONArray("countries");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            countryList.add(jo.getString("name"));
                            if(jo.getString("name").equals(country)){
                                // For example, with countries [India, Nepal] and a saved "Nepal",
                                // the list becomes [All Countries, India, Nepal] and countryID is
                                // 2.
                                countryID=i+1;
                            }
                        }
                        countryAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, countryList);
                        countryAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        spCountry.setAdapter(countryAdapter);
                        // Clearing the saved name after use means a later reload of this level
                        // does not force the old choice back.
                        if(country != ""){
                            spCountry.setSelection(countryID);
                            country="";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() != null) {
                    Log.e("loadCountries", "Error: " + error.getMessage());
                }
                // The toast is shown for every error, even when the message is null.
                Toast.makeText(getApplicationContext(), "Server Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(strCountries);

        // Fires when the user picks a country, and also when the spinner itself selects an item
        // after an adapter is set or setSelection runs. Each firing starts loadState with the
        // selected name, so one country load can trigger more than one state request.
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("country", String.valueOf(countryList.get(position)));
                loadState(mContext, params);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Until a country is picked, the state spinner holds only "All States".
        stateList = new ArrayList<String>();
        stateList.add("All States");
        stateAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, stateList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spState.setAdapter(stateAdapter);
        // Picking a state, including the placeholder, runs loadCity with the selected name.
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("state", String.valueOf(stateList.get(position)));
                loadCity(mContext, params);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The first "All Cities" selection reaches loadTehsil's placeholder branch, which enables
        // save before any country is chosen.
        cityList = new ArrayList<String>();
        cityList.removeAll(cityList);
        cityList.add("All Cities");
        cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spCity.setAdapter(cityAdapter);
        // Picking a city runs loadTehsil, which both fills the tehsil spinner and enables save.
        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("city", String.valueOf(cityList.get(position)));
                loadTehsil(mContext, params);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The tehsil spinner has no listener; its selection is read only when save is clicked.
        tehsilList = new ArrayList<String>();
        tehsilList.removeAll(tehsilList);
        tehsilList.add("All Tehsils");
        tehsilAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, tehsilList);
        tehsilAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spTehsil.setAdapter(tehsilAdapter);

        communityList = new ArrayList<String>();
        communityList.add("All Communities");
        // Same pattern as the country request: the response must hold a "community" array of
        // names, and communityID is i + 1 for a match.
        StringRequest strCommunity = new StringRequest(Request.Method.POST, AppConfig.LOAD_COMMUNITY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response.length() > 0) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray ja = jObj.getJSONArray("community");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            communityList.add(jo.getString("name"));
                            if(jo.getString("name").equals(community)){
                                communityID=i+1;
                            }
                        }
                        communityDataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, communityList);
                        communityDataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        spCommunity.setAdapter(communityDataAdapter);
                        if(community != ""){
                            spCommunity.setSelection(communityID);
                            community="";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() != null) {
                    Log.e("loadStates", "Error: " + error.getMessage());
                }
                // Toast choice used by every error listener below. When AppConfig.netStat is true,
                // a non-empty message gives either the fixed connection text (if
                // Functions.ConError matches) or the message itself. A null message gives
                // slow_network, and an empty message gives no toast. When AppConfig.netStat is
                // false, no_conn2 is shown.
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
        });
        AppController.getInstance().addToRequestQueue(strCommunity);

        // Reads the currently selected text of every spinner, placeholders included, so "All ..."
        // values are sent to the server as they are. Save is enabled only once the tehsil level
        // has loaded. The country and community spinners have no items until their own lists
        // have loaded, so until then nothing is sent.
        btnSavePref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spCountry.getSelectedItem() == null || spCommunity.getSelectedItem() == null) {
                    Toast.makeText(getApplicationContext(), R.string.slow_network, Toast.LENGTH_LONG).show();
                    return;
                }
                // A new map is built on every click, so a "plan" entry from an earlier order does
                // not carry over. orderWindow relies on this map existing before its submit button
                // runs.
                sendData = new HashMap<>();
                // Every value is the spinner's current text, so placeholders such as "All States"
                // are posted as they are.
                sendData.put("id", AppConfig.UID);
                sendData.put("country", spCountry.getSelectedItem().toString());
                sendData.put("state", spState.getSelectedItem().toString());
                sendData.put("city", spCity.getSelectedItem().toString());
                sendData.put("tehsil", spTehsil.getSelectedItem().toString());
                sendData.put("community", spCommunity.getSelectedItem().toString());
                // With the SMS switch on, saving must go through the order dialog, which adds the
                // plan id. With it off, the preferences are posted directly.
                if(swtSMSOpt.isChecked()){
                    int pos=spPlans.getSelectedItemPosition();
                    if(pos>0){
                        PlansModel plan=plans.get(pos-1);
                        tvPlanDetails.setText(plan.getPlanDetails());
                        // banks is filled by the eCommerce response, so this path expects plans
                        // and banks to have loaded.
                        orderWindow(plan.getPlanName(),plan.getPlanPrice(),plan.getPid(),banks.toString());
                    }else{
                        Toast.makeText(mContext,
                                getString(R.string.select_plan), Toast.LENGTH_SHORT).show();
                    }

                }else{
                    savePrefs(mContext, sendData);
                }
            }
        });

        // Finishes without setting a result; onBackPressed is the path that returns the "SMSUpd"
        // result.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                }else{
                    finish();
                }
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
    @Override
    public void finishAfterTransition() {
        super.finishAfterTransition();
        overridePendingTransition(0, 0);
    }
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SMSUpd", true);
        setResult(Activity.RESULT_OK, resultIntent);
        // Outside KYC mode, back always closes. In KYC mode with the SMS switch on, it closes only
        // after an order was submitted (supportFinish). With the switch off, it closes at once.
        if(!getIntent().hasExtra("KYC")){
            finishMe();
        }else{
            if(swtSMSOpt.isChecked()){
                if(supportFinish){
                    finishMe();
                }
            }else{
                finishMe();
            }
        }

    }
    /**
     * Uses the transition-aware finish where the platform has it (Lollipop and later) and a plain
     * finish below that.
     */
    private void finishMe(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        }else{
            finish();
        }
    }
    /**
     * Shows a full-width confirmation dialog with the plan's name, its price with an "INR "
     * prefix, and the banks text rendered from HTML. Only Submit continues the save, by adding the
     * plan id to the sendData map already built by the save click.
     */
    private void orderWindow(String planName,String planPrice,final int planID,String banks) {

        final Dialog orderDialog = new Dialog(this);
        orderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        orderDialog.setContentView(R.layout.order_window);

        tvcPlan = orderDialog.findViewById(R.id.tvcPlan);
        tvcPlanPrice = orderDialog.findViewById(R.id.tvcPlanPrice);
        tvBanks = orderDialog.findViewById(R.id.tvBanks);

        btnSubmit = orderDialog.findViewById(R.id.btnSubmit);
        btnCancel = orderDialog.findViewById(R.id.btnExit);

        tvcPlan.setText(planName);
        tvcPlanPrice.setText("INR "+planPrice);
        tvBanks.setText(Html.fromHtml(banks));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderDialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plan id goes into the shared sendData map, and supportFinish is set before
                // posting. This lets the onBackPressed call that follows a successful save close
                // the screen in KYC mode.
                sendData.put("plan", String.valueOf(planID));
                supportFinish=true;
                savePrefs(mContext,sendData);
                orderDialog.dismiss();
            }
        });
        // Copies the dialog window's current attributes and changes only the size, so the dialog
        // spans the screen width and wraps its content height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = orderDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        orderDialog.show();

    }


    /**
     * sendData here is the parameter, a map holding only "country", and is posted as-is by
     * getParams. The Context is used only to build adapters.
     */
    public void loadState(final Context context, final HashMap<String, String> sendData) {
        // A fresh list is created each call. A response to an earlier call that arrives after a
        // later call has replaced the list is dropped, so states of two countries never mix.
        stateList = new ArrayList<String>();
        final List<String> requested = stateList;
        stateList.removeAll(stateList);
        stateList.add("All States");
        // "All Countries" needs no request: the state spinner gets just its placeholder at once.
        // The list field is replaced, so any state response still pending is ignored.
        if (!sendData.get("country").equals("All Countries")) {
            StringRequest strStates = new StringRequest(Request.Method.POST, AppConfig.LOAD_STATES, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (requested != stateList) return;
                    if (response.length() > 0) {
                        // The city spinner is re-enabled whenever a non-empty state response
                        // arrives.
                        spCity.setEnabled(true);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray ja = jObj.getJSONArray("states");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                stateList.add(jo.getString("name"));
                                if(jo.getString("name").equals(state)){
                                    // Same i + 1 offset as the country list. stateID is only used
                                    // while the saved state name is non-empty.
                                    stateID=i+1;
                                }
                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, stateList);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                            spState.setAdapter(dataAdapter);
                            // The adapter is replaced only when parsing succeeds; a JSON error
                            // leaves the previous state list on screen.
                            if(state != ""){
                                spState.setSelection(stateID);
                                state="";
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.getMessage() != null) {
                        Log.e("loadStates", "Error: " + error.getMessage());
                    }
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
            AppController.getInstance().addToRequestQueue(strStates);
        } else {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, stateList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spState.setAdapter(dataAdapter);

        }
    }

    /**
     * Mirrors loadState for cities, posting a map with only "state". It has no check against older
     * responses: the listener adds to whatever list cityList holds when the response arrives.
     */
    public void loadCity(final Context context, final HashMap<String, String> sendData) {
        cityList = new ArrayList<String>();
        cityList.removeAll(cityList);
        cityList.add("All Cities");
        if (!sendData.get("state").equals("All States")) {
            StringRequest strCities = new StringRequest(Request.Method.POST, AppConfig.LOAD_CITIES, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response.length() > 0) {
                        spCity.setEnabled(true);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray ja = jObj.getJSONArray("cities");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                cityList.add(jo.getString("name"));
                                if(jo.getString("name").equals(city)){
                                    cityID=i+1;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Unlike loadState, the adapter is rebuilt even after an empty response or a
                    // JSON error. The spinner then shows the placeholder plus any names parsed
                    // before the error.
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, cityList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    spCity.setAdapter(dataAdapter);
                    // Preselects the saved city once, as the country and state loads do, and then
                    // clears the name.
                    if(city != ""){
                        spCity.setSelection(cityID);
                        city="";
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.getMessage() != null) {
                        Log.e("loadCities", "Error: " + error.getMessage());
                    }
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
            AppController.getInstance().addToRequestQueue(strCities);
        } else {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, cityList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spCity.setAdapter(dataAdapter);
        }
    }

    /**
     * Mirrors loadCity for tehsils, posting a map with only "city". Either path through it enables
     * the save button.
     */
    public void loadTehsil(final Context context, final HashMap<String, String> sendData) {
        tehsilList = new ArrayList<String>();
        tehsilList.removeAll(tehsilList);
        tehsilList.add("All Tehsils");
        if (!sendData.get("city").equals("All Cities")) {
            StringRequest strTehsils = new StringRequest(Request.Method.POST, AppConfig.LOAD_TEHSIL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response.length() > 0) {
                        try {
                            // A bare "[]" body means no tehsils, so parsing is skipped and only
                            // "All Tehsils" is offered.
                            if (!response.equals("[]")) {
                                JSONObject jObj = new JSONObject(response);
                                JSONArray ja = jObj.getJSONArray("tehsils");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jo = ja.getJSONObject(i);
                                    tehsilList.add(jo.getString("name"));
                                    if(jo.getString("name").equals(tehsil)){
                                        tehsilID=i+1;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Save is enabled after any successful response, even an empty or unparsable
                    // one, but not after a network error.
                    btnSavePref.setEnabled(true);
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, tehsilList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    spTehsil.setAdapter(dataAdapter);
                    if(tehsil != ""){
                        spTehsil.setSelection(tehsilID);
                        tehsil="";
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.getMessage() != null) {
                        Log.e("loadTehsils", "Error: " + error.getMessage());
                    }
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
            AppController.getInstance().addToRequestQueue(strTehsils);
        } else {
            // Choosing "All Cities" skips the request, so save becomes available at once with only
            // the tehsil placeholder.
            btnSavePref.setEnabled(true);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, tehsilList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spTehsil.setAdapter(dataAdapter);
        }
    }

    /**
     * Fetches the plan catalogue once from onCreate in KYC mode. plansList is replaced with a new
     * hint-only list, but plans is only appended to. Both are filled in the same loop, which keeps
     * plan labels and models aligned by the offset of one.
     */
    public void eCommerce(final Context context) {
        plansList = new ArrayList<String>();
        plansList.removeAll(plansList);
        plansList.add("Browse Plans");
        StringRequest strPlans = new StringRequest(Request.Method.POST, AppConfig.eCommerce, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.length() > 0) {
                    try {
                        if (!response.equals("[]")) {
                            JSONObject jObj = new JSONObject(response);
                            // The response object must hold "banks", "eCommerce" and "plans". A
                            // missing key throws a JSONException, which stops parsing, but the
                            // adapter below is still rebuilt.
                            banks = jObj.getString("banks");
                            boolean sms=jObj.getBoolean("eCommerce");
                            // A false "eCommerce" hides the whole SMS opt-in container, so the
                            // user cannot turn on plan ordering.
                            if(!sms){ txtSMS.setVisibility(View.GONE); }
                            JSONArray ja = jObj.getJSONArray("plans");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                Gson gson = new Gson();
                                // Each plan object is mapped to PlansModel by Gson. Its name and
                                // price are also read directly to build the label: for example,
                                // planName "Basic" and planPrice "99" give "Basic (INR 99)".
                                PlansModel pm = gson.fromJson(jo.toString(), PlansModel.class);
                                plans.add(pm);
                                plansList.add(jo.getString("planName")+" (INR "+jo.getString("planPrice")+")");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Rebuilt after every response, whatever was parsed, with the same grey, disabled
                // hint at position 0 as the adapter created in onCreate.
                plansAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, plansList) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {

                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        if (position == 0) {
                            // Set the hint text color gray
                            tv.setTextColor(Color.GRAY);
                        }
                        else {
                            tv.setTextColor(Color.BLACK);
                        }
                        return view;
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        if (position == 0) {
                            // Disable the first item from Spinner
                            // First item will be use for hint
                            return false;
                        }
                        else {
                            return true;
                        }
                    }
                };
                plansAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                spPlans.setAdapter(plansAdapter);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() != null) {
                    Log.e("loadPlans", "Error: " + error.getMessage());
                }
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
        });
        AppController.getInstance().addToRequestQueue(strPlans);


    }



    /**
     * Posts the sendData map to SAVE_PREFS. The response must be JSON with a boolean "error" and a
     * "msg"; a bare "[]" or an empty body does nothing. The map comes from the save click, with
     * "plan" added when the order dialog was used.
     */
    public void savePrefs(final Context context, final HashMap<String, String> sendData) {
        StringRequest sendPREF = new StringRequest(Request.Method.POST, AppConfig.SAVE_PREFS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.length() > 0) {
                    try {
                        if (!response.equals("[]")) {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            String msg = jObj.getString("msg");
                            // The server's msg is shown in both cases: briefly on success, longer
                            // on failure. A failure keeps the screen open so the user can change
                            // the choice and try again.
                            if (!error) {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                // Calls SessionManager.setPrefSet with false after every
                                // successful save.
                                session.setPrefSet(false);
                                // A caller that passes "moveForward" as true gets MainActivity
                                // started in place of this screen. Otherwise the screen closes
                                // through onBackPressed, which sets the "SMSUpd" result and
                                // applies the KYC rule. That rule lets it close because a plan
                                // save has already set supportFinish.
                                if (getIntent().hasExtra("moveForward") && getIntent().getBooleanExtra("moveForward",true)) {
                                    Intent i = new Intent(SettingActivity.this, MainActivity.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    onBackPressed();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() != null) {
                    Log.e("savePrefs", "Error: " + error.getMessage());
                }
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
        AppController.getInstance().addToRequestQueue(sendPREF);
    }
}
