/*
 * Shows the preference values (country, state, city, tehsil, community) stored on the server for
 * the id in AppConfig.UID, and opens SettingActivity to edit them. onCreate wires the views,
 * disables the edit button and calls getPrefs. getPrefs POSTs the id to AppConfig.GET_PREFS; a
 * successful reply fills the text views, keeps the "prefs" object and enables the button. A click
 * copies those five values into intent extras and starts SettingActivity with request code 104,
 * and a RESULT_OK for that code calls getPrefs again so the screen shows the edited values.
 */
package com.zaltevik.adarshmitr;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.library.Functions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingViewActivity extends AppCompatActivity{
    private Toolbar toolbar;
    /**
     * The "prefs" object from the last successful reply; it is null until the first one arrives,
     * and the click handler reads it directly.
     */
    private JSONObject prefs;
    private TextView tvCountry, tvState, tvTehsil, tvSMSp, tvCity, tvCommunity;
    private Button btnEditPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_view);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvSMSp = findViewById(R.id.tvSMSp);
        tvCountry = findViewById(R.id.tvCountry);
        tvState = findViewById(R.id.tvState);
        tvCity = findViewById(R.id.tvCity);
        tvTehsil = findViewById(R.id.tvTehsil);
        tvCommunity = findViewById(R.id.tvCommunity);

        btnEditPref = findViewById(R.id.btnEditPref);

        HashMap<String, String> sendID = new HashMap<>();
        sendID.put("id", AppConfig.UID);

        // The button stays disabled until getPrefs gets a reply without error, so a click cannot
        // run before prefs has been assigned.
        btnEditPref.setEnabled(false);

        getPrefs(SettingViewActivity.this, sendID);

        // With null window transitions no content transition runs when this screen enters, exits
        // or is re-entered; only the shared elements set up in the click handler animate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setExitTransition(null);

            getWindow().setEnterTransition(null);
            getWindow().setReenterTransition(null);
        }

        btnEditPref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each view is paired with its own transition name, so SettingActivity must give
                // its matching views the same names for the scene transition to line them up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair<View, String> p1 = new Pair<>(btnEditPref,
                            btnEditPref.getTransitionName());
                    Pair<View, String> p2 = new Pair<>(tvSMSp,
                            tvSMSp.getTransitionName());
                    Pair<View, String> p3 = new Pair<>(findViewById(R.id.line),
                            findViewById(R.id.line)
                                    .getTransitionName());

                    ActivityOptions options
                            = ActivityOptions.makeSceneTransitionAnimation(SettingViewActivity.this, p1, p2, p3);

                    Intent intent = new Intent(SettingViewActivity.this, SettingActivity.class);
                    // getString throws JSONException when a key is absent; the catch only prints
                    // it, so the activity still starts with the extras put before the failing key.
                    try {
                        intent.putExtra("country", prefs.getString("country"));
                        intent.putExtra("state", prefs.getString("state"));
                        intent.putExtra("city", prefs.getString("city"));

                        intent.putExtra("tehsil", prefs.getString("tehsil"));
                        intent.putExtra("community", prefs.getString("community"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getWindow().setExitTransition(null);
                    // Request code 104 is the value onActivityResult checks to reload the
                    // preferences.
                    startActivityForResult(intent,104, options.toBundle());
                    // Passing 0 for both animations suppresses the default activity animation,
                    // leaving only the scene transition.
                    overridePendingTransition(0, 0);
                }else{
                    Intent intent = new Intent(SettingViewActivity.this, SettingActivity.class);
                    try {
                        intent.putExtra("country", prefs.getString("country"));
                        intent.putExtra("state", prefs.getString("state"));
                        intent.putExtra("city", prefs.getString("city"));

                        intent.putExtra("tehsil", prefs.getString("tehsil"));
                        intent.putExtra("community", prefs.getString("community"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Same extras as above, started without shared-element options before
                    // Lollipop.
                    startActivityForResult(intent,104);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the editor triggers a reload; a cancel or back press keeps the
        // values already shown.
        if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                HashMap<String, String> sendID = new HashMap<>();
                sendID.put("id", AppConfig.UID);

                getPrefs(SettingViewActivity.this, sendID);
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed closes this screen; the super call's result is returned as is.
        return super.onSupportNavigateUp();
    }

    /**
     * Builds a Volley POST whose form body is sendData and queues it on the shared AppController
     * queue; the reply is handled asynchronously on the main thread through the two listeners
     * below.
     */
    public void getPrefs(final Context mContext, final HashMap<String,String> sendData) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.GET_PREFS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // An empty body or the literal "[]" changes nothing: the views keep their text and
                // the button keeps its state.
                if(response.length()>0) {
                    try {
                        if (!response.equals("[]")) {
                            JSONObject jObj = new JSONObject(response);

                            // A reply without an "error" key throws here and ends up in the catch
                            // below, which only prints the trace.
                            boolean error = jObj.getBoolean("error");

                            if (!error) {
                                btnEditPref.setEnabled(true);
                                prefs = jObj.getJSONObject("prefs");

                                tvCountry.setText(prefs.getString("country"));

                                tvState.setText(prefs.getString("state"));

                                tvCity.setText(prefs.getString("city"));

                                tvTehsil.setText(prefs.getString("tehsil"));

                                tvCommunity.setText(prefs.getString("community"));

                            } else {
                                // The server's "error_msg" text is shown as a long toast; prefs
                                // and the views stay as they were.
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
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
                Log.e("savePrefs", "Error: " + error.getMessage());
                // The toast depends on the state: netStat false shows no_conn2; a null message
                // shows slow_network; a non-empty message shows either the connection text, when
                // Functions.ConError returns true, or the message itself; an empty message shows
                // nothing.
                if(AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if(Functions.ConError(error)){
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.slow_network, Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The caller's map becomes the form body; the callers here put only the "id" key
                // in it.
                return sendData;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
