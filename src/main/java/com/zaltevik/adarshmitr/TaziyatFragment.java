/*
 * Shows a scrolling feed of "Taziyat" posts, filled from the server when AppConfig.netStat is true
 * and from the local SQLite table otherwise, and keeps it current through pull-to-refresh, an
 * instant-load button, a sync broadcast and endless scrolling. FetchData loads the first page,
 * stores each row locally and calls initRecyclerView to rebuild the adapter. The scroll listener
 * that initRecyclerView attaches calls LoadMore for later pages at the current offset. Refreshes
 * ask for rows newer than the top post, put them at the head of the list and advance offset by the
 * number added. The fields loading, runProgressAdded and offset are shared by all these paths and
 * control the progress placeholder and the page requests.
 */
package com.zaltevik.adarshmitr;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.zaltevik.adarshmitr.Adapters.DataAdapter;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.Models.PostModel;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.library.RecyclerBottomDecorator;
import com.zaltevik.adarshmitr.listner.Scroller;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.EachExceptionsHandler;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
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

public class TaziyatFragment extends Fragment {

    /**
     * The list the adapter shows. FetchData and offlineFetchData swap in a new list, and
     * initRecyclerView then builds a fresh adapter over it, so any code that keeps a reference to
     * an older list sees stale rows.
     */
    private List<PostModel> dataList;
    private Button bt_retry,instantLoad;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DataAdapter adapter;
    private SQLiteHandler db;
    private BroadcastReceiver broadcastReceiver;
    /**
     * True while another page may be requested. The scroll listener sets it false just before
     * LoadMore, and the LoadMore responses or ResetLoader set it back to true.
     */
    private boolean loading = true;
    /**
     * offset is the row index the next LoadMore page starts at. It is 5 after the first page,
     * grows by 5 for each page loaded, and grows by each row a refresh adds at the top. For
     * example, 5, then a refresh adding 2 gives 7, then one page gives 12. aUID is parsed from
     * AppConfig.UID.
     */
    private int aPID,aUID,aPos,offset=5,dataID=0;
    /**
     * Holds the last page request so that FetchData can cancel it when it replaces the list.
     */
    private JsonObjectRequest loadMoreRequest;
    private FrameLayout lyt_no_conn,lyt_no_rcrd;
    // bottom sheet
    private RelativeLayout sbEdit,sbUpdate,sbDelete;
    private BottomSheetDialog mBottomSheetDialog;
    private View sheetView;
    private RecyclerView recyclerView;
    private ProgressBar preLoad;
    private Handler handler;
    /**
     * Records whether the last element of dataList is the null progress placeholder added by the
     * scroll listener. ResetLoader removes that element only when this flag is set.
     */
    private boolean runProgressAdded =false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes while the views
        // are created again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View V =inflater.inflate(R.layout.fragment_taziyat, container, false);
        // Every view creation starts with an empty list, a new handler and a new database helper,
        // before any data has loaded.
        dataList = new ArrayList<>();
        handler = new Handler();
        db = new SQLiteHandler(getActivity());
        // Bottom Sheet
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        sheetView = getActivity().getLayoutInflater().inflate(R.layout.fragment_bottom_sheet, null);
        mBottomSheetDialog.setContentView(sheetView);
        sbEdit = sheetView.findViewById(R.id.bottom_sheet_edit);
        sbUpdate = sheetView.findViewById(R.id.bottom_sheet_update);
        sbDelete = sheetView.findViewById(R.id.bottom_sheet_delete);

        // The update row is hidden, so the sheet offers only edit and delete here.
        sbUpdate.setVisibility(View.GONE);

        swipeRefreshLayout = V.findViewById(R.id.swipe_refresh_layout);
        bt_retry = V.findViewById(R.id.bt_retry);
        instantLoad = V.findViewById(R.id.instantLoad);
        recyclerView = V.findViewById(R.id.recycler_view);
        lyt_no_conn = V.findViewById(R.id.lyt_no_conn);
        lyt_no_rcrd = V.findViewById(R.id.lyt_no_rcrd);
        preLoad = V.findViewById(R.id.preLoad);


        // An empty adapter is attached at once so the recycler has one before the first load
        // finishes. initRecyclerView replaces it.
        adapter = new DataAdapter(getActivity(), dataList,mBottomSheetDialog);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        RecyclerBottomDecorator decorator = new RecyclerBottomDecorator();
        decorator.setBottomMargin(50);
        recyclerView.addItemDecoration(decorator);
        // This listener only forwards onScrolled and does nothing with visible items. Paging is
        // done by the listener that initRecyclerView adds.
        recyclerView.setOnScrollListener(new Scroller(2) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onVisibleItem(int position) {
            }
        });

        // Get user data if logged in user
        if(AppConfig.UID!=null)aUID = Integer.parseInt(AppConfig.UID);

        // Set bottom menu listeners
        sbEdit.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Edit shows only a toast containing the stored position.
                Toast.makeText(getActivity(),"Hello"+AppConfig.aPos,Toast.LENGTH_LONG).show();
            }
        });
        sbDelete.setOnClickListener(new View.OnClickListener(){
            public void onClick(final View v){
                // The sheet is closed before the confirmation dialog opens, so the two never show
                // together.
                mBottomSheetDialog.dismiss();

                new AlertDialog.Builder(v.getContext())
                        .setTitle("Delete Post")
                        .setMessage("Are you sure you want to delete this post?")
                        .setPositiveButton(R.string.cnf_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Confirming while offline does nothing. The row stays in the
                                // list.
                                if(AppConfig.netStat){
                                    // Delete Post
                                    Functions.deletePost(AppConfig.aPID,v.getContext());
                                    // Remove from list & notify adapter
                                    dataList.remove(AppConfig.aPos.intValue());
                                    adapter.notifyDataSetChanged();
                                }

                            }

                        })
                        .setNegativeButton(R.string.cnf_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
            }
        });
        // Retry takes the online or offline path according to the current network flag, just as
        // the first load does.
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.netStat) {
                    FetchData();
                } else {
                    offlineFetchData();
                }
            }
        });

        instantLoad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                InstaRefersh();
            }
        });
        // Paging state is reset before the first load so that a new view starts at offset 5.
        loading = true;
        offset=5;
        if (AppConfig.netStat) {
            FetchData();
        } else {
            offlineFetchData();
        }
        // Each AppConfig.SERVER_SYNC broadcast reloads the whole list through the same online or
        // offline choice. The receiver is unregistered in onDestroyView.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppConfig.netStat) {
                    FetchData();
                }else{
                    offlineFetchData();
                }
            }
        };
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(AppConfig.SERVER_SYNC));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With an empty list there is no top post id to ask after, so the refresh ends at
                // once without a request.
                if(dataList!=null){
                    if(dataList.size()>0){

                        swipeRefreshLayout.setRefreshing(true);
                        // Only the id of the current top post is sent. The reply is expected to
                        // hold the rows newer than it.
                        final PostModel dataItem = dataList.get(0);
                        // The request starts 300 ms after the spinner appears.
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonOB= new JSONObject();
                                // The URL has the form PULL_TAZIYAT/<top post id>/-/-/DESC.
                                JsonObjectRequest jsonObjReq = new JsonObjectRequest(AppConfig.PULL_TAZIYAT + "/"+ dataItem.getPostid()+"/-/-/DESC", jsonOB, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // A reply without a "post" array throws a
                                            // JSONException. It is logged below, and the spinner
                                            // is still stopped after the catch.
                                            JSONArray post = response.getJSONArray("post");
                                            Gson gson = new Gson();
                                            if(post.length()>0){
                                                for (int i = 0; i < post.length(); i++) {
                                                    PostModel model =gson.fromJson(post.getJSONObject(i).toString(), PostModel.class);
                                                    // The reply is newest first, as asked (DESC): a
                                                    // response [B, A] over a list [C] gives [B, A, C].
                                                    dataList.add(i,model);
                                                    // Store on local table
                                                    db.storeLocalFromRemote(model);
                                                }
                                                // Rows added at the top move the next page on as far.
                                                offset = offset + post.length();
                                                adapter.notifyDataSetChanged();
                                            }
                                        } catch (JSONException e) {
                                            Log.e(MainActivity.class.getSimpleName(), "JSON Parsing error: " + e.getMessage());
                                        }
                                        // Stops the spinner on both the empty-reply and the
                                        // filled-reply paths.
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // An error whose text contains "Value []" comes from a
                                        // reply that was an empty JSON array instead of an object.
                                        // It is reported as "No Updates", not as a failure.
                                        if(error.toString().contains("Value []")){
                                            // The fragment may be detached by the time the reply
                                            // arrives, so each toast first checks for an activity.
                                            if(getActivity()!=null){
                                                Toast.makeText(getActivity(),"No Updates",Toast.LENGTH_LONG).show();
                                            }
                                        }else{
                                            Log.e(MainActivity.class.getSimpleName(), "Server Error: " +  error.getMessage());
                                            // The toast is chosen as follows. Offline gives
                                            // no_conn2. A null message gives slow_network. An
                                            // error that Functions.ConError accepts gives the
                                            // no-connection text. Any other message is shown as
                                            // is. An empty non-null message shows no toast.
                                            if(AppConfig.netStat){
                                                if(error.getMessage()!=null){
                                                    if(error.getMessage().length()>0){
                                                        if(Functions.ConError(error)){
                                                            if(getActivity()!=null){
                                                                Toast.makeText(getActivity(),"No Connection Made to Server",Toast.LENGTH_LONG).show();
                                                            }
                                                        }else{
                                                            if(getActivity()!=null){
                                                                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }
                                                }else{
                                                    if(getActivity()!=null){
                                                        Toast.makeText(getActivity(),R.string.slow_network,Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }else{
                                                if(getActivity()!=null){
                                                    Toast.makeText(getActivity(),getString(R.string.no_conn2),Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                        // The spinner stops on every error branch.
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                                AppController.getInstance().addToRequestQueue(jsonObjReq);
                            }
                        }, 300);
                    }else{
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        swipeRefreshLayout.setColorSchemeColors(Color.GRAY,Color.parseColor("#FFDDDD"),Color.BLUE,Color.RED);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        return V;
    }

    /**
     * Works like pull-to-refresh but is started by a button. dataID keeps its previous value when
     * the list is empty, which is 0 on first use, so a request is always sent.
     */
    public void InstaRefersh() {
        if(dataList!=null){
            if(dataList.size()>0){
                PostModel dataItem = dataList.get(0);
                Log.i("PostID",String.valueOf(dataItem.getPostid()));
                dataID=dataItem.getPostid();
            }
        }
        // Clears the no-connection and no-records layouts and hides the first-load progress, so
        // only the refresh spinner shows.
        swipeRefreshLayout.setRefreshing(true);
        lyt_no_conn.setVisibility(View.GONE);
        lyt_no_rcrd.setVisibility(View.GONE);
        preLoad.setVisibility(View.INVISIBLE);
        // The request starts 1500 ms after the spinner appears.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonOB= new JSONObject();
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(AppConfig.PULL_TAZIYAT + "/"+ dataID+"/-/-/DESC", jsonOB, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray post = response.getJSONArray("post");
                            Gson gson = new Gson();
                            if(post.length()>0){
                                for (int i = 0; i < post.length(); i++) {
                                    PostModel model =gson.fromJson(post.getJSONObject(i).toString(), PostModel.class);
                                    // Inserting at index i keeps the reply's newest-first order at
                                    // the top of the list.
                                    dataList.add(i,model);
                                    // Store on local table
                                    db.storeLocalFromRemote(model);
                                }
                                // The rows inserted at the top push every later row down, so the
                                // next page must start that many rows further on.
                                offset = offset + post.length();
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
                        // An empty-array reply surfaces here as "Value []" and is reported as "No
                        // Updates".
                        if(error.toString().contains("Value []")){
                            if(getActivity()!=null){
                                Toast.makeText(getActivity(),"No Updates",Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Log.e(MainActivity.class.getSimpleName(), "Server Error: " +  error.getMessage());
                            // The same toast choice as pull-to-refresh: no_conn2 offline,
                            // slow_network for a null message, the no-connection text when
                            // Functions.ConError accepts the error, otherwise the raw message.
                            if(AppConfig.netStat){
                                if(error.getMessage()!=null){
                                    if(error.getMessage().length()>0){
                                        if(Functions.ConError(error)){
                                            if(getActivity()!=null){
                                                Toast.makeText(getActivity(),"No Connection Made to Server",Toast.LENGTH_LONG).show();
                                            }

                                        }else{
                                            if(getActivity()!=null){
                                                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }else{
                                    if(getActivity()!=null){
                                        Toast.makeText(getActivity(),R.string.slow_network,Toast.LENGTH_LONG).show();
                                    }
                                }
                            }else{
                                if(getActivity()!=null){
                                    Toast.makeText(getActivity(),R.string.no_conn2,Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                AppController.getInstance().addToRequestQueue(jsonObjReq);
            }
        }, 1500);
    }
    /**
     * Called for the first load, for retry and for sync broadcasts while online. The reply
     * replaces the whole list rather than merging with it.
     */
    public void FetchData(){
        // db.SyncServer runs before the list request is built.
        db.SyncServer();
        lyt_no_conn.setVisibility(View.GONE);
        lyt_no_rcrd.setVisibility(View.GONE);
        preLoad.setVisibility(View.VISIBLE);
        HashMap<String, String> postData = new HashMap<>();
        // The request posts a single form field, "mac" with the value "Data".
        postData.put("mac", "Data");
        PostResponseAsyncTask task = new PostResponseAsyncTask(getActivity(), postData, false, new AsyncResponse() {

            @Override
            public void processFinish(String s) {
                // An empty reply string changes nothing, so the first-load progress stays visible.
                if(s.length()>0){
                    // A bare "[]" reply means "no records".
                    if(!s.trim().equals("[]")){
                        try {
                            preLoad.setVisibility(View.INVISIBLE);
                            // Parsing throws if the reply is not a JSON object or has no "post"
                            // array. The catch then only prints the trace, so the list and the
                            // adapter stay as they were.
                            JSONObject jsonObj = new JSONObject(s);
                            JSONArray post = jsonObj.getJSONArray("post");
                            Gson gson = new Gson();
                            // A new list is built instead of clearing the old one.
                            // initRecyclerView then wraps it in a new adapter.
                            dataList = new ArrayList<>();
                            for (int i = 0; i < post.length(); i++) {
                                PostModel model =gson.fromJson(post.getJSONObject(i).toString(), PostModel.class);
                                dataList.add(model);
                                // Store on local table
                                db.storeLocalFromRemote(model);
                            }
                            // New Post
                            if(getActivity()!=null){
                                // Reports the server's "totalNew" count with the type "taziyat". A
                                // missing "totalNew" throws before the paging reset and the
                                // adapter rebuild below, so neither runs.
                                getActivity().sendBroadcast(new Intent(AppConfig.NEW_TAG).putExtra("type","taziyat").putExtra("count",jsonObj.getString("totalNew")));
                            }
                            // A new first page starts the paging over; a page still on its way
                            // belongs to the old list.
                            if(loadMoreRequest!=null){
                                loadMoreRequest.cancel();
                            }
                            // After the first page of 5 rows, the next LoadMore starts at row 5.
                            offset = 5;
                            loading = true;
                            runProgressAdded = false;
                            initRecyclerView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        preLoad.setVisibility(View.INVISIBLE);
                        lyt_no_rcrd.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The URL has the form GET_TAZIYAT/0/<UID>/DESC/<value from
        // db.returnLastRow("posts_ext","Taziyat")>.
        task.execute(AppConfig.GET_TAZIYAT + "/0/"+AppConfig.UID+"/DESC/"+db.returnLastRow("posts_ext","Taziyat"));
        // Each kind of request failure hides the first-load progress. An IOException also shows
        // the no-connection layout with its retry button, while the other failures only show a
        // short toast.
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

    /**
     * Offline path: the list comes only from the local "Taziyat" rows. An empty result shows the
     * no-records layout over the (empty) list.
     */
    public void offlineFetchData(){
        lyt_no_conn.setVisibility(View.GONE);
        lyt_no_rcrd.setVisibility(View.GONE);
        preLoad.setVisibility(View.VISIBLE);
        dataList = new ArrayList<>();
        // The list from getAll replaces the one allocated just before it. Offline loading leaves
        // offset and the paging flags unchanged.
        dataList = db.getAll("Taziyat");
        if(dataList.size()>0){
            preLoad.setVisibility(View.GONE);
            lyt_no_conn.setVisibility(View.GONE);
            initRecyclerView();
        }else{
            // The recycler is rebuilt even when there are no rows, so stale rows do not stay under
            // the no-records layout.
            lyt_no_rcrd.setVisibility(View.VISIBLE);
            initRecyclerView();
        }
    }
    /**
     * Builds a new adapter and layout manager over the current dataList. Every call also adds a
     * scroll listener that is tied to the new layout manager.
     */
    private void initRecyclerView(){
        adapter = new DataAdapter(getActivity(), dataList,mBottomSheetDialog);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can ask for a page, and only while online and while
                // loading is true.
                if (dy > 0) {
                    if(AppConfig.netStat){
                        if (loading) {
                            // Fires when the last item is on screen. For example, 10 items with 4
                            // child views and the first visible at 6 gives 4 + 6 = 10 >= 10, so a
                            // page is requested.
                            if ((mLayoutManager.getChildCount() + mLayoutManager.findFirstVisibleItemPosition()) >= mLayoutManager.getItemCount()) {

                                if(!runProgressAdded){
                                    // Add progress placeholder item
                                    dataList.add(null);
                                    adapter.notifyItemInserted(dataList.size() - 1);
                                    runProgressAdded=true;
                                }
                                // Setting loading false before the request stops further scroll
                                // events from starting another LoadMore until a response resets
                                // it.
                                loading = false;
                                // On Load with Offset
                                LoadMore();
                            }
                        }
                    }

                }
            }
        });
    }

    public void LoadMore(){
        // The URL has the form GET_TAZIYAT/<offset>/<UID>/DESC. With offset 5 it asks from row 5,
        // and after success it asks from row 10.
        String UrlOffSet=AppConfig.GET_TAZIYAT + "/"+ offset+"/"+AppConfig.UID+"/DESC";
        JSONObject jsonOB= new JSONObject();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(UrlOffSet, jsonOB, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray post = response.getJSONArray("post");
                    Gson gson = new Gson();
                    if(post.length()>0){
                        // The last element is taken to be the placeholder and is removed before
                        // the new rows are appended. After the removal the size equals the
                        // placeholder's old index, which is the index passed to notifyItemRemoved.
                        dataList.remove(dataList.size() - 1);
                        adapter.notifyItemRemoved(dataList.size());
                        for (int i = 0; i < post.length(); i++) {
                            PostModel model = gson.fromJson(post.getJSONObject(i).toString(), PostModel.class);
                            dataList.add(model);
                            // Store on local table
                            db.storeLocalFromRemote(model);
                        }
                        adapter.notifyDataSetChanged();
                        // UPDATE OFF SET LIMIT
                        offset = offset+5;
                        runProgressAdded =false;
                        loading = true;
                    }else{
                        // An empty "post" array or a parse error removes the placeholder and sets
                        // loading to true again, so a later scroll tries once more.
                        ResetLoader();
                    }
                } catch (JSONException e) {
                    Log.e(MainActivity.class.getSimpleName(), "JSON Parsing error: " + e.getMessage());
                    ResetLoader();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error first sets loading to true so that the next scroll can ask again.
                loading = true;
                if(error.toString().contains("Value []")){
                    // An empty-array reply ends paging quietly. The placeholder is removed without
                    // a toast.
                    runProgressAdded =false;
                    dataList.remove(dataList.size() - 1);
                    adapter.notifyItemRemoved(dataList.size());
                }else{
                    Log.e(MainActivity.class.getSimpleName(), "Server Error: " +  error.getMessage());
                    // Online errors call ResetLoader and then show a toast: the no-connection text
                    // when Functions.ConError accepts the error, the raw message otherwise, or
                    // slow_network for a null message. An empty message resets nothing.
                    if(AppConfig.netStat){
                        if(error.getMessage()!=null){
                            if(error.getMessage().length()>0){
                                if(Functions.ConError(error)){
                                    ResetLoader();
                                    if(getActivity()!=null){
                                        Toast.makeText(getActivity(),"No Connection Made to Server",Toast.LENGTH_LONG).show();
                                    }

                                }else{
                                    ResetLoader();
                                    if(getActivity()!=null){
                                        Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
                                    }

                                }
                            }
                        }else{
                            ResetLoader();
                            if(getActivity()!=null){
                                Toast.makeText(getActivity(),R.string.slow_network,Toast.LENGTH_LONG).show();
                            }

                        }
                    }else{
                        // When offline, the placeholder stays in the list and runProgressAdded
                        // stays true, so the next scroll does not add a second placeholder.
                        if(getActivity()!=null){
                            Toast.makeText(getActivity(),R.string.no_conn2,Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        // Adding request to request queue
        loadMoreRequest = jsonObjReq;
        // The request is stored before it is queued so that FetchData can cancel it if the list is
        // replaced.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Returns null when the image is not a BitmapDrawable or when writing fails. Otherwise it
     * writes a PNG under AdarshMITR/.tmp on external storage, named with the current time in
     * milliseconds, and returns a file Uri.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image to default external storage directory
        Uri bmpUri = null;
        try {
            File file =  new File(Environment.getExternalStorageDirectory()+"/AdarshMITR/"+".tmp", "share_image_" + System.currentTimeMillis() + ".png");
            // Creates the .tmp folder if it is missing. Opening the output stream would fail
            // without the folder.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clear Temp Folder
        Functions.ClearTemp();
        if (requestCode == AppConfig.RESULT_FOR_POST_DETAIL_ACTIVITY) {
            // Both extras arrive as strings. Integer.parseInt throws if either is missing or not a
            // number.
            int getPostID = Integer.parseInt(data.getStringExtra("postID"));
            int getAdapterPos = Integer.parseInt(data.getStringExtra("adapterPosition"));
            // Only a positive post id is passed, with its adapter position, to
            // Functions.getPostUpdates, which receives both the list and the adapter.
            if (getPostID > 0) {
                // Get posts with this id
                Functions.getPostUpdates(dataList, adapter, getAdapterPos, getPostID);
            }
        }
    }
    /**
     * Acts only when a placeholder is present. Without one it changes nothing, and loading keeps
     * its current value.
     */
    private void ResetLoader(){
        if(runProgressAdded){
            dataList.remove(dataList.size() - 1);
            adapter.notifyItemRemoved(dataList.size());
            // A full refresh follows the removal, so the adapter re-reads the whole list.
            adapter.notifyDataSetChanged();
            runProgressAdded = false;
            loading = true;
        }
    }
    @Override
    public void onDestroyView() {
        // Matches the registration made in onCreateView, so each view created leaves no receiver
        // behind.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

}
