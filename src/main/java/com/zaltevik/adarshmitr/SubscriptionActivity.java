/*
 * Loads and shows subscription plans for the id in AppConfig.UID. onCreate binds the views,
 * attaches an empty list adapter, runs a circular reveal on the banner and calls FetchData.
 * FetchData sends a Volley request; on success it parses the "subscription" array into
 * SubscriptionModel objects with Gson, replaces dataList and rebinds the list through
 * initRecyclerView. Pull-to-refresh calls FetchData again. The spinner, the refresh indicator, the
 * "no plans" card and the no-connection layout are shared views that each callback switches on or
 * off, so every exit path must leave them consistent.
 */
package com.zaltevik.adarshmitr;

import android.animation.Animator;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zaltevik.adarshmitr.Adapters.SubscriptionAdapter;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Models.SubscriptionModel;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.library.RecyclerBottomDecorator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends AppCompatActivity {
    RelativeLayout rlSubs;
    RelativeLayout rlSubsBanner;
    private CardView noPlans;
    private ProgressBar preLoad;
    private RelativeLayout mainView;
    private RelativeLayout noCon;
    Button btnRenew;
    TextView tvPlanDetails;
    TextView tvCount1, tvCount2, tvCount3, tvPlan, tvPlanEnds;
    ImageView ivOpt1, ivOpt2, ivOpt3;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced with a new list on each successful fetch, so the adapter bound to the old list must
     * be rebuilt.
     */
    private List<SubscriptionModel> dataList;
    private RecyclerView recyclerView;
    private SubscriptionAdapter adapter;

    private boolean loading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        rlSubs = findViewById(R.id.rlSubs);
        rlSubsBanner = findViewById(R.id.rlSubsBanner);
        noPlans = findViewById(R.id.noPlans);
        preLoad = findViewById(R.id.preLoad);
        mainView = findViewById(R.id.main_view);
        noCon = findViewById(R.id.noConn);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        dataList = new ArrayList<>();
        // Starts with an empty list so the RecyclerView has an adapter before the first response
        // arrives.
        adapter = new SubscriptionAdapter(getApplicationContext(), dataList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        RecyclerBottomDecorator itemDecorator = new RecyclerBottomDecorator();
        itemDecorator.setBottomMargin(50);
        recyclerView.addItemDecoration(itemDecorator);


        btnRenew = findViewById(R.id.btnRenew);
        tvPlanDetails = findViewById(R.id.tvPlanDetails);

        // Circular reveal needs API 21, so older devices simply show the banner without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showReveal(findViewById(R.id.rlSubsBanner));
        }

        // The first load happens without the refresh indicator, so FetchData shows the centre
        // spinner instead.
        FetchData();

        btnRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog ad = new AlertDialog.Builder(SubscriptionActivity.this).create();
                ad.setMessage("You are on a plan which is an auto renewable, you can not renew it.");
                ad.show();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is set on before the 300 ms delayed FetchData runs, so FetchData
                // sees isRefreshing() as true and keeps the centre spinner hidden.
                if (dataList != null) {
                    swipeRefreshLayout.setRefreshing(true);
                    swipeRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FetchData();
                        }
                    }, 300);
                }
            }
        });
    }

    public void FetchData() {
        // Hides the "no plans" card left by an earlier empty result until this response decides
        // again.
        noPlans.setVisibility(View.GONE);
        // Shows only one spinner at a time: the centre one for a normal load, the swipe indicator
        // during a pull-to-refresh.
        if (!swipeRefreshLayout.isRefreshing()) {
            preLoad.setVisibility(View.VISIBLE);
        }
        // Volley's StringRequest with only a URL sends a GET to GET_SUBS followed by "/" and the
        // user id; both listeners run on the main thread and may touch views.
        StringRequest strReq = new StringRequest(AppConfig.GET_SUBS + "/" + AppConfig.UID,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Any successful response undoes the no-connection layout that an offline
                        // error may have shown.
                        mainView.setVisibility(View.VISIBLE);
                        noCon.setVisibility(View.GONE);
                        if (response.length() > 0) {
                            // No plans come as a bare "[]" body or as an empty "subscription"
                            // array; an empty array elsewhere in a plan does not hide the list.
                            if (!response.equals("[]") && !response.contains("\"subscription\":[]")) {
                                try {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    preLoad.setVisibility(View.INVISIBLE);
                                    JSONObject reader = new JSONObject(response);
                                    // The JSON data
                                    JSONArray sub = reader.getJSONArray("subscription");

                                    Gson gson = new Gson();
                                    // A fresh list is built rather than cleared, so stale plans
                                    // vanish only once the new ones have parsed.
                                    dataList = new ArrayList<>();
                                    for (int i = 0; i < sub.length(); i++) {
                                        // Each array element is turned back into a JSON string so
                                        // Gson can map it onto SubscriptionModel.
                                        SubscriptionModel subs = gson.fromJson(sub.getJSONObject(i).toString(), SubscriptionModel.class);
                                        dataList.add(subs);

                                    }
                                    // refreshing recycler view
                                    initRecyclerView();
                                    // stop the refresh indicator if it is showing
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                } catch (JSONException e) {
                                    // A parse failure stops the refresh indicator and says so; the
                                    // list keeps its old contents.
                                    e.printStackTrace();
                                    swipeRefreshLayout.setRefreshing(false);
                                    Toast.makeText(getApplicationContext(), "Object Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // An empty result hides the list and both spinners and shows the
                                // "no plans" card instead.
                                preLoad.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                noPlans.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner and refresh indicator are cleared first, so they stop whichever
                // message follows.
                Log.e("Subscription", "Login Error: " + error.getMessage());
                swipeRefreshLayout.setRefreshing(false);
                preLoad.setVisibility(View.INVISIBLE);
                // With AppConfig.netStat false the whole main view is swapped for the
                // no-connection layout instead of a toast. With it true: a null message gives the
                // generic "No Connection Made to Server" text, an empty message gives no toast,
                // and otherwise Functions.ConError picks between that generic text and the error's
                // own message.
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (Functions.ConError(error)) {
                                if (getApplicationContext() != null)
                                    Toast.makeText(getApplicationContext(),
                                            "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            } else {
                                if (getApplicationContext() != null)
                                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        if (getApplicationContext() != null)
                            Toast.makeText(getApplicationContext(),
                                    "No Connection Made to Server", Toast.LENGTH_LONG).show();
                    }
                } else {
                    mainView.setVisibility(View.GONE);
                    noCon.setVisibility(View.VISIBLE);
                }
            }
        });
        // The request is queued on the app-wide Volley queue under the tag "req_subs", which
        // getSubscription uses as well.
        AppController.getInstance().addToRequestQueue(strReq, "req_subs");

    }

    /**
     * Builds a new adapter around the current dataList and reattaches it with a new layout manager
     * and animator, so the list redraws from scratch each time.
     */
    private void initRecyclerView() {

        adapter = new SubscriptionAdapter(getApplicationContext(), dataList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    /**
     * Reads "subscription" as a single object rather than an array and fills the plan name, end
     * date and HTML service detail into the banner's text views.
     */
    private void getSubscription() {
        StringRequest strReq = new StringRequest(AppConfig.GET_SUBS + "/" + AppConfig.UID,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject reader = new JSONObject(response);
                            // The JSON data
                            JSONObject subs = reader.getJSONObject("subscription");
                            JSONObject plan = subs.getJSONObject("plan");
                            // The result is discarded; the call only makes a missing "services"
                            // object throw JSONException, which skips the rest of the filling.
                            subs.getJSONObject("services");
                            tvPlan.setText(plan.getString("name"));
                            tvPlanEnds.setText(subs.getString("endDate"));
                            tvPlanDetails.setText(Html.fromHtml(subs.getString("serviceDetail")));
                            // daysLeft arrives as a string. For example, "1" or "0" turns the
                            // banner and end-date background red, and "2" leaves the colours as
                            // they were.
                            if (Integer.parseInt(subs.getString("daysLeft")) <= 1) {
                                rlSubsBanner.setBackgroundColor(getResources().getColor(R.color.solidRed));
                                tvPlanEnds.setBackgroundColor(getResources().getColor(R.color.solidRedPressed));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            if (AppConfig.netStat) {
                                // When "subscription" comes as an empty array, org.json's
                                // conversion error mentions "Value []". That case shows no toast,
                                // and any other parse error shows its message.
                                if (!e.toString().contains("Value []"))
                                    Toast.makeText(getApplicationContext(), "Object Error: " + e.getMessage()
                                            , Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Subscription", "Login Error: " + error.getMessage());
                // Same branching as FetchData's error listener, except that a null message shows
                // the slow-network string and offline shows a toast rather than the no-connection
                // layout.
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (Functions.ConError(error)) {
                                Toast.makeText(getApplicationContext(),
                                        "No Connection Made to Server", Toast.LENGTH_LONG).show();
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
        AppController.getInstance().addToRequestQueue(strReq, "req_subs");

    }

    private void showReveal(final View view) {
        // Posted so it runs after layout, when the view's bounds and size are known; before that
        // they read as zero.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // get the center for the clipping circle
                    int cx = (view.getLeft() + view.getRight()) / 2;
                    int cy = (view.getTop() + view.getBottom()) / 2;

                    // get the final radius for the clipping circle
                    int dx = Math.max(view.getWidth(), view.getHeight());
                    float finalRadius = dx;

                    // create the animator for this view (the start radius is zero)
                    Animator animator =
                            ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
                    animator.setDuration(800);

                    // make the view visible and start the animation
                    view.setVisibility(View.VISIBLE);
                    animator.start();
                }
            }
        });
    }
}
