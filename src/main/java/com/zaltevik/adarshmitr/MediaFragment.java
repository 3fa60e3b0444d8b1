/*
 * Shows a scrolling feed of media posts and their slides. The feed is filled from the server when
 * AppConfig.netStat is set and from the local SQLite store otherwise. onCreateView wires up the
 * list, the buttons, two broadcast receivers and pull-to-refresh, then calls FetchData or
 * offlineFetchData; both replace dataList and slideList and rebuild the adapter through
 * initRecyclerView. Scrolling to the bottom appends a null progress row and calls LoadMore, which
 * pages by offset, while swipe refresh and InstaRefresh insert newer posts at the top and move
 * offset forward by as many. The loading and runProgressAdded flags stop a second page request or
 * a second progress row from being started while one is pending.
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
import com.zaltevik.adarshmitr.Adapters.MediaAdapter;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.Models.MediaModel;
import com.zaltevik.adarshmitr.Models.SlidesModel;
import com.zaltevik.adarshmitr.Service.AdvertAnalytics;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.library.RecyclerBottomDecorator;
import com.zaltevik.adarshmitr.listner.Scroller;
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

public class MediaFragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MediaAdapter adapter;
    /**
     * Rows shown by the adapter. While a page is loading, its last entry may be null, and the
     * adapter draws that as the progress row. FetchData and offlineFetchData replace the whole
     * list object, so the adapter has to be rebuilt afterwards to see the new list.
     */
    private List<MediaModel> dataList;
    /**
     * Slides of every post, in one flat list. slidesHandle appends to whichever list object is
     * current, keeping only slides whose media id matches their post.
     */
    private List<SlidesModel> slideList;
    private SQLiteHandler db;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver mediaSync;
    private Button bt_retry, instantLoad;
    private FrameLayout lyt_no_conn, lyt_no_rcrd;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar preLoad;

    /**
     * Gate for paging: true lets a scroll to the bottom start LoadMore. It is set false when a
     * page request goes out and back to true on success, on any error, or in ResetLoader and
     * FetchData.
     */
    private boolean loading = true;
    /**
     * Whether the trailing null progress row is in dataList. It stops a second one from being
     * added and tells ResetLoader whether there is a row to remove.
     */
    private boolean runProgressAdded = false;
    /**
     * Start index sent to the server for the next page. The first page is asked at 0, so paging
     * begins at 5. LoadMore adds 5 after each non-empty page, and refreshes add the count of rows
     * inserted at the top, e.g. 10 becomes 13 after three new posts.
     */
    private int offset = 5;
    /**
     * Id of the top post, captured by InstaRefresh. It keeps its last value, initially 0, when the
     * list is empty.
     */
    private int dataID = 0;
    /**
     * Most recent page request handed to the queue, held so that FetchData can cancel it.
     */
    private JsonObjectRequest loadMoreRequest;
    public static int viewPosition = 0;

    public MediaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        // The lists must exist before the adapter is built, because the adapter is given these
        // same references.
        dataList = new ArrayList<>();
        slideList = new ArrayList<>();
        db = new SQLiteHandler(getActivity());
        // Passing 0 for both animations turns off the activity transition animation.
        getActivity().overridePendingTransition(0,0);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        bt_retry = view.findViewById(R.id.bt_retry);
        instantLoad = view.findViewById(R.id.instantLoad);
        recyclerView = view.findViewById(R.id.recycler_view);
        lyt_no_conn = view.findViewById(R.id.lyt_no_conn);
        lyt_no_rcrd = view.findViewById(R.id.lyt_no_rcrd);
        preLoad = view.findViewById(R.id.preLoad);

        // The scroll listener reads its child, first-visible and item counts from this manager,
        // and initRecyclerView installs it on the list.
        mLayoutManager = new LinearLayoutManager(getActivity());

        adapter = new MediaAdapter(getActivity(), dataList, slideList, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        RecyclerBottomDecorator decorator = new RecyclerBottomDecorator();
        decorator.setBottomMargin(50);
        recyclerView.addItemDecoration(decorator);

        recyclerView.setOnScrollListener(new Scroller(0) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging only runs online, because the offline path loads every stored row at
                // once.
                if (AppConfig.netStat) {
                    // The bottom is reached when the visible count plus the first visible index
                    // covers the total. For example, 4 rows visible from index 6 out of 10 gives
                    // 10 >= 10.
                    if (loading && (mLayoutManager.getChildCount() + mLayoutManager.findFirstVisibleItemPosition()) >= mLayoutManager.getItemCount()) {
                            if (!runProgressAdded) {
                                // A null entry is the placeholder the adapter shows as a progress
                                // row; the flag ensures it is added once per page.
                                dataList.add(null);
                                adapter.notifyItemInserted(dataList.size() - 1);
                                runProgressAdded = true;
                            }
                            // Cleared before the request so that further scroll events while
                            // waiting do not queue more pages.
                            loading = false;
                            LoadMore();
                    }
                }
            }

            @Override
            public void onVisibleItem(int position) {
                // A position of -1 means there is no visible item, so the list is not indexed.
                if(position != -1) {
                    MediaModel dataModel = dataList.get(position);
                    // The progress row is null and carries no data.
                    if(dataModel != null) {
                        // Rows of layout type 6 send a FeedView advert event with their ad id and
                        // the user id every time Scroller reports them visible.
                        if (dataModel.getLayoutType() == 6) {
                            //Advert View Analytics
                            AdvertAnalytics.Builder advertAnalytics = new AdvertAnalytics.Builder(getActivity());
                            advertAnalytics.setAdvertID(dataModel.getAdID()).setUserID(AppConfig.UID).setEvent("FeedView").setSource("MainFeed").execute();
                        }
                    }
                }
            }
        });
        // Paging state is reset here because the fragment instance can outlive one view and then
        // get a new one.
        loading = true;
        offset = 5;

        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry chooses its source by network state, the same way the first load does.
                if (AppConfig.netStat) {
                    FetchData();
                } else {
                    offlineFetchData();
                }
            }
        });

        instantLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstaRefresh();
            }
        });

        // First fill of the feed when the view is created.
        if (AppConfig.netStat) {
            FetchData();
        } else {
            offlineFetchData();
        }

        // A SERVER_SYNC broadcast reloads the whole list rather than merging into it.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //Reload online or from the local database depending on the network state
                if (AppConfig.netStat) {
                    FetchData();
                } else {
                    offlineFetchData();
                }

            }
        };
        // Registered on the activity; onDestroyView unregisters it, so there is one registration
        // per created view.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(AppConfig.SERVER_SYNC));

        mediaSync = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Applies like and comment changes made on another screen to the row at
                // adapterPos.
                Bundle bExtra = intent.getExtras();
                int adapterPos = intent.getIntExtra("adapterPos", 0);
                // The broadcast is ignored when the extras are missing, when the index is outside
                // the list, or when it points at the null progress row. A missing adapterPos reads
                // as 0.
                if (bExtra == null || dataList == null || adapterPos < 0 || adapterPos >= dataList.size() || dataList.get(adapterPos) == null) {
                    return;
                }

                Object extraData;
                // Reading a Serializable extra can throw if the payload cannot be rebuilt;
                // catching the exception stops a bad broadcast from crashing the fragment.
                try {
                    extraData = bExtra.getSerializable("data");
                } catch (RuntimeException e) {
                    Log.e(MediaFragment.class.getSimpleName(), "Unreadable media sync data: " + e.getMessage());
                    return;
                }
                // instanceof also rejects a null extra.
                if(extraData instanceof MediaModel) {
                    MediaModel trackedData = (MediaModel) extraData;
                    // Only these five fields are copied into the existing row object. The row
                    // keeps its identity and all other fields.
                    dataList.get(adapterPos).setLikes(trackedData.getLikes());
                    dataList.get(adapterPos).setComments(trackedData.getComments());
                    dataList.get(adapterPos).setLcIvUser(trackedData.getLcIvUser());
                    dataList.get(adapterPos).setLcTvUser(trackedData.getLcTvUser());
                    dataList.get(adapterPos).setLcTvComment(trackedData.getLcTvComment());
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // Only a sender holding the app's own signature permission (the app itself) is heard.
        getActivity().registerReceiver(mediaSync, new IntentFilter(AppConfig.MEDIA_SYNC), "com.zaltevik.adarshmitr.permission.MEDIA_SYNC", null);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With an empty list there is no top id to send, so the spinner is simply stopped.
                if (dataList != null) {
                    if (dataList.size() > 0) {
                        swipeRefreshLayout.setRefreshing(true);

                        // The top row's id goes into the PULL_MEDIA path. It is captured as final
                        // because the delayed runnable reads it later.
                        final MediaModel dataItem = dataList.get(0);
                        Log.i("PostID", String.valueOf(dataItem.getId()));
                        // refreshing recycler view
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = new JSONObject();

                                JsonObjectRequest jsonObjReq = new JsonObjectRequest(AppConfig.PULL_MEDIA + "/" + dataItem.getId() + "/-/DESC", jsonObject,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    JSONArray mediaArray = response.getJSONArray("media");
                                                    Gson gson = new Gson();
                                                    if (mediaArray.length() > 0) {
                                                        for (int i = 0; i < mediaArray.length(); i++) {
                                                            JSONObject mediaObject = mediaArray.getJSONObject(i);
                                                            MediaModel mediaModel = gson.fromJson(mediaObject.toString(), MediaModel.class);
                                                            // Inserting at index i keeps the reply's order above
                                                            // the old rows: a reply of [a, b] over [x, y] gives
                                                            // [a, b, x, y].
                                                            dataList.add(i, mediaModel);
                                                            db.storeLocalFromRemote(mediaModel);
                                                            slidesHandle(mediaObject, gson, mediaModel);
                                                        }
                                                        // Rows added at the top move the next page on as far.
                                                        offset = offset + mediaArray.length();
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                } catch (JSONException e) {
                                                    Log.e(MainActivity.class.getSimpleName(), "JSON Parsing error: " + e.getMessage());
                                                }
                                                // The spinner stops after both a success and a parse
                                                // error.
                                                swipeRefreshLayout.setRefreshing(false);
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Error text containing "Value []" is shown as No Updates,
                                        // connection errors by Functions.ConError get a fixed
                                        // message, and other messages are shown as they are. A
                                        // null message shows the slow-network string, and offline
                                        // shows no_conn2. A non-null empty message shows nothing.
                                        if (AppConfig.netStat) {
                                            if (error.getMessage() != null) {
                                                if (error.getMessage().length() > 0) {
                                                    if (error.toString().contains("Value []")) {
                                                        // Responses can arrive after the fragment has been
                                                        // detached, when getActivity returns null.
                                                        if (getActivity() != null) {
                                                            Toast.makeText(getActivity(), "No Updates", Toast.LENGTH_LONG).show();
                                                        }
                                                    } else if (Functions.ConError(error)) {
                                                        if (getActivity() != null) {
                                                            Toast.makeText(getActivity(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (getActivity() != null) {
                                                    Toast.makeText(getActivity(), R.string.slow_network, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } else {
                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });

                                //Adding request to request queue
                                AppController.getInstance().addToRequestQueue(jsonObjReq);

                            }
                        }, 1500);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        swipeRefreshLayout.setColorSchemeColors(Color.GRAY, Color.parseColor("#FFDDDD"), Color.BLUE, Color.RED);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);


        return view;
    }


    /**
     * Refresh started by the instantLoad button. Unlike swipe refresh, it hides the status panels
     * first, starts the spinner itself and runs even on an empty list, using dataID.
     */
    public void InstaRefresh() {
        if(dataList != null) {
            if (dataList.size() > 0) {
                MediaModel dataItem = dataList.get(0);
                Log.i("PostID", String.valueOf(dataItem.getId()));
                // Kept in a field because the delayed runnable reads it after this method has
                // returned.
                dataID = dataItem.getId();
            }
        }
        swipeRefreshLayout.setRefreshing(true);
        lyt_no_conn.setVisibility(View.GONE);
        lyt_no_rcrd.setVisibility(View.GONE);
        preLoad.setVisibility(View.INVISIBLE);
        // refreshing recycler view
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();

                JsonObjectRequest jsonObjReq = new JsonObjectRequest(AppConfig.PULL_MEDIA + "/" + dataID + "/-/DESC", jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONArray mediaArray = response.getJSONArray("media");
                                    Gson gson = new Gson();
                                    if (mediaArray.length() > 0) {
                                        for (int i = 0; i < mediaArray.length(); i++) {
                                            JSONObject mediaObject = mediaArray.getJSONObject(i);
                                            MediaModel mediaModel = gson.fromJson(mediaObject.toString(), MediaModel.class);
                                            dataList.add(i, mediaModel);
                                            db.storeLocalFromRemote(mediaModel);
                                            slidesHandle(mediaObject, gson, mediaModel);
                                        }
                                        // Every inserted row shifts the server index of the next
                                        // page by one.
                                        offset = offset + mediaArray.length();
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
                        if (AppConfig.netStat) {
                            if (error.getMessage() != null) {
                                if (error.getMessage().length() > 0) {
                                    if (error.toString().contains("Value []")) {
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "No Updates", Toast.LENGTH_LONG).show();
                                        }
                                    } else if (Functions.ConError(error)) {
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            } else {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.slow_network, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                            }
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                //Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonObjReq);

            }
        }, 1500);
    }

    /**
     * Loads the first page and replaces the whole feed with it. The same method serves startup,
     * retry and SERVER_SYNC broadcasts.
     */
    public void FetchData() {
        lyt_no_conn.setVisibility(View.GONE);
        lyt_no_rcrd.setVisibility(View.GONE);
        preLoad.setVisibility(View.VISIBLE);


        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("S", "d");

        PostResponseAsyncTask regAction = new PostResponseAsyncTask(getActivity(), hashMap, false, new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                // An empty reply changes nothing, so the preloader stays visible.
                if (s.length() > 0) {
                    // A bare "[]" reply counts as no records and shows the empty panel.
                    if (s.trim().equals("[]")) {
                        preLoad.setVisibility(View.INVISIBLE);
                        lyt_no_rcrd.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            preLoad.setVisibility(View.INVISIBLE);

                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray mediaArray = jsonObject.getJSONArray("media");

                            Gson gson = new Gson();

                            // Fresh lists. The adapter still holds the old ones until
                            // initRecyclerView runs below.
                            dataList = new ArrayList<>();
                            slideList = new ArrayList<>();

                            for (int i = 0; i < mediaArray.length(); i++) {

                                JSONObject mediaObject = mediaArray.getJSONObject(i);
                                MediaModel mediaModel = gson.fromJson(mediaObject.toString(), MediaModel.class);
                                dataList.add(mediaModel);
                                db.storeLocalFromRemote(mediaModel);
                                slidesHandle(mediaObject, gson, mediaModel);

                            }

                            if (getActivity() != null) {
                                // Tells listeners how many posts are new, using the server's
                                // totalNew. If that key is missing, getString throws, and the
                                // paging reset and initRecyclerView are skipped.
                                getActivity().sendBroadcast(new Intent(AppConfig.NEW_TAG).putExtra("type", "media").putExtra("count", jsonObject.getString("totalNew")));
                            }
                            // A new first page starts the paging over; a page still on its way belongs to the old list.
                            if (loadMoreRequest != null) {
                                loadMoreRequest.cancel();
                            }
                            offset = 5;
                            loading = true;
                            // The new list has no null progress row, so the flag must not claim
                            // one.
                            runProgressAdded = false;
                            initRecyclerView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // The first page is asked from index 0 for this user in DESC order, with the value
        // returned by returnLastRow for news_tbl appended to the path.
        regAction.execute(AppConfig.GET_MEDIA + "/0/" + AppConfig.UID + "/DESC/" + db.returnLastRow("news_tbl", ""));
        regAction.setEachExceptionsHandler(new EachExceptionsHandler() {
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
     * Reads the post's slides array and adds only slides whose media id equals the post id. A
     * missing slides key throws JSONException to the caller, ending that caller's loop early.
     */
    private void slidesHandle(JSONObject mediaObject, Gson gson, MediaModel mediaModel) throws JSONException {
        JSONArray slidesArray = mediaObject.getJSONArray("slides");
        // Child Loop
        for (int j = 0; j < slidesArray.length(); j++) {

            JSONObject slideObj = slidesArray.getJSONObject(j);
            SlidesModel slidesModel = gson.fromJson(slideObj.toString(), SlidesModel.class);

            if (mediaModel.getId() == slidesModel.getMedia_id()) {
                slideList.add(slidesModel);
            }
        }
    }

    /**
     * Offline load: every stored post comes from the database in one call, with no paging.
     */
    public void offlineFetchData() {
        lyt_no_conn.setVisibility(View.GONE);
        lyt_no_rcrd.setVisibility(View.GONE);
        preLoad.setVisibility(View.VISIBLE);
        dataList = new ArrayList<MediaModel>();
        // The slide list is emptied, and nothing in this method refills it.
        slideList = new ArrayList<>();

        dataList = db.getAll();
        if (dataList.size() > 0) {

            Log.d("offlineData", dataList.toString());
            preLoad.setVisibility(View.GONE);
            lyt_no_conn.setVisibility(View.GONE);
            // The adapter must be rebuilt because dataList now refers to the list from the
            // database.
            initRecyclerView();
        } else {
            preLoad.setVisibility(View.GONE);
            lyt_no_rcrd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new adapter is made every time because the data lists have been replaced, not changed in
     * place. This also installs mLayoutManager, the manager the scroll listener reads.
     */
    private void initRecyclerView() {
        adapter = new MediaAdapter(getActivity(), dataList, slideList, recyclerView);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }


    //Handling Load More
    public void LoadMore() {

        // The page URL carries offset, e.g. offset 10 asks GET_MEDIA/10/UID/DESC.
        String POST_URL = AppConfig.GET_MEDIA + "/" + offset + "/" + AppConfig.UID + "/DESC";
        JSONObject jsonObject = new JSONObject();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(POST_URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray mediaArray = response.getJSONArray("media");
                            Log.i("postLength", String.valueOf(mediaArray.length()));
                            Gson gson = new Gson();
                            if (mediaArray.length() > 0) {
                                // Takes off the null progress row, which is last, before
                                // appending. After the removal, the list size equals the removed
                                // index.
                                dataList.remove(dataList.size() - 1);
                                adapter.notifyItemRemoved(dataList.size());
                                for (int i = 0; i < mediaArray.length(); i++) {

                                    JSONObject mediaObject = mediaArray.getJSONObject(i);
                                    MediaModel mediaModel = gson.fromJson(mediaObject.toString(), MediaModel.class);
                                    dataList.add(mediaModel);
                                    db.storeLocalFromRemote(mediaModel);
                                    slidesHandle(mediaObject, gson, mediaModel);
                                }

                                // notify data changes to recycler adapter
                                adapter.notifyDataSetChanged();

                                // Offset grows by 5 whatever the row count, so three rows returned
                                // at offset 10 still move the next page to 15.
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
                // Paging is re-enabled on every error so that a later scroll can try again.
                loading = true;
                // Text containing "Value []" counts as the end of the data. The progress row goes
                // away with no toast, and offset is unchanged, so the next bottom scroll asks the
                // same index again.
                if (error.toString().contains("Value []")) {
                    runProgressAdded = false;
                    dataList.remove(dataList.size() - 1);
                    adapter.notifyItemRemoved(dataList.size());

                } else {
                    Log.e(MainActivity.class.getSimpleName(), "Server Error: " + error.getMessage());

                    if (AppConfig.netStat) {
                        if (error.getMessage() != null) {
                            if (error.getMessage().length() > 0) {
                                if (Functions.ConError(error)) {
                                    // ResetLoader removes the progress row only if the flag says
                                    // one is present.
                                    ResetLoader();
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    ResetLoader();
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            ResetLoader();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.slow_network, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Offline, the progress row stays, but onScrolled does not page until
                        // netStat is set again.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        //Adding request to request queue
        loadMoreRequest = jsonObjReq;
        // Volley runs the request off the main thread and delivers the listeners on it.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Removes the trailing progress row, if flagged, and re-enables paging so the next bottom
     * scroll adds a fresh row and retries.
     */
    private void ResetLoader() {
        if (runProgressAdded) {
            dataList.remove(dataList.size() - 1);
            adapter.notifyItemRemoved(dataList.size());
            // A full data-set change follows the removal notice, so every row is redrawn.
            adapter.notifyDataSetChanged();
            runProgressAdded = false;
            loading = true;
        }
    }

    @Override
    public void onDestroyView() {
        // onCreateView registers both receivers, and unregistering them here stops broadcasts from
        // touching views that no longer exist.
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().unregisterReceiver(mediaSync);
        super.onDestroyView();
    }

}
