/*
 * Shows a scrolling list of "Iyadat" posts, filled from the server when AppConfig.netStat is true
 * and from the local SQLiteHandler store when it is not. Each post taken from the server is also
 * saved locally. A first page replaces the list. Pulling down or InstaRefresh inserts newer posts
 * at the top. Scrolling to the end calls LoadMore, which appends older pages from the current
 * offset. A bottom sheet on each row can open a latest-update dialog or delete the post. dataList,
 * adapter, offset, loading and runProgressAdded are shared by all of these paths, so any code that
 * replaces dataList must rebind it through initRecyclerView.
 */
package com.zaltevik.adarshmitr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zaltevik.adarshmitr.Adapters.DataAdapter;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.Models.PostModel;
import com.zaltevik.adarshmitr.Service.QueryBuilder;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IyadatFragment extends Fragment {

    private Handler handler;
    /**
     * Backing list of the adapter. It is replaced, not cleared, by FetchData and offlineFetchData,
     * and while a page is loading it may end with one null entry that stands for the progress row.
     */
    private List<PostModel> dataList;
    private SQLiteHandler db;
    private DataAdapter adapter;
    private ListView listView;
    private RecyclerView recyclerView;
    private Button bt_retry, instantLoad;
    private ProgressBar preLoad;
    private BroadcastReceiver broadcastReceiver;
    private BottomSheetDialog mBottomSheetDialog;
    private View sheetView;
    private RelativeLayout sbEdit, sbUpdate, sbDelete;
    /**
     * aUID is parsed from AppConfig.UID in onCreateView. aPID and aPos are only declared here,
     * because the bottom-sheet actions read AppConfig.aPID and AppConfig.aPos instead.
     */
    private int aPID, aPos, aUID;

    private FrameLayout lyt_no_conn, lyt_no_rcrd;
    private SwipeRefreshLayout swipeRefreshLayout, swipeView;
    private FrameLayout mainView;
    /**
     * True when scrolling to the end may start LoadMore. It is set false as a request starts and
     * true again after the page arrives, after the error listener runs, or after ResetLoader, so
     * one scroll gesture cannot send duplicate page requests.
     */
    private boolean loading = true;
    /**
     * Start index of the next older page. The first page is fetched from offset 0, so the next one
     * starts at 5. It grows by 5 after each appended page and by the number of rows a refresh
     * inserts at the top. For example, 5 becomes 10 after one LoadMore and 13 after a refresh that
     * adds 3 posts.
     */
    private int offset = 5;
    private int dataID = 0;
    /**
     * Most recent LoadMore request, kept so FetchData can cancel it when a new first page replaces
     * the list it would append to.
     */
    private JsonObjectRequest loadMoreRequest;
    /**
     * Whether dataList currently ends with the null progress row. It guards the row against being
     * added twice and tells ResetLoader whether there is a row to remove.
     */
    private boolean runProgressAdded = false;


    /**
     * Text chosen in the spinner or typed in the latest-update dialog. It is a field, so it keeps
     * its value between dialogs until the spinner selection or the typed text changes it.
     */
    private String mLatestUpdate = "";


    public IyadatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the views, wires the bottom sheet, the swipe refresh and the retry and instant-load
     * buttons, then loads the first data. The SERVER_SYNC receiver registered here is paired with
     * the unregister in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_iyadat, container, false);
        // The list and adapter made here only bind an empty list until FetchData or
        // offlineFetchData replaces both through initRecyclerView.
        dataList = new ArrayList<PostModel>();
        handler = new Handler();
        db = new SQLiteHandler(getActivity());
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        bt_retry = view.findViewById(R.id.bt_retry);
        instantLoad = view.findViewById(R.id.instantLoad);

        recyclerView = view.findViewById(R.id.recycler_view);
        lyt_no_conn = view.findViewById(R.id.lyt_no_conn);
        lyt_no_rcrd = view.findViewById(R.id.lyt_no_rcrd);

        preLoad = view.findViewById(R.id.preLoad);


        /**
         * Initialize BottomSheet Layout
         */
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        // One bottom-sheet view is inflated per fragment view and handed to every adapter, so its
        // three action rows share the click listeners set below.
        sheetView = getActivity().getLayoutInflater().inflate(R.layout.fragment_bottom_sheet, null);
        mBottomSheetDialog.setContentView(sheetView);

        sbEdit = sheetView.findViewById(R.id.bottom_sheet_edit);
        sbUpdate = sheetView.findViewById(R.id.bottom_sheet_update);
        sbDelete = sheetView.findViewById(R.id.bottom_sheet_delete);

        // The adapter receives the bottom-sheet dialog so that a row can open it. The actions then
        // act on AppConfig.aPID and AppConfig.aPos rather than on a parameter.
        adapter = new DataAdapter(getActivity(), dataList, mBottomSheetDialog);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Adds 50 of extra margin at the bottom of the list, through RecyclerBottomDecorator.
        RecyclerBottomDecorator dec = new RecyclerBottomDecorator();
        dec.setBottomMargin(50);
        recyclerView.addItemDecoration(dec);

        // This listener only reports scrolling (Scroller tells MainActivity to move its buttons);
        // the paging listener is added in initRecyclerView.
        recyclerView.setOnScrollListener(new Scroller(1) {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onVisibleItem(int totalItemCount) {
            }



        });

        // Integer.parseInt throws NumberFormatException if UID is not numeric. When UID is null,
        // aUID keeps its default of 0.
        if (AppConfig.UID != null) {
            aUID = Integer.parseInt(AppConfig.UID);
        }
        /**
         * Edit post: shows the current position
         */
        sbEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from AppConfig.aPos at click time, so it reflects the row
                // that last opened the sheet.
                Toast.makeText(getActivity(), "Hello" + AppConfig.aPos, Toast.LENGTH_LONG).show();
            }
        });

        // Closes the sheet and builds a new latest-update dialog on every click, so the views and
        // listeners below are bound to that one dialog.
        sbUpdate.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            mBottomSheetDialog.dismiss();

                                            final Dialog mUpdate = new Dialog(getActivity());
                                            mUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            mUpdate.setContentView(R.layout.latest_update_dialog);

                                            TextView tvMessage = mUpdate.findViewById(R.id.tvMessage);
                                            final Spinner spUpdate = mUpdate.findViewById(R.id.spUpdate);
                                            final LinearLayout llSpinner = mUpdate.findViewById(R.id.llSpinner);
                                            final LinearLayout llEditText = mUpdate.findViewById(R.id.llEditText);
                                            final EditText etLatestUpdate = mUpdate.findViewById(R.id.etLatestUpdate);
                                            ImageButton ibLatestUpdate = mUpdate.findViewById(R.id.ibLatestUpdate);
                                            Button btnUpdate = mUpdate.findViewById(R.id.btnUpdate);

                                            // The spinner lists AppConfig.latestUpdate. Entry 0
                                            // works as a hint: it is drawn gray in the drop-down
                                            // and reported as disabled, so it cannot be picked
                                            // from the list, although setSelection(0) can still
                                            // select it in code.
                                            spUpdate.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, AppConfig.latestUpdate) {
                                                @Override
                                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                                    View view = super.getDropDownView(position, convertView, parent);
                                                    TextView tv = (TextView) view;

                                                    if (position == 0) {
                                                        tv.setTextColor(Color.GRAY);
                                                    } else {
                                                        tv.setTextColor(Color.BLACK);
                                                    }
                                                    return view;
                                                }

                                                @Override
                                                public boolean isEnabled(int position) {
                                                    // Returning false for position 0 keeps the hint
                                                    // entry from being chosen by the user.
                                                    return position != 0;
                                                }
                                            });

                                            // The image button switches back from free-text entry
                                            // to the spinner and resets the spinner to the hint
                                            // entry.
                                            ibLatestUpdate.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    llEditText.setVisibility(View.GONE);
                                                    llSpinner.setVisibility(View.VISIBLE);
                                                    spUpdate.setSelection(0);
                                                }
                                            });

                                            spUpdate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                                                    // Choosing "Other" swaps the spinner for the text
                                                    // box and clears mLatestUpdate, so the typed text is
                                                    // used when the button is pressed. Any other entry
                                                    // becomes the update text directly.
                                                    if (spUpdate.getSelectedItem().toString().equals("Other")) {
                                                        llEditText.setVisibility(View.VISIBLE);
                                                        llSpinner.setVisibility(View.GONE);
                                                        mLatestUpdate = "";
                                                    } else {
                                                        llEditText.setVisibility(View.GONE);
                                                        llSpinner.setVisibility(View.VISIBLE);
                                                        mLatestUpdate = spUpdate.getSelectedItem().toString();
                                                    }
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                }
                                            });

                                            // Collects the device, key, user and post id from
                                            // AppConfig together with the update text, then posts
                                            // them through postLatestUpdate.
                                            btnUpdate.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    QueryBuilder data = new QueryBuilder();
                                                    data.put("deviceID", AppConfig.appID);
                                                    data.put("gcmKey", AppConfig.GCM_ID);
                                                    data.put("uid", AppConfig.UID);
                                                    // Typed text is used only when no spinner value is
                                                    // held. Surrounding spaces are trimmed, so a text
                                                    // box holding only spaces leaves mLatestUpdate
                                                    // empty.
                                                    if (mLatestUpdate.equals("") && !etLatestUpdate.getText().toString().trim().equals("")) {
                                                        mLatestUpdate = etLatestUpdate.getText().toString().trim();
                                                    }
                                                    data.put("latestUpdate", mLatestUpdate);
                                                    data.put("postID", String.valueOf(AppConfig.aPID));
                                                    // When netStat is false nothing is sent and no
                                                    // message is shown, and the dialog stays open.
                                                    if (AppConfig.netStat) {
                                                        // Sends only when the spinner is not on "Select
                                                        // Update" and some update text is present. Otherwise
                                                        // the select_latest_update toast is shown and the
                                                        // dialog stays open.
                                                        if (!spUpdate.getSelectedItem().toString().equals("Select Update") && !mLatestUpdate.equals("")) {
                                                            postLatestUpdate(mUpdate, data.build());
                                                        } else {
                                                            Toast.makeText(getActivity(), getString(R.string.select_latest_update), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }
                                            });


                                            // When a tag has been set on the update row, its text
                                            // is shown as the dialog message.
                                            if(sbUpdate.getTag()!=null){
                                                tvMessage.setText(sbUpdate.getTag().toString());
                                            }

                                            mUpdate.show();

                                        }

                                    }

        );

        // Delete asks for confirmation first. The post is removed from the list only after Yes is
        // pressed while netStat is true.
        sbDelete.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            mBottomSheetDialog.dismiss();


                                            new AlertDialog.Builder(v.getContext())
                                                    .setTitle("Delete Post")
                                                    .setMessage("Are you sure you want to delete this post?")


                                                    // Specifying a listener allows you to take an action before dismissing the dialog.
                                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                                    .setPositiveButton(R.string.cnf_yes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Continue with delete operation
                                                            if (AppConfig.netStat) {
                                                                Functions.deletePost(AppConfig.aPID, v.getContext());
                                                                // intValue() makes this call remove(int index) and
                                                                // not remove(Object), which would try to find an
                                                                // Integer inside a list of PostModel.
                                                                dataList.remove(AppConfig.aPos.intValue());
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    })

                                                    // The negative button only dismisses the dialog.
                                                    .setNegativeButton(R.string.cnf_no, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    })
                                                    .show();


                                        }
                                    }


        );
        // Retry repeats the initial load, choosing the server or the local store by netStat at the
        // moment of the click.
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppConfig.netStat) {
                    FetchData();
                } else {
                    offlineFetchData();
                }
            }
        });

        instantLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InstaRefresh();

            }
        });
        // First load when the view is created, chosen by netStat.
        if (AppConfig.netStat) {
            FetchData();
        } else {
            offlineFetchData();
        }

        // Each SERVER_SYNC broadcast reloads the list from scratch, from the server or from the
        // local store, by the same netStat rule.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppConfig.netStat) {
                    FetchData();
                } else {
                    offlineFetchData();
                }

            }
        };

        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(AppConfig.SERVER_SYNC));
        // Pull-to-refresh asks only for posts newer than the first row, whose post id is sent in
        // the URL. With an empty list, the spinner is stopped at once and no request is made.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (null != dataList) {

                    if (dataList.size() > 0) {

                        swipeRefreshLayout.setRefreshing(true);

                        // The first row is the newest shown post, because lists are loaded in DESC
                        // order and refreshed rows are inserted at index 0 onward.
                        final PostModel dataItem = dataList.get(0);

                        Log.i("PostID", String.valueOf(dataItem.getPostid()));
                        // The request is sent 300 ms after the pull, from the swipe layout's own
                        // message queue.
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                JSONObject params = new JSONObject();

                                // URL form is PULL_IYADAT/<postid>/-/-/DESC. For example, with
                                // first post id 120 the request is PULL_IYADAT/120/-/-/DESC.
                                JsonObjectRequest jsObjRequest = new JsonObjectRequest(AppConfig.PULL_IYADAT+"/"+dataItem.getPostid()+"/-/-/DESC", params,
                                        new Response.Listener<JSONObject>() {

                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    JSONArray feedArray = response.getJSONArray("post");
                                                    Gson gson = new Gson();

                                                    // An empty "post" array changes neither the list nor
                                                    // offset.
                                                    if (feedArray.length() > 0) {

                                                        for (int i = 0; i < feedArray.length(); i++) {

                                                            PostModel posts = gson.fromJson(feedArray.getJSONObject(i).toString(), PostModel.class);
                                                            // The reply is newest first, as asked (DESC), and
                                                            // keeps that order above the rows already shown.
                                                            dataList.add(i, posts);
                                                            db.storeLocalFromRemote(posts);
                                                        }
                                                        // Rows added at the top move the next page on as far.
                                                        offset = offset + feedArray.length();

                                                        adapter.notifyDataSetChanged();
                                                    }

                                                } catch (JSONException e) {
                                                    Log.e(MainActivity.class.getSimpleName(), "JSON Parsing error: " + e.getMessage());
                                                }

                                                // The refresh spinner is stopped after the rows are
                                                // handled and also after a JSON parse error, because
                                                // this line sits outside the try.
                                                swipeRefreshLayout.setRefreshing(false);
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // An error whose text contains "Value []" is treated as
                                        // "no newer posts" and not as a failure.
                                        if (error.toString().contains("Value []")) {

                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), "No Updates", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Log.e(MainActivity.class.getSimpleName(), "Server Error: " + error.getMessage());
                                            // With a connection, a message that is non-empty and
                                            // judged a connection error gives the "No Connection"
                                            // toast, and any other non-empty message is shown as
                                            // is. A null message gives slow_network, and an empty
                                            // one shows nothing. Without a connection, no_conn2 is
                                            // shown.
                                            if (AppConfig.netStat) {
                                                if (error.getMessage() != null) {
                                                    if (error.getMessage().length() > 0) {
                                                        if (Functions.ConError(error)) {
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
                                        }

                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                                AppController.getInstance().addToRequestQueue(jsObjRequest);
                            }
                        }, 300);
                    } else {
                        // When dataList is null, this listener does not stop the refresh spinner.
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
     * Same fetch as the pull-to-refresh, started by the instant-load button: newer posts than the
     * first row are inserted at the top. This one also hides the status layouts and waits 1500 ms
     * instead of 300.
     */
    public void InstaRefresh() {

        if (null != dataList) {

            if (dataList.size() > 0) {
                final PostModel dataItem = dataList.get(0);

                Log.i("PostID", String.valueOf(dataItem.getPostid()));
                // dataID keeps its last value when the list is empty, so a first call on an empty
                // list sends 0 as the post id.
                dataID = dataItem.getPostid();
            }
        }

        // The spinner is shown by code here, because no pull gesture started it.
        swipeRefreshLayout.setRefreshing(true);

        lyt_no_conn.setVisibility(View.GONE);
        lyt_no_rcrd.setVisibility(View.GONE);
        preLoad.setVisibility(View.INVISIBLE);

        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                JSONObject params = new JSONObject();

                // Same URL form as the pull refresh, built from dataID instead of the first row
                // read at pull time.
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(AppConfig.PULL_IYADAT+"/"+dataID+"/-/-/DESC", params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONArray feedArray = response.getJSONArray("post");
                                    Gson gson = new Gson();

                                    if (feedArray.length() > 0) {

                                        for (int i = 0; i < feedArray.length(); i++) {

                                            PostModel posts = gson.fromJson(feedArray.getJSONObject(i).toString(), PostModel.class);
                                            // Inserting at index i keeps the reply's order above
                                            // the rows already shown, and offset below grows by
                                            // the same count.
                                            dataList.add(i, posts);
                                            db.storeLocalFromRemote(posts);
                                        }
                                        offset = offset + feedArray.length();

                                        adapter.notifyDataSetChanged();
                                    }

                                } catch (JSONException e) {
                                    Log.e(MainActivity.class.getSimpleName(), "JSON Parsing error: " + e.getMessage());
                                }

                                // Runs after the parse succeeds and also after a JSON parse error,
                                // so the spinner never stays on after a reply.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error handling matches the pull refresh: "Value []" means no
                        // updates, and the other cases pick a toast from netStat and the error
                        // message.
                        if (error.toString().contains("Value []")) {

                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "No Updates", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Log.e(MainActivity.class.getSimpleName(), "Server Error: " + error.getMessage());
                            if (AppConfig.netStat) {
                                if (error.getMessage() != null) {
                                    if (error.getMessage().length() > 0) {
                                        if (Functions.ConError(error)) {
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
                        }

                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                AppController.getInstance().addToRequestQueue(jsObjRequest);
            }
        }, 1500);

    }

    /**
     * Loads the first page from the server and replaces dataList with it, then resets paging and
     * rebinds the list. It runs on first load, on retry and on every SERVER_SYNC broadcast while
     * online.
     */
    public void FetchData() {

        // Local changes are handed to db.SyncServer before the list is fetched.
        db.SyncServer();
        lyt_no_conn.setVisibility(View.GONE);
        lyt_no_rcrd.setVisibility(View.GONE);
        preLoad.setVisibility(View.VISIBLE);
        HashMap<String, String> posteddata = new HashMap<String, String>();
        // The POST body holds the one pair mac=Data.
        posteddata.put("mac", "Data");
        PostResponseAsyncTask task = new PostResponseAsyncTask(getActivity(), posteddata, false, new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                // An empty reply string changes nothing, so the progress bar stays visible.
                if (s.length() > 0) {

                    // A bare "[]" reply means "no posts".
                    if (!s.trim().equals("[]")) {
                        try {
                            preLoad.setVisibility(View.INVISIBLE);
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray feedArray = jsonObject.getJSONArray("post");
                            Gson gson = new Gson();
                            // A new list object is built, and initRecyclerView below binds it to a
                            // new adapter. The adapter bound earlier still holds the old list.
                            dataList = new ArrayList<>();
                            for (int i = 0; i < feedArray.length(); i++) {

                                PostModel posts = gson.fromJson(feedArray.getJSONObject(i).toString(), PostModel.class);
                                dataList.add(posts);
                                db.storeLocalFromRemote(posts);
                            }

                            // getActivity() can be null once the fragment has been detached, so
                            // the broadcast of the new-post count is skipped then.
                            if (getActivity() != null) {
                                // If "totalNew" is missing, getString throws JSONException, and
                                // the catch below skips the paging reset and initRecyclerView, so
                                // the freshly parsed rows are not shown.
                                Intent newMessage = new Intent(AppConfig.NEW_TAG).putExtra("type", "iyadat").putExtra("count", jsonObject.getString("totalNew"));
                                getActivity().sendBroadcast(newMessage);
                            }
                            // A new first page starts the paging over; a page still on its way
                            // belongs to the old list.
                            if (loadMoreRequest != null) {
                                loadMoreRequest.cancel();
                            }
                            offset = 5;
                            loading = true;
                            runProgressAdded = false;
                            initRecyclerView();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        preLoad.setVisibility(View.INVISIBLE);
                        lyt_no_rcrd.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        // URL form is GET_IYADAT/0/<UID>/DESC/<last stored Iyadat row from posts_ext>. The 0 is
        // the first-page offset, which is why offset restarts at 5.
        task.execute(new String[]{AppConfig.GET_IYADAT + "/0/" + AppConfig.UID + "/DESC/" + db.returnLastRow("posts_ext", "Iyadat")});

        // Each handler hides the progress bar. Only an IOException also shows the no-connection
        // layout, while the other failures show a short toast if an activity is attached.
        task.setEachExceptionsHandler(new EachExceptionsHandler() {
            @Override
            public void handleMalformedURLException(MalformedURLException e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "URL Error", Toast.LENGTH_SHORT).show();
                }
                preLoad.setVisibility(View.INVISIBLE);
            }

            @Override
            public void handleProtocolException(ProtocolException e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Protocol Error", Toast.LENGTH_SHORT).show();
                }
                preLoad.setVisibility(View.INVISIBLE);
            }

            @Override
            public void handleUnsupportedEncodingException(UnsupportedEncodingException e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Encoding Error", Toast.LENGTH_SHORT).show();
                }
                preLoad.setVisibility(View.INVISIBLE);
            }

            @Override
            public void handleIOException(IOException e) {
                preLoad.setVisibility(View.INVISIBLE);
                lyt_no_conn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Offline load: the list comes from the local "Iyadat" rows, which hold posts stored by the
     * server paths above. It is bound to a new adapter whether or not it has rows.
     */
    public void offlineFetchData() {
        lyt_no_conn.setVisibility(View.GONE);
        lyt_no_rcrd.setVisibility(View.GONE);
        preLoad.setVisibility(View.VISIBLE);

        dataList = new ArrayList<PostModel>();
        // getAll's returned list becomes the adapter's backing list, so later inserts from a
        // refresh go into it.
        dataList = db.getAll("Iyadat");
        // With rows, the progress bar is hidden. With no rows, the no-record layout is shown and
        // the progress bar is left as set above.
        if (dataList.size() > 0) {
            Log.d("offlineData", dataList.toString());
            preLoad.setVisibility(View.GONE);
            lyt_no_conn.setVisibility(View.GONE);
            initRecyclerView();
        } else {
            lyt_no_rcrd.setVisibility(View.VISIBLE);
            // The empty list is bound too, so posts a refresh adds to it are shown.
            initRecyclerView();
        }

    }

    /**
     * Binds the current dataList to a new DataAdapter and adds the scroll listener that pages in
     * older posts. It must run after every replacement of dataList, because adapters keep the list
     * they were given.
     */
    private void initRecyclerView() {

        adapter = new DataAdapter(getActivity(), dataList, mBottomSheetDialog);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // addOnScrollListener adds a listener each time this method runs, alongside the Scroller
        // set with setOnScrollListener in onCreateView.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls (dy > 0) can start paging, and only while online and while
                // loading is true.
                if (dy > 0) {

                    if (AppConfig.netStat) {
                        if (loading) {
                            // The end is reached when the visible count plus the first visible
                            // index covers every item. For example, with 10 items, 4 visible and
                            // the first visible at index 6: 4 + 6 >= 10, so a page is requested.
                            if ((mLayoutManager.getChildCount() + mLayoutManager.findFirstVisibleItemPosition()) >= mLayoutManager.getItemCount()) {

                                // A null item shows the progress row at the end of the list
                                if (!runProgressAdded) {
                                dataList.add(null);
                                adapter.notifyItemInserted(dataList.size() - 1);

                                runProgressAdded = true;
                                }
                                // loading is cleared before the request so further scroll events
                                // do not start another page until this one resolves.
                                loading = false;
                                LoadMore();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Requests the next older page at the current offset and appends it in place of the progress
     * row. The request is kept in loadMoreRequest so a new first page can cancel it.
     */
    public void LoadMore() {

        // URL form is GET_IYADAT/<offset>/<UID>/DESC. For example, the first LoadMore asks for
        // GET_IYADAT/5/<UID>/DESC.
        String url = AppConfig.GET_IYADAT + "/" + offset + "/" + AppConfig.UID + "/DESC";
        JSONObject params = new JSONObject();
        Log.i("of", String.valueOf(offset));
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray feedArray = response.getJSONArray("post");
                            Gson gson = new Gson();
                            // A reply with an empty "post" array leaves the progress row, offset
                            // and loading unchanged.
                            if (feedArray.length() > 0) {
                                // The last entry is taken to be the null progress row. After the
                                // removal, size() equals the removed row's index. For example, 11
                                // rows with the null at 10 leave size 10, which is the index
                                // notified.
                                dataList.remove(dataList.size() - 1);
                                adapter.notifyItemRemoved(dataList.size());

                                for (int i = 0; i < feedArray.length(); i++) {

                                    PostModel posts = gson.fromJson(feedArray.getJSONObject(i).toString(), PostModel.class);
                                    dataList.add(posts);
                                    db.storeLocalFromRemote(posts);
                                }
                                adapter.notifyDataSetChanged();
                                // offset grows by 5 whatever number of rows came back.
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
                // loading is set true first, so that later scrolling can try again after any
                // error.
                loading = true;
                // "Value []" means there are no older posts. The trailing progress row is removed
                // without checking runProgressAdded.
                if (error.toString().contains("Value []")) {
                    // Empty result: no more posts, remove the progress row
                    runProgressAdded = false;
                    dataList.remove(dataList.size() - 1);
                    adapter.notifyItemRemoved(dataList.size());
                } else {
                    Log.e(MainActivity.class.getSimpleName(), "Server Error: " + error.getMessage());
                    // The error cases with a connection call ResetLoader, which removes the
                    // progress row only if one was added. An empty message does neither.
                    if (AppConfig.netStat) {

                        if (error.getMessage() != null) {
                            if (error.getMessage().length() > 0) {
                                if (Functions.ConError(error)) {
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
                        // Without a connection the progress row stays, and only the toast is
                        // shown.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        loadMoreRequest = jsObjRequest;
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Posts postedData as form fields to POST_LATEST_UPDATE. It closes the given dialog only when
     * the server reply reports no error.
     */
    public void postLatestUpdate(final Dialog mDialog, final HashMap<String, String> postedData) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.POST_LATEST_UPDATE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must be a JSON object with a boolean "error" and a string
                    // "message". A missing key throws JSONException and goes to the catch.
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    String message = jObj.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    // The server's message is shown in every case, and the dialog stays open when
                    // error is true so the user can change the update.
                    if (!error) {
                        mDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed shows the exception's message, or slow_network
                    // when that message is null, or no_conn2 when offline.
                    if (AppConfig.netStat) {
                        if (e.getMessage() != null) {
                            if (e.getMessage().length() > 0) {
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.slow_network, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                    }
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("IyadatFragment", "Login Error: " + error.getMessage());
                // Unlike the list paths, a null error message here gives "No Connection Made to
                // Server" instead of slow_network. These toasts do not check whether getActivity()
                // is null.
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (Functions.ConError(error)) {
                                Toast.makeText(getActivity(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
            }
        }) {

            // Volley reads the form body from getParams. The map is built by the caller from
            // QueryBuilder.build().
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the latest update url
                return postedData;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "latestUpdate");
    }


    /**
     * Expects the extras "postID" and "adapterPosition" as numeric strings. Data with no intent is
     * ignored, and parseInt throws if either extra is missing or not a number.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        Log.i("REST", "" + data.getStringExtra("postID"));
        int postID = Integer.parseInt(data.getStringExtra("postID"));
        int adapterPosition = Integer.parseInt(data.getStringExtra("adapterPosition"));
        // Only a positive post id with a non-negative position is passed to
        // Functions.getPostUpdates, together with the list and adapter it is to work on.
        if (postID > 0 && adapterPosition >= 0) {
            Functions.getPostUpdates(dataList, adapter, adapterPosition, postID);
        }

    }

    /**
     * Removes the trailing progress row after a failed page and re-enables paging. It does nothing
     * when no row was added, so it can be called on any error.
     */
    private void ResetLoader(){
        if(runProgressAdded){
            // After the removal, size() is the index the removed row had, which is why it is the
            // index notified.
            dataList.remove(dataList.size() - 1);
            adapter.notifyItemRemoved(dataList.size());
            adapter.notifyDataSetChanged();
            runProgressAdded = false;
            loading = true;
        }
    }


    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in onCreateView, so each view's receiver is removed
        // when that view is destroyed.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

}
