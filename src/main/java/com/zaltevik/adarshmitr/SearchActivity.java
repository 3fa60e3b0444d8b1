/*
 * Shows search results for the "term" extra of the launching intent and lets the user run new
 * searches from a persistent search view. A leading "@", "#" or "~" on the text picks the name,
 * community or city identifier, and initSearch posts it with start 0 to AppConfig.GET_SEARCH, then
 * fills a RecyclerView from the "post" array of the JSON reply. Scrolling down to the end of the
 * list appends a null entry, which DataAdapter draws as a spinner, and calls LoadMore, which
 * fetches the page at offset and swaps the spinner for the new posts. The fields offset, loading
 * and runProgressAdded carry this paging state between the scroll listener and the request
 * callbacks, and onSearch resets them. DataAdapter puts a header row at position 0, so list index
 * i shows at adapter position i + 1.
 */
package com.zaltevik.adarshmitr;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.zaltevik.adarshmitr.Models.PostModel;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.listner.HidingScrollListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views, the result list and the paging state. Volley callbacks, the search view
 * listener and the card clicks all read and write these fields.
 */
public class SearchActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    private Animation fab_open;
    private Animation fab_close;
    private Animation cardDown;
    private Animation cardUp;

    //Views
    private ScrollView SC_Scroll;
    private RecyclerView recyclerView;
    private DataAdapter adapter;
    private FrameLayout lyt_no_conn;
    private FrameLayout lyt_no_rcrd;
    private PersistentSearchView mSearchView;
    private View mSearchTintView;
    private View searchResultBack;
    private View vSeparator;
    private ProgressBar preLoad;

    /**
     * Backing list for the adapter. A null element is the spinner row at its end. initSearch
     * replaces both this list and the adapter on each reply with posts, so the two stay paired.
     */
    private List<PostModel> searchResult;

    //Strings
    private String Identifier = null;
    /**
     * Set together with Identifier from the prefix of the search text; it holds the text with the
     * prefix character removed.
     */
    private String SearchValue = null;

    //Extra
    private int offset = 5;
    /**
     * True while a null spinner entry sits at the end of searchResult. The scroll listener adds at
     * most one spinner, and LoadMore checks this before removing it on an empty reply.
     */
    private boolean runProgressAdded = false;
    /**
     * Gate for paging. The scroll listener calls LoadMore only while this is true and clears it
     * first, so one page request runs at a time. Only a LoadMore reply with posts, or a new
     * search, sets it back to true.
     */
    private boolean loading = true;
    private boolean openFab = true;
    private boolean vSep = true;
    private int lastScroll;
    /**
     * Parts of the share message, filled in by the Share click on a card.
     */
    private String title, sub, date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.SearchTitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Animation
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_down);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_up);
        cardDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_card_down);
        cardUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_card_up);


        SC_Scroll =findViewById(R.id.SC_Scroll);
        mSearchView = findViewById(R.id.searchview);
        mSearchTintView = findViewById(R.id.view_search_tint);
        searchResultBack = findViewById(R.id.searchResultBack);
        vSeparator = findViewById(R.id.vSeparator);

        //Recyclerview Initialize
        searchResult = new ArrayList<>();
        recyclerView = findViewById(R.id.searchResult);
        lyt_no_conn = findViewById(R.id.lyt_no_conn);
        lyt_no_rcrd = findViewById(R.id.lyt_no_rcrd);
        preLoad = findViewById(R.id.preLoad);
        // The adapter starts on the empty list, so getItemCount is 0 + 1 and only the header row
        // shows until the first reply arrives.
        adapter = new DataAdapter(getApplicationContext(), searchResult);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        //Toolbar Management
        recyclerView.setOnScrollListener(new HidingScrollListener() {

            @Override
            public void onHide() {
                // Moves the search view up by its height plus 5 pixels, so it leaves the screen
                // with its edge, and the results backing view up by its own height. animate()
                // starts on its own without a start() call.
                mSearchView.animate()
                        .translationY(-(mSearchView.getHeight() + 5))
                        .setInterpolator(new AccelerateInterpolator(2));

                searchResultBack.animate()
                        .translationY(-searchResultBack.getHeight())
                        .setInterpolator(new AccelerateInterpolator(2));

                // The app bar gets a small shadow while the search view is hidden; onShow sets it
                // back to 0.
                ViewCompat.setElevation(appBarLayout, 2);
            }

            @Override
            public void onShow() {
                // Returns both views to their laid-out positions.
                mSearchView.animate().translationY(0)
                        .setInterpolator(new AccelerateInterpolator(2));

                searchResultBack.animate().translationY(0)
                        .setInterpolator(new AccelerateInterpolator(2));

                ViewCompat.setElevation(appBarLayout, 0);
            }
        });

        // Wires the search view before the first query is sent, so a new search can be typed while
        // results load.
        setUpSearchView();

        // The launching intent must carry a String extra "term". Without extras, or without that
        // key, this line throws a NullPointerException.
        String searchText = getIntent().getExtras().getString("term").toString();

        // The prefix picks the field to search. For example "~abc" gives city and "abc", "#abc"
        // gives community and "abc", and plain "abc" gives name and "abc".
        if(searchText.startsWith("@")){
            Identifier = "name";
            SearchValue = searchText.substring(1);
        }
        else if(searchText.startsWith("#")){
            Identifier = "community";
            SearchValue = searchText.substring(1);
        }
        else if(searchText.startsWith("~")){
            Identifier = "city";
            SearchValue = searchText.substring(1);
        }
        else {
            Identifier = "name";
            SearchValue = searchText;
        }

        HashMap<String, String> sendData = new HashMap<>();
        sendData.put("identifier",Identifier);
        // Only this first query is trimmed, so " abc " is sent as "abc". Start "0" asks for the
        // first page, and LoadMore later asks from offset.
        sendData.put("query",SearchValue.trim());
        sendData.put("start","0");
        sendData.put("uid", AppConfig.UID);

        initSearch(sendData);
    }

    /**
     * Posts sendData as form fields to AppConfig.GET_SEARCH. On a reply with posts it rebuilds the
     * list and adapter and adds the scroll listener that drives LoadMore. The same map is handed
     * on to LoadMore, which reuses its identifier, query and uid.
     */
    private void initSearch(final HashMap<String, String> sendData){
        StringRequest postReq = new StringRequest(Request.Method.POST, AppConfig.GET_SEARCH,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // An empty body leaves every view as it was.
                        if(response.length() > 0){
                            // Only a body that is exactly "[]" means no results; a "[]" inside a
                            // post's text does not.
                            if(!response.trim().equals("[]")){

                                try {
                                    // Shows the list and hides the loader and the no-record layout
                                    // before parsing.
                                    recyclerView.setVisibility(View.VISIBLE);
                                    preLoad.setVisibility(View.INVISIBLE);
                                    lyt_no_rcrd.setVisibility(View.INVISIBLE);
                                    // A body that is not an object with a "post" array throws
                                    // here, and the catch below only prints the trace, with the
                                    // list already made visible.
                                    JSONArray jsonArray = new JSONObject(response).getJSONArray("post");
                                    Gson gson = new Gson();
                                    // A fresh list is assigned to the field, so the adapter built
                                    // below and LoadMore work on the same new list.
                                    searchResult = new ArrayList<>();


                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        // Gson maps each post object onto a PostModel by field
                                        // name.
                                        PostModel post = gson.fromJson(jsonArray.getJSONObject(i).toString(), PostModel.class);
                                        searchResult.add(post);
                                        adapter = new DataAdapter(getApplicationContext(), searchResult);
                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(adapter);

                                        // Pages only on downward scrolls (dy > 0), so scrolling
                                        // back up never triggers a request.
                                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                super.onScrolled(recyclerView, dx, dy);

                                                if(dy > 0){

                                                    // The end is reached when the visible rows reach the
                                                    // item count. For example, with a header and 5 posts
                                                    // (6 items), first visible position 2 and 4 children
                                                    // on screen, 2 + 4 >= 6 passes.
                                                    if (loading && (mLayoutManager.getChildCount() + mLayoutManager.findFirstVisibleItemPosition()) >= mLayoutManager.getItemCount()) {

                                                        if(!runProgressAdded){
                                                            // For example, with 5 posts the null goes to list
                                                            // index 5. After the add, size() is 6, which is its
                                                            // adapter position because the header sits at 0.
                                                            searchResult.add(null);
                                                            adapter.notifyItemInserted(searchResult.size());
                                                            runProgressAdded = true;
                                                        }

                                                        // Cleared before the request, so further scroll
                                                        // events at the end send nothing until LoadMore's
                                                        // reply sets it again.
                                                        loading = false;
                                                        LoadMore(sendData);
                                                    }
                                                }
                                            }
                                        });
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An exact "[]" reply hides the list and the loader and shows the
                                // no-record layout.
                                recyclerView.setVisibility(View.GONE);
                                preLoad.setVisibility(View.GONE);
                                lyt_no_rcrd.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            // Toast choice: if AppConfig.netStat is false, no_conn2. If the error has no message,
            // slow_network. If Functions.ConError accepts the error, a fixed no-connection text.
            // Otherwise the error message itself. A non-null but empty message shows no toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if(error.getMessage().length() > 0){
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
                // Volley sends this map as the form body, so the query goes out exactly as the
                // caller set it.
                return sendData;
            }

        };

        // Volley delivers both callbacks on the main thread, which is why they change views
        // directly.
        AppController.getInstance().addToRequestQueue(postReq);
    }

    /**
     * Requests the page that starts at offset. offset is put both into the URL, with UID, and into
     * the start field. getParams reads it when the body is built, so successive pages ask for 5,
     * 10, 15 and so on.
     */
    public void LoadMore(final HashMap<String,String> sendData) {
        Log.i("Off",String.valueOf(offset));
        String Url = AppConfig.GET_SEARCH + "/" + offset + "/" + AppConfig.UID;

        JSONObject request = new JSONObject();

        StringRequest jsonReq = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // As in initSearch, an empty body is ignored and an exact "[]" means no more
                // posts.
                if(response.length() > 0){
                    if(!response.trim().equals("[]")) {
                        try {
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("post");
                            Gson gson = new Gson();

                            // With an empty "post" array nothing changes: loading stays false and
                            // no further page is requested in this search.
                            if (jsonArray.length() > 0) {
                                // Expects the last element to be the null spinner the scroll
                                // listener added before calling LoadMore.
                                searchResult.remove(searchResult.size() - 1);
                                // After the removal, size() equals the old index of the spinner in
                                // the list; its adapter position is one higher because of the
                                // header.
                                adapter.notifyItemRemoved(searchResult.size() + 1);

                                // New posts go after the existing ones, so earlier rows keep their
                                // positions.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    PostModel post = gson.fromJson(jsonArray.getJSONObject(i).toString(), PostModel.class);
                                    searchResult.add(post);
                                }

                                // Redraws every row after the append.
                                adapter.notifyDataSetChanged();
                                // The next request starts 5 further on, for example 5 then 10, and
                                // the reopened gate lets the next end-of-list scroll fetch it.
                                offset += 5;
                                runProgressAdded = false;
                                loading = true;
                            }

                        } catch (JSONException e) {
                            Log.e(MainActivity.class.getSimpleName(), "JSON Parsing error: " + e.getMessage());
                        }
                    } else if(runProgressAdded){
                        searchResult.remove(searchResult.size() - 1);
                        adapter.notifyItemRemoved(searchResult.size() + 1);
                        runProgressAdded = false;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // An error whose text contains "Value []" is handled like an empty page: the last
                // entry is removed and no toast is shown.
                if(error.toString().contains("Value []")){
                    searchResult.remove(searchResult.size() - 1);
                    adapter.notifyItemRemoved(searchResult.size() + 1);
                } else {
                    // Any other error is logged and then shown with the same toast rules as
                    // initSearch.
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
        }){
            // Builds a new map on each call. identifier is trimmed, query and uid are copied from
            // the first search, and start is the current offset as a string.
            protected Map<String, String> getParams() {
                HashMap<String, String> param = new HashMap<>();
                param.put("identifier",sendData.get("identifier").trim());
                param.put("query",sendData.get("query"));
                param.put("start",String.valueOf(offset));
                param.put("uid",sendData.get("uid"));
                return param;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonReq);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the persistent search view: a tint layer behind the editor, suggestions, and a
     * listener that runs a new search on submit.
     */
    public void setUpSearchView() {
        mSearchView.setHomeButtonVisibility(View.GONE);

        // A tap on the tint layer outside the editor closes editing.
        mSearchTintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.cancelEditing();
            }
        });
        mSearchView.setSuggestionBuilder(new SampleSuggestionsBuilder(this));
        mSearchView.setSearchListener(new PersistentSearchView.SearchListener() {

            @Override
            public void onSearchEditOpened() {
                mSearchTintView.setVisibility(View.VISIBLE);
                // The tint is made visible before the fade so the 300 ms fade-in to full opacity
                // can be seen.
                mSearchTintView.animate().alpha(1.0f).setDuration(300).setListener(new SimpleAnimationListener()).start();
            }

            @Override
            public void onSearchEditClosed() {
                // The tint fades out over 300 ms and is set to GONE only when the fade ends, so it
                // does not vanish mid-fade.
                mSearchTintView.animate().alpha(0.0f).setDuration(300).setListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mSearchTintView.setVisibility(View.GONE);
                    }
                }).start();
            }

            @Override
            public boolean onSearchEditBackPressed() {
                // Back first closes an open editor. The return value tells the search view whether
                // the press was handled here.
                if (mSearchView.isEditing()) {
                    mSearchView.cancelEditing();
                    return true;
                }
                return false;
            }

            @Override
            public void onSearchExit() {

            }

            @Override
            public void onSearch(String searchText) {
                mSearchView.cancelEditing();

                // As in onCreate, text with no prefix is searched by name. The value is kept as it
                // is, without trimming.
                if(searchText.startsWith("@")){
                    Identifier = "name";
                    SearchValue = searchText.substring(1);
                }
                else if(searchText.startsWith("#")){
                    Identifier = "community";
                    SearchValue = searchText.substring(1);
                }
                else if(searchText.startsWith("~")){
                    Identifier = "city";
                    SearchValue = searchText.substring(1);
                }
                else {
                    Identifier = "name";
                    SearchValue = searchText;
                }

                // Start "0" again, so the reply replaces the whole list through initSearch.
                HashMap<String, String> sendData = new HashMap<>();
                sendData.put("identifier",Identifier);
                sendData.put("query",SearchValue);
                sendData.put("start","0");
                sendData.put("uid", AppConfig.UID);

                // A new search rebuilds the list from start 0, and paging starts over with it.
                offset = 5;
                loading = true;
                runProgressAdded = false;
                initSearch(sendData);
            }

            @Override
            public void onSearchCleared() {

            }

            @Override
            public void onSearchTermChanged(String term) {

            }
        });
    }

    /**
     * Adapter over a list of posts with one header row before them. Position 0 is the header, and
     * position p shows list index p - 1, drawn as a card for a post or as a spinner for a null
     * entry.
     */
    public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<PostModel> searchResult;
        private Context mContext;
        /**
         * View type ids. onCreateViewHolder treats any type other than VIEW_ITEM and TYPE_HEADER
         * as the spinner.
         */
        private final int TYPE_HEADER = 2;
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;

        @Override
        public int getItemViewType(int position) {
            // For example, the list [post, post, null] gives position 0 as the header, positions 1
            // and 2 as cards, and position 3 as the spinner.
            return (isPositionHeader(position)) ? TYPE_HEADER : searchResult.get(position - 1) != null ? VIEW_ITEM : VIEW_PROG;
        }


        /**
         * Holder for one post card. It is its own click listener for the card, the user name, the
         * three buttons and the picture, and onClick tells them apart by view id.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private CardView cvCardView;
            private TextView tv_username, tv_timeago, tv_state, tv_city, tv_date, tv_title, tv_message, tvLikeCount, tvCommentCount, tvLikeCountHolder, tvCommentCountHolder, tvNew;
            private ImageView imageView, imageViewPlaceHolder, ivUPic, ivCaret;
            private ProgressBar progressBar;
            private ToggleButton Like;
            private Button Comment, Share;
            private View vSeparator;

            public MyViewHolder(View itemView) {
                super(itemView);

                cvCardView = itemView.findViewById(R.id.card_view);
                tvNew = itemView.findViewById(R.id.tvNew);
                tv_username = itemView.findViewById(R.id.tv_username);
                tv_timeago = itemView.findViewById(R.id.tv_timeago);
                tv_state = itemView.findViewById(R.id.tv_state);
                tv_city = itemView.findViewById(R.id.tv_city);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_message = itemView.findViewById(R.id.tv_message);
                tvLikeCount = itemView.findViewById(R.id.tvLikeCounts);
                tvLikeCount = itemView.findViewById(R.id.tvLikeCounts);
                tvCommentCount = itemView.findViewById(R.id.tvCommentCounts);
                tvLikeCountHolder = itemView.findViewById(R.id.tvLikeCountsHolder);
                tvCommentCountHolder = itemView.findViewById(R.id.tvCommentCountsHolder);
                imageView = itemView.findViewById(R.id.imageView);
                imageViewPlaceHolder = itemView.findViewById(R.id.imageViewPlaceHolder);
                ivUPic = itemView.findViewById(R.id.ivUPic);
                ivCaret = itemView.findViewById(R.id.ivCaret);
                progressBar = itemView.findViewById(R.id.progressBar);
                Like = itemView.findViewById(R.id.button);
                Comment = itemView.findViewById(R.id.button2);
                Share = itemView.findViewById(R.id.button3);
                vSeparator = itemView.findViewById(R.id.vSeparator);

                // Each of these views routes its clicks to onClick below.
                cvCardView.setOnClickListener(this);
                tv_username.setOnClickListener(this);
                Like.setOnClickListener(this);
                Comment.setOnClickListener(this);
                Share.setOnClickListener(this);
                imageView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // Clicks on a holder that is being removed or re-laid out are ignored.
                if(getAdapterPosition() != RecyclerView.NO_POSITION){
                    // The adapter position minus 1 for the header gives the list index of this
                    // card's post.
                    final PostModel data = searchResult.get(getAdapterPosition() - 1);

                    // Like: sends the like state to the server, then refreshes this post's row.
                    if(v.getId() == Like.getId()) {
                        // A ToggleButton flips its checked state before click listeners run, so
                        // isLiked holds the state from before this click.
                        boolean isLiked = !Like.isChecked();

                        HashMap<String, String> sendData = new HashMap<>();
                        sendData.put("uid", AppConfig.UID);
                        sendData.put("pid", String.valueOf(data.getPostid()));
                        sendData.put("state", String.valueOf(isLiked));

                        // The row is refreshed only when Functions.setLike reports success.
                        Functions.setLike(sendData, getApplicationContext(), new Functions.VolleyCallback() {

                            @Override
                            public void onSuccess(boolean result) {
                                Log.i("Check 4", String.valueOf(Like.isChecked()));

                                // After 100 ms the position is read again, so the refresh targets
                                // the row where the post sits at that moment.
                                new Handler().postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Functions.getPostUpdates(searchResult, adapter, MyViewHolder.this.getAdapterPosition() - 1, data.getPostid());
                                            }
                                        }, 100);
                            }
                        });
                    }
                    else if(v.getId() == Comment.getId() || v.getId() == cvCardView.getId()){
                        // The header-inclusive adapter position is passed to the detail screen,
                        // which gets the id, owner and type of the post.
                        int adapterPosition = getAdapterPosition();
                        Intent intent = new Intent(mContext, PostDetailActivity.class);
                        intent.putExtra("uid", data.getUid());
                        intent.putExtra("postid", data.getPostid());
                        intent.putExtra("posttype", data.getPosttype());
                        intent.putExtra("adapterPosition", adapterPosition);
                        // Opened for a result with the request code
                        // AppConfig.RESULT_FOR_POST_DETAIL_ACTIVITY.
                        startActivityForResult(intent, AppConfig.RESULT_FOR_POST_DETAIL_ACTIVITY);
                    }
                    else if(v.getId() == Share.getId()){

                        // A Uri for the bitmap currently in the card's picture view; it is
                        // attached only for image shares.
                        Uri uri = Functions.getLocalBitmapUri(imageView);

                        // Create the share intent and start the share activity
                        Intent share = new Intent(Intent.ACTION_SEND);

                        // title, sub and date are activity fields; a type without its own lines
                        // shares none, not those of the post shared before.
                        title = "";
                        sub = "";
                        date = "";
                        // Types are matched by substring, and only these two have their own title,
                        // sub line and date label.
                        if(data.getPosttype().contains("Iyadat")){
                            title = "*" +mContext.getString(R.string.Iyadat_title)+"*";
                            sub = "*" +mContext.getString(R.string.Iyadat_from)+"*";
                            date = "Date";
                        }
                        else if(data.getPosttype().contains("Taziyat")){
                            title = "*" +mContext.getString(R.string.Taziyat_title)+"*";
                            sub = "*" +mContext.getString(R.string.Taziyat_from)+"*";
                            date = "Expired On";
                        }

                        // Message lines: title, the date with its label, the message, the sub
                        // line, the sender, city and state, and a closing line.
                        share.putExtra(Intent.EXTRA_TEXT, title
                                + "\n[ "+date+" : "+data.getDatepost()+" ]"
                                + "\n"+data.getMessage()
                                + "\n"+sub
                                + "\n"+data.getFrom()
                                +"\n[ "+data.getCity()+", "+data.getState()+" ]"+"\n" +
                                "Shared using *Condolence Board App* [http://condolence-board.example]");

                        // Iyadat posts are always shared as plain text, even when they have a
                        // picture.
                        if(data.getPosttype().contains("Iyadat")){
                            share.setType("text/plain");
                        }
                        else {
                            if(!data.getPicture().equals("")){
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.setType("image/*");
                            }else {
                                share.setType("text/plain");
                            }
                        }
                        // The chooser title names the post type, and it is started for a result
                        // with request code 4095.
                        startActivityForResult(Intent.createChooser(share, "Share "+ data.getPosttype()), 4095);
                    }
                    else if(v.getId() == imageView.getId()){
                        // Opens the picture screen with the on-screen bounds and orientation of
                        // the card image, the message as its title, and the picture URL.
                        Intent intent = new Intent(getApplicationContext(), PictureDetailActivity.class);

                        // pass in start bounds, orientation, and title info
                        int[] screenLocation = new int[2];
                        // Fills screenLocation with the x and y of the view on screen, sent as
                        // left and top.
                        imageView.getLocationOnScreen(screenLocation);
                        intent.putExtra("orientation", mContext.getResources().getConfiguration().orientation);
                        intent.putExtra("left", screenLocation[0]);
                        intent.putExtra("top", screenLocation[1]);
                        intent.putExtra("width", imageView.getWidth());
                        intent.putExtra("height", imageView.getHeight());
                        intent.putExtra("title", data.getMessage());
                        intent.putExtra("image", data.getPicture());

                        // Shared element transitions need API 21, so older versions get a plain
                        // start.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            // plain start for older versions
                            startActivity(intent);
                        } else {
                            // or shared element transition for L
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    SearchActivity.this, imageView, imageView.getTransitionName());
                            // The image view and its transition name tie this card's picture to
                            // the picture screen's transition.
                            startActivity(intent, options.toBundle());
                        }
                    }
                    else if(v.getId() == tv_username.getId()){
                        //intent for userprofile
                        Intent intent = new Intent(getApplicationContext(), UserProfile.class);
                        // The user name opens the profile of the post's author.
                        intent.putExtra("profileID",data.getUid());
                        startActivity(intent);
                    }
                }
            }
        }

        /**
         * Keeps the caller's list itself, not a copy, so entries the activity adds show after a
         * notify call.
         */
        public DataAdapter(Context mContext, List<PostModel> searchResult) {
            this.mContext = mContext;
            this.searchResult = searchResult;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates card_layout for posts, recycler_header for the header, and progressbar_item
            // for any other type.
            RecyclerView.ViewHolder holder;

            if (viewType == VIEW_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);
                holder = new MyViewHolder(v);
            } else if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_header, parent, false);
                holder = new RecyclerHeaderViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
                holder = new ProgressViewHolder(v);
            }

            return holder;
        }

        public int getBasicItemCount() {
            // A null list counts as 0, so getItemCount still returns 1 for the header.
            return searchResult == null ? 0 : searchResult.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // The header row has nothing to bind.
            if (!isPositionHeader(position)) {

                if(holder instanceof MyViewHolder){

                    // Subtracts 1 for the header to reach the list index.
                    final PostModel data = searchResult.get(position - 1);

                    final String post_type = data.getPosttype();

                    final MyViewHolder holder1 = (MyViewHolder)holder;

                    holder1.ivCaret.setVisibility(View.GONE);
                    // The name line is HTML: the user name in bold, followed by "posted" and the
                    // post type in small colored text.
                    holder1.tv_username.setText(Html.fromHtml("<b>" + data.getUsername() + " <small><font color=\"#C70A0A\">posted</font> <font color=\"#47a842\">" + data.getPosttype() + "</font></small></b>"));
                    holder1.tv_timeago.setText(data.getTimeago());
                    holder1.tv_state.setText(data.getState());
                    holder1.tv_city.setText(data.getCity());
                    holder1.tv_date.setText(data.getDatepost());

                    // The "new" badge shows when Functions.dateDiff of the post date is 2 or less,
                    // and is hidden again on reuse otherwise.
                    if(Functions.dateDiff(data.getDatepost()) <= 2){
                        holder1.tvNew.setVisibility(View.VISIBLE);
                    } else {
                        holder1.tvNew.setVisibility(View.GONE);
                    }

                    // The title is chosen by substring of the post type. The checks run in order,
                    // so if a type contains more than one of these words, the last match wins.
                    if (post_type.contains("Taziyat")) {
                        holder1.tv_title.setText(Html.fromHtml(getString(R.string.Taziyat_title)));
                    }
                    if (post_type.contains("Iyadat")) {
                        holder1.tv_title.setText(Html.fromHtml(getString(R.string.Iyadat_title)));
                    }
                    if (post_type.contains("Yadein")) {
                        holder1.tv_title.setText(Html.fromHtml(getString(R.string.Yadein_title)));
                    }

                    holder1.tv_message.setText(data.getMessage());
                    // Likes and comments come as strings and are shown as they are. The parseInt
                    // checks below need them to be numeric, or a NumberFormatException is thrown.
                    holder1.tvLikeCount.setText(data.getLikes());
                    holder1.tvCommentCount.setText(data.getComments());

                    holder1.Like.setChecked(Boolean.parseBoolean(data.getIslike()));
                    Picasso.get().load(data.getAvatar()).placeholder(R.drawable.user_avatar).into(holder1.ivUPic);

                    // A count of 0 hides both the number and its label.
                    if(Integer.parseInt(data.getLikes()) > 0){
                        holder1.tvLikeCount.setVisibility(View.VISIBLE);
                        holder1.tvLikeCountHolder.setVisibility(View.VISIBLE);
                    } else {
                        holder1.tvLikeCount.setVisibility(View.GONE);
                        holder1.tvLikeCountHolder.setVisibility(View.GONE);
                    }

                    if(Integer.parseInt(data.getComments()) > 0){
                        holder1.tvCommentCount.setVisibility(View.VISIBLE);
                        holder1.tvCommentCountHolder.setVisibility(View.VISIBLE);
                    } else {
                        holder1.tvCommentCount.setVisibility(View.GONE);
                        holder1.tvCommentCountHolder.setVisibility(View.GONE);
                    }

                    // A post with a picture shows it through Picasso with the avatar drawable as
                    // placeholder. An empty picture URL hides the image view. Both branches hide
                    // the placeholder image and the progress bar.
                    if(!data.getPicture().equals("")){
                        holder1.imageViewPlaceHolder.setVisibility(View.GONE);
                        holder1.progressBar.setVisibility(View.GONE);
                        holder1.imageView.setVisibility(View.VISIBLE);
                        Picasso.get().load(data.getPicture()).placeholder(R.drawable.user_avatar).into(holder1.imageView);
                    }
                    else{
                        holder1.imageView.setVisibility(View.GONE);
                        holder1.imageViewPlaceHolder.setVisibility(View.GONE);
                        holder1.progressBar.setVisibility(View.GONE);
                    }

                } else {
                    // Any non-card holder that reaches here is the spinner, and it spins without a
                    // set end.
                    ProgressViewHolder holder1 = (ProgressViewHolder)holder;
                    holder1.progressBar.setIndeterminate(true);
                }
            }
        }

        @Override
        public int getItemCount() {
            // For example, 5 posts give 6 items, with the header at position 0.
            return getBasicItemCount() + 1; //header
        }

        private boolean isPositionHeader(int position) {
            // Only position 0 is the header, so every other position maps to list index position -
            // 1.
            return position == 0;
        }

        /**
         * The header row has no views to bind; it only takes up the space at the top of the list.
         */
        public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {
            public RecyclerHeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View convertView) {
                super(convertView);

                // The spinner in progressbar_item has the id progressBar1, which is separate from
                // the progressBar of the cards.
                progressBar = convertView.findViewById(R.id.progressBar1);
            }
        }
    }
}
