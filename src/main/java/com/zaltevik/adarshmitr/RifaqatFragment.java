/*
 * Lists rifaqat posts, taking them from the server when AppConfig.netStat is true and from the
 * local SQLite store otherwise. FetchData loads the first page through a POST async task, replaces
 * dataList and calls initRecyclerView, whose scroll listener appends a null placeholder row and
 * calls LoadMore for the page at offset. Pull-to-refresh and the instant-load button request posts
 * keyed on the first item's post id, insert them at the top and save each one locally. All paths
 * share dataList, adapter, offset, loading and runProgressAdded, so a page reply must match the
 * list it was asked for. A receiver for AppConfig.SERVER_SYNC, registered in onCreateView and
 * unregistered in onDestroyView, reloads the list on each sync broadcast.
 */
package com.zaltevik.adarshmitr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.zaltevik.adarshmitr.Adapters.RifaqatAdapter;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.Models.RifaqatModel;
import com.zaltevik.adarshmitr.library.Functions;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.EachExceptionsHandler;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RifaqatFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RifaqatAdapter adapter;
    private List<RifaqatModel> dataList;
    /**
     * Status panels: lyt_no_conn shows when FetchData fails with an IOException, lyt_no_rcrd when
     * a load yields no records; each full load hides both first.
     */
    private FrameLayout lyt_no_conn, lyt_no_rcrd;
    private ProgressBar preLoad;
    /**
     * Gate for LoadMore. It goes false while a page request is in flight and back to true on a
     * non-empty page, on any error or on a new first page, so scrolling cannot start a second
     * request.
     */
    private boolean loading = true;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Start position for the next LoadMore page. FetchData always asks from 0 and sets it back to
     * 5; it steps by 5 per non-empty page (5, 10, 15) and by the number of posts a refresh adds.
     */
    private int offset = 5;
    /**
     * Post id of the top item, read by InstaRefresh; when the list is empty it keeps its last
     * value, which is 0 before the first use.
     */
    private int dataID = 0;
    /** The LoadMore request last sent; a new first page cancels it. */
    private JsonObjectRequest loadMoreRequest;
    private Button bt_retry, instantLoad;
    private SQLiteHandler db;
    /**
     * True while a null placeholder row sits at the end of dataList; ResetLoader and the LoadMore
     * handlers remove the last row on the basis that it is that placeholder, and the scroll
     * listener adds a new one only while this is false.
     */
    private boolean runProgressAdded = false;


    public RifaqatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View myView = inflater.inflate(R.layout.fragment_info, container, false);

        // SQLite database handler
        db = new SQLiteHandler(getActivity());

        //Initializing the DataList Array
        dataList = new ArrayList<>();

        //Referencing the XML widgets
        swipeRefreshLayout = myView.findViewById(R.id.swipe_refresh_layout);
        bt_retry = myView.findViewById(R.id.bt_retry);
        instantLoad = myView.findViewById(R.id.instantLoad);
        recyclerView = myView.findViewById(R.id.recycler_view);
        lyt_no_conn = myView.findViewById(R.id.lyt_no_conn);
        lyt_no_rcrd = myView.findViewById(R.id.lyt_no_rcrd);
        preLoad = myView.findViewById(R.id.preLoad);

        // An adapter over the empty list is attached at once so the view has one before any data
        // arrives; initRecyclerView later swaps in a new adapter over the loaded list.
        adapter = new RifaqatAdapter(getActivity(), dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The fields outlive the view, so the paging state is reset each time the view is built
        // again.
        loading = true;
        offset = 5;

        // Code for the MAnualRefresh Button.

        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retry follows the same rule as the first load: server when netStat is true,
                // SQLite otherwise.
                if(AppConfig.netStat) {

                    FetchData();

                } else {

                    offlineFetchData();
                }

            }
        });


        // Code for the LoadAll Button.

        instantLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InstaRefresh();

            }
        });


        // Trigger FetchData() only when internet is connected.
        if(AppConfig.netStat) {

            FetchData();

        } else {

            offlineFetchData();
        }


        // Receiving Broadcasts from the App when synced

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Each sync broadcast reloads the list as a whole, so rows added by paging or
                // refresh are replaced.
                if(AppConfig.netStat) {

                    FetchData();

                } else {

                    offlineFetchData();
                }
            }
        };

        // Registered on the activity, so it has to be removed in onDestroyView; each onCreateView
        // registers a new receiver object and the matching onDestroyView removes that one.
        getActivity().registerReceiver(broadcastReceiver,new IntentFilter(AppConfig.SERVER_SYNC));


        // Code to trigger Network Access when refreshed.

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Only a non-empty list can be refreshed, since the request is keyed on the first
                // item's post id; an empty list just stops the spinner.
                if(dataList != null) {

                    if (dataList.size() > 0) {

                        swipeRefreshLayout.setRefreshing(true);


                        // Variable for JSON Object and Array Handling.
                        final RifaqatModel dataItem = dataList.get(0);
                        Log.i("PostID", String.valueOf(dataItem.getPostid()));


                        // JSON Data Extraction starts here.

                        // on pull request, fetch rifaqat relative to the first item's post id
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            // The request is sent 1500 ms later from the layout's handler;
                            // dataItem was captured before the delay, so rows added in between do
                            // not change the id sent.
                            @Override
                            public void run() {

                                // Method Code for JSON Mining.

                                // Creating JSONObject to hold JSONArray
                                JSONObject jsonObj = new JSONObject();


                                // Creating the JsonObjectRequest for Volley and the URL to send the Request

                                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(AppConfig.PULL_RIFAQT + "/" + dataItem.getPostid() + "/" + AppConfig.UID + "/DESC", jsonObj,
                                        new Response.Listener<JSONObject>() {
                                            // The URL joins PULL_RIFAQT, the post id,
                                            // AppConfig.UID and DESC with slashes, e.g. post 42
                                            // and UID 7 give PULL_RIFAQT/42/7/DESC; Volley
                                            // delivers this reply on the main thread, so dataList
                                            // and the adapter can be changed here.
                                            @Override
                                            public void onResponse(JSONObject response) {

                                                // A reply without a "rifaqat" array throws here; the
                                                // error is only logged and the spinner still stops
                                                // below.
                                                try {

                                                    // Parse the JSON response array by iterating through each array item
                                                    JSONArray rifaqatArray = response.getJSONArray("rifaqat");
                                                    Gson gson = new Gson();
                                                    // An empty array leaves the list, offset and adapter
                                                    // as they were.
                                                    if (rifaqatArray.length() > 0) {

                                                        for (int i = 0; i < rifaqatArray.length(); i++) {
                                                            JSONObject obj = rifaqatArray.getJSONObject(i);
                                                            RifaqatModel r = gson.fromJson(obj.toString(), RifaqatModel.class);
                                                            // The reply is newest first, as asked (DESC), and
                                                            // keeps that order: a response [c, b, a] starts the
                                                            // list c, b, a.
                                                            dataList.add(i, r);

                                                            // store new rifaqat in local SQLite Database
                                                            db.storeLocalFromRemote(r);
                                                        }
                                                        // Rows added at the top move the next page on as far.
                                                        offset = offset + rifaqatArray.length();

                                                        // One full notify covers all the rows inserted at
                                                        // the top.
                                                        adapter.notifyDataSetChanged();
                                                    }

                                                } catch (JSONException e) {

                                                    Log.e(MainActivity.class.getSimpleName(), "JSON Parsing error: " + e.getMessage());

                                                }

                                                swipeRefreshLayout.setRefreshing(false);

                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        // The toast is chosen in this order: offline gives
                                        // no_conn2; a null message gives slow_network; error text
                                        // containing "Value []" gives "No Updates"; an error for
                                        // which Functions.ConError is true gives "No Connection
                                        // Made to Server"; anything else shows the raw message,
                                        // and an empty message shows nothing.
                                        if(AppConfig.netStat) {

                                            if(error.getMessage() != null) {

                                                if(error.getMessage().length() > 0) {

                                                    if(error.toString().contains("Value []")){

                                                        // getActivity is null once the fragment is detached,
                                                        // and a Toast needs a context, so each toast is
                                                        // skipped then.
                                                        if(getActivity() != null)
                                                        Toast.makeText(getActivity(), "No Updates", Toast.LENGTH_LONG).show();

                                                    } else if(Functions.ConError(error)) {

                                                        if(getActivity() != null)
                                                            Toast.makeText(getActivity(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                                                    } else {

                                                        if(getActivity() != null)
                                                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                                                    }

                                                }

                                            } else {

                                                if(getActivity() != null)
                                                    Toast.makeText(getActivity(), R.string.slow_network, Toast.LENGTH_LONG).show();
                                            }


                                        } else {

                                            if(getActivity() != null)
                                                Toast.makeText(getActivity(), R.string.no_conn2, Toast.LENGTH_LONG).show();

                                        }

                                        // The spinner stops on every error path, whether or not a
                                        // toast was shown.
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                                //creating an class for volley and execute the request
                                AppController.getInstance().addToRequestQueue(jsonObjectRequest);
                            }
                        }, 1500);


                    } else {

                        swipeRefreshLayout.setRefreshing(false);
                    }


                }

            }
        });

        swipeRefreshLayout.setColorSchemeColors(Color.GRAY, Color.parseColor("#FFDDDD"),
                Color.BLUE, Color.RED);

        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        return myView;
    }

    // To click the Instant Load button
    public void InstaRefresh(){

        //Variable for JSON Object and Array Handling.

        if (dataList != null && dataList.size() > 0) {
            // Unlike onRefresh this also runs with an empty list; dataID then keeps its earlier
            // value and that id is sent.
            final RifaqatModel dataItem = dataList.get(0);
            Log.i("PostID", String.valueOf(dataItem.getPostid()));

            dataID = dataItem.getPostid();
        }

        // Only the spinner stays visible while the request is pending; the status panels and the
        // preload indicator are hidden.
        swipeRefreshLayout.setRefreshing(true);

        lyt_no_conn.setVisibility(View.GONE);
        lyt_no_rcrd.setVisibility(View.GONE);
        preLoad.setVisibility(View.INVISIBLE);


        // on pull request, will load rifaqat Instantly.
        swipeRefreshLayout.postDelayed(new Runnable() {
            // dataID is read when this runnable runs, 1500 ms later, so a second InstaRefresh in
            // that window changes the id this one sends.
            @Override
            public void run() {

                // Method Code for Instant Refresh.

                // Creating JSONObject to hold JSONArray
                JSONObject jsonObj = new JSONObject();


                //Creating the JsonObjectRequest for Volley and the URL to send the Request

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(AppConfig.PULL_RIFAQT + "/" + dataID + "/" + AppConfig.UID + "/DESC", jsonObj,
                        new Response.Listener<JSONObject>() {
                            // Same URL shape, insertion at the top and local save as onRefresh,
                            // keyed on dataID instead of a captured item.
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // Parse the JSON response array by iterating through each array item
                                    JSONArray rifaqatArray = response.getJSONArray("rifaqat");
                                    Gson gson = new Gson();
                                    if (rifaqatArray.length() > 0) {

                                        for (int i = 0; i < rifaqatArray.length(); i++) {
                                            JSONObject obj = rifaqatArray.getJSONObject(i);
                                            RifaqatModel r = gson.fromJson(obj.toString(), RifaqatModel.class);
                                            // Newest first, as in onRefresh.
                                            dataList.add(i, r);

                                            // store new rifaqat in local SQLite Database
                                            db.storeLocalFromRemote(r);
                                        }
                                        // Rows added at the top push the next LoadMore page on by
                                        // as many, e.g. offset 10 plus 3 new posts gives 13.
                                        offset = offset + rifaqatArray.length();

                                        adapter.notifyDataSetChanged();
                                    }

                                } catch (JSONException e) {

                                    Log.e(MainActivity.class.getSimpleName(), "JSON Parsing error: " + e.getMessage());

                                }

                                swipeRefreshLayout.setRefreshing(false);

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The "Value []" test comes before the network checks here, so "No
                        // Updates" shows even when netStat is false; other errors are logged and
                        // then handled as in onRefresh.
                        if(error.toString().contains("Value []")){

                            if(getActivity() != null)
                            Toast.makeText(getActivity(), "No Updates", Toast.LENGTH_LONG).show();

                        } else {

                            Log.e(MainActivity.class.getSimpleName(), "Server Error: " + error.getMessage());

                            if(AppConfig.netStat) {

                                if(error.getMessage() != null) {

                                    if(error.getMessage().length() > 0) {

                                        if(Functions.ConError(error)) {

                                            if(getActivity() != null)
                                            Toast.makeText(getActivity(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                                        } else {

                                            if(getActivity() != null)
                                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                                        }

                                    }
                                } else {

                                    if(getActivity() != null)
                                    Toast.makeText(getActivity(), R.string.slow_network, Toast.LENGTH_LONG).show();
                                }

                            } else {

                                if(getActivity() != null)
                                Toast.makeText(getActivity(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                            }

                        }

                        // The spinner stops on every error path.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                //creating an class for volley and execute the request
                AppController.getInstance().addToRequestQueue(jsonObjectRequest);
            }
        }, 1500);

    }


    // To fetch the Rifaqat

    public void FetchData() {

        // Each call reloads the list from position 0; the status panels are hidden and the preload
        // indicator shown until the reply arrives.
        lyt_no_conn.setVisibility(View.GONE);
        lyt_no_rcrd.setVisibility(View.GONE);

        preLoad.setVisibility(View.VISIBLE);

        // The list is loaded again from position 0, so paging starts over as well.
        offset = 5;
        loading = true;
        runProgressAdded = false;

        // with the aid of genasync12 and POSTing a value

        HashMap<String , String> postData = new HashMap<String, String>();
        // The POST body is this single fixed pair; the paging parameters travel in the URL below.
        postData.put("mac", "Data");


        // Async task to handle the request to the server and its response
        PostResponseAsyncTask task = new PostResponseAsyncTask(getActivity(), postData,false, new AsyncResponse() {
            // processFinish receives the reply body after the task ends; an empty body leaves the
            // view as it is.
            @Override
            public void processFinish(String s) {


                if(s.length() > 0) {

                    // A bare "[]" reply counts as no records and shows the no-record panel.
                    if(!s.trim().equals("[]")){

                        try {
                            // Hidden before parsing, so the indicator is gone even if the JSON
                            // below fails to parse.
                            preLoad.setVisibility(View.INVISIBLE);
                            JSONObject jObj = new JSONObject(s);
                            JSONArray jsonArray = jObj.getJSONArray("rifaqat");
                            Gson gson = new Gson();

                            // A new list object is built, so the adapter keeps showing the old
                            // list until initRecyclerView wraps this one; each row is stored to
                            // SQLite as it is parsed.
                            dataList=new ArrayList<>();


                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj = jsonArray.getJSONObject(i);
                                RifaqatModel r = gson.fromJson(obj.toString(), RifaqatModel.class);
                                dataList.add(r);

                                // store rifaqat in local SQLite Database
                                db.storeLocalFromRemote(r);
                            }

                            // Broadcast the count of new rifaqat.
                            Intent intent = new Intent(AppConfig.NEW_TAG);

                            // The broadcast carries type "rifaqat" and the server's totalNew as a
                            // string; if totalNew is missing, getString throws and the rest of
                            // this block, initRecyclerView included, is skipped.
                            intent.putExtra("type", "rifaqat");

                            intent.putExtra("count", jObj.getString("totalNew"));



                            // sendBroadcast also needs the activity, so it is skipped once the
                            // fragment is detached.
                            if(getActivity() != null)
                            getActivity().sendBroadcast(intent);

                            // A page asked for while this one loaded belongs to the old list: it
                            // is dropped, and paging starts over once more.
                            if(loadMoreRequest != null)
                                loadMoreRequest.cancel();
                            offset = 5;
                            loading = true;
                            runProgressAdded = false;

                            // Builds a new adapter, layout manager and scroll listener over the
                            // new list.
                            initRecyclerView();

                        } catch (JSONException e) {
                            // A parse failure only prints the trace; the preload indicator is
                            // already hidden and no panel is shown.
                            e.printStackTrace();

                        }

                    } else {

                        lyt_no_rcrd.setVisibility(View.VISIBLE);

                    }
                }

            }
        });


        // The first page is always asked from 0, with the value db.returnLastRow gives for
        // rifaqat_tbl appended after DESC, e.g. UID 7 gives GET_RIFAQT/0/7/DESC/ followed by that
        // value.
        task.execute(AppConfig.GET_RIFAQT + "/0"+ "/" + AppConfig.UID +"/DESC/" + db.returnLastRow("rifaqat_tbl", "") );
        // Only an IOException shows the no-connection panel; the other failures toast a short
        // message, and each hides the preload indicator.
        task.setEachExceptionsHandler(new EachExceptionsHandler() {
            @Override
            public void handleIOException(IOException e) {

                preLoad.setVisibility(View.INVISIBLE);
                lyt_no_conn.setVisibility(View.VISIBLE);

            }

            @Override
            public void handleMalformedURLException(MalformedURLException e) {
                Toast.makeText(getActivity(), "URL Error", Toast.LENGTH_SHORT).show();
                preLoad.setVisibility(View.INVISIBLE);

            }

            @Override
            public void handleProtocolException(ProtocolException e) {
                Toast.makeText(getActivity(), "Protocol Error", Toast.LENGTH_SHORT).show();
                preLoad.setVisibility(View.INVISIBLE);
            }

            @Override
            public void handleUnsupportedEncodingException(UnsupportedEncodingException e) {
                Toast.makeText(getActivity(), "Encoding Error", Toast.LENGTH_SHORT).show();
                preLoad.setVisibility(View.INVISIBLE);
            }
        });


    }


    // Load More Data
    public void LoadMore(){


        // URL to send the Request, paginated by offset
        String URL = AppConfig.GET_RIFAQT + "/" + offset + "/"  + AppConfig.UID + "/DESC";

        // Creating JSONObject to hold JSONArray
        JSONObject jsonObj = new JSONObject();


        // Pre-Method Code to handle for the Pagination, Deletes the Last Null Entry and Then adds
        // the new result to the PostList ArrayList.
        // Remove loading item
        // Load data


        //Creating the JsonObjectRequest for Volley and the URL to send the Request

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, jsonObj,
                new Response.Listener<JSONObject>() {
                    // The URL is GET_RIFAQT/offset/UID/DESC, e.g. offset 10 and UID 7 give
                    // GET_RIFAQT/10/7/DESC; the scroll listener calls LoadMore after closing the
                    // loading gate and appending the placeholder.
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Parse the JSON response array by iterating through each array item
                            JSONArray rifaqatArray = response.getJSONArray("rifaqat");
                            Log.i("postLength", String.valueOf(rifaqatArray.length()));

                            Gson gson = new Gson();

                            // On an empty page nothing changes here: the placeholder stays and
                            // loading stays false.
                            if(rifaqatArray.length() > 0) {


                                // The last row is the null placeholder; after removal
                                // dataList.size() equals its old index, e.g. 11 rows with the
                                // placeholder at 10 become 10 and row 10 is reported removed.
                                int listCounter = dataList.size() - 1;
                                dataList.remove(listCounter);
                                adapter.notifyItemRemoved(dataList.size());


                                // Post-Code to perform the above-mentioned functions.

                                // To add the new Post Data Here

                                for (int i = 0; i < rifaqatArray.length(); i++) {

                                    JSONObject obj = rifaqatArray.getJSONObject(i);
                                    RifaqatModel r = gson.fromJson(obj.toString(), RifaqatModel.class);
                                    // Page rows are appended after the existing ones and, unlike
                                    // refresh rows, are not saved to SQLite.
                                    dataList.add(r);
                                }

                                adapter.notifyDataSetChanged();

                                // Moves by 5 whatever the page length, so a page of 3 rows still
                                // takes offset from 10 to 15.
                                offset = offset + 5;

                                runProgressAdded = false;
                                loading = true;
                            }


                        } catch (JSONException e) {

                            Log.e(MainActivity.class.getSimpleName(), "JSON Parsing error: " + e.getMessage());

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every error reopens the gate, so a later scroll can ask for the same page again.
                loading = true;

                // Error text containing "Value []" ends the page quietly: the placeholder is
                // dropped and no toast is shown.
                if(error.toString().contains("Value []")){



                    runProgressAdded = false;

                    // Drops the placeholder the same way as in onResponse.
                    int listCounter = dataList.size() - 1;
                    dataList.remove(listCounter);
                    adapter.notifyItemRemoved(dataList.size());

                } else {
                    Log.e(MainActivity.class.getSimpleName(), "Server Error: " + error.getMessage());

                    if(AppConfig.netStat) {

                        if(error.getMessage() != null) {

                            if(error.getMessage().length() > 0) {

                                if(Functions.ConError(error)) {

                                    // ResetLoader drops the placeholder and reopens both gates
                                    // before the toast.
                                    ResetLoader();

                                    if(getActivity() != null)
                                    Toast.makeText(getActivity(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                                } else {
                                    ResetLoader();

                                    if(getActivity() != null)
                                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                                }

                            }
                        } else {

                            ResetLoader();

                            if(getActivity() != null)
                            Toast.makeText(getActivity(), R.string.slow_network, Toast.LENGTH_LONG).show();
                        }


                    } else {

                        // Offline, ResetLoader is not called: the placeholder stays and, with
                        // runProgressAdded still true, the scroll listener adds no second one.
                        if(getActivity() != null)
                        Toast.makeText(getActivity(), R.string.no_conn2, Toast.LENGTH_LONG).show();

                    }
                }

            }
        });
        //creating an class for volley and execute the request
        loadMoreRequest = jsonObjectRequest;
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }


    // To Load Rifaqat without Internet
    public void offlineFetchData() {

        // Reads the whole saved list from SQLite in one step; no paging applies offline, since the
        // scroll listener checks netStat before it calls LoadMore.
        lyt_no_conn.setVisibility(View.GONE);
        lyt_no_rcrd.setVisibility(View.GONE);

        preLoad.setVisibility(View.VISIBLE);

        dataList = new ArrayList<>();
        dataList = db.getAllRifaqat();

        // With rows, the preload indicator goes and initRecyclerView wraps the new list; with
        // none, the no-record panel shows.
        if (dataList.size()>0){
            Log.d("offlineData", dataList.toString());
            preLoad.setVisibility(View.GONE);
            lyt_no_conn.setVisibility(View.GONE);
            initRecyclerView();
        } else
            lyt_no_rcrd.setVisibility(View.VISIBLE);

    }


    /**
     * Replaces the adapter and layout manager so they wrap the current dataList object, which
     * FetchData and offlineFetchData replace rather than clear.
     */
    private void initRecyclerView() {

        adapter = new RifaqatAdapter(getActivity(),dataList);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                // Only a downward scroll (dy > 0) with netStat true and the loading gate open can
                // start a page.
                if (dy > 0) //check for scroll down
                {

                    if (AppConfig.netStat) {


                        if (loading)
                        {

                            // The end is reached when the visible rows plus the first visible
                            // position cover the item count, e.g. 4 visible rows from position 6
                            // of 10 items give 10 >= 10.
                            if ((mLayoutManager.getChildCount()+ ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition()) >= mLayoutManager.getItemCount())
                            {

                                // The null row is the pending-page placeholder, added once per
                                // page; LoadMore or ResetLoader removes it.
                                if (!runProgressAdded){

                                    dataList.add(null);
                                    adapter.notifyItemInserted(dataList.size());
                                    runProgressAdded = true;
                                }

                                // Closing the gate before the request stops further scroll events
                                // from sending a second one.
                                loading = false;
                                // Load more results
                                LoadMore();

                            }
                        }

                    }


                }
            }
        });
    }


    /**
     * Undoes a pending page after a failure by dropping the placeholder and reopening both gates;
     * with no placeholder it does nothing, so loading then keeps its value.
     */
    private void ResetLoader() {

        if(runProgressAdded) {

            int listCounter = dataList.size() - 1;
            dataList.remove(listCounter);
            adapter.notifyItemRemoved(dataList.size());
            adapter.notifyDataSetChanged();

            runProgressAdded = false;
            loading = true;
        }

    }


    @Override
    public void onDestroyView() {

        // Removes the receiver registered in onCreateView, so a sync broadcast no longer reaches
        // this destroyed view.
        getActivity().unregisterReceiver(broadcastReceiver);

        super.onDestroyView();
    }
}
