/*
 * Runs the app's home screen: a toolbar with a search box, a navigation drawer, a four-page swipe
 * view of feeds with badge counts on its tabs, and two floating buttons for adding posts. onCreate
 * loads the stored user row into the shared AppConfig flags and then builds the views in order,
 * because later steps read those flags and views. Broadcast receivers registered in onCreate and
 * removed in onDestroy update tab badges, the update-download dialog and the floating buttons.
 * Delayed runnables show the media button and run a device check two seconds after start. A static
 * block of methods and fields drives a full-screen comment and like dialog for one media post.
 */
package com.zaltevik.adarshmitr;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.zaltevik.adarshmitr.Adapters.MediaAdapter;
import com.zaltevik.adarshmitr.Adapters.MediaCommentAdapter;
import com.zaltevik.adarshmitr.Adapters.MediaLikesAdapter;
import com.zaltevik.adarshmitr.Animators.CubicBezierInterpolator;
import com.zaltevik.adarshmitr.Animators.Slidr;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.AppUpdater.AppUpdater;
import com.zaltevik.adarshmitr.AppUpdater.enums.Display;
import com.zaltevik.adarshmitr.AppUpdater.enums.UpdateFrom;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.Models.MediaCommentModel;
import com.zaltevik.adarshmitr.Models.MediaLikeModel;
import com.zaltevik.adarshmitr.Models.MediaModel;
import com.zaltevik.adarshmitr.Views.floatingtextbutton.FloatingTextButton;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.library.SessionManager;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.EachExceptionsHandler;
import com.kosalgeek.genasync12.PostResponseAsyncTask;
import com.squareup.picasso.Picasso;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for its own drawer menu clicks, so onNavigationItemSelected below handles
 * every drawer item, and the fragments in the pager report back through onActivityResult and the
 * broadcasts registered in onCreate.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set by the first back press on the first tab and cleared by a runnable 2000 ms later; a
     * second press while it is still true leaves the app (see onBackPressed).
     */
    boolean doubleBackToExitPressedOnce = false;
    Boolean isInternetPresent = false;
    private Toolbar toolbar;
    private PersistentSearchView mSearchView;
    private View mSearchTintView;
    private MenuItem mSearchMenuItem;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MediaFragment mediaFragment;
    private IyadatFragment iyadatFragment;
    private TaziyatFragment taziyatFragment;
    private RifaqatFragment rifaqatFragment;
    private SQLiteHandler db;
    private SessionManager session;
    private HashMap<String, String> user;
    public ImageView iv_SideProfile;
    private TextView tv_user, tv_userEmail;
    private Locale locale;
    private String localeStr;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver updateReceiver;
    private BroadcastReceiver scrollReceiver;
    private BroadcastReceiver newTagReceiver;
    private AppUpdater updateDialog;
    private Dialog updateListernDialog;
    private ProgressBar downProgress;
    private TextView tvdownProgress;
    private FloatingTextButton ftbAddMedia;
    private FabSpeedDial fabDial;
    Animation fab_close, fab_open;
    private Button btnSuggest, btnSubmit, btnExit;
    private EditText etTitle, etMessage;
    /**
     * Each flag records whether a button has been slid below the screen: FTBflag for the media
     * button, FABflag1 and FABflag2 for the speed-dial button as seen from the second and third
     * pages. They let the scroll receiver and page changes start each slide only once per
     * direction.
     */
    private boolean FTBflag = false, FABflag1 = false, FABflag2 = false;
    /**
     * Distance in pixels that translationY uses to push a button off the bottom of the screen; 240
     * moves the button down by 240 px from its laid-out place.
     */
    private int BottomOfset = 240;
    /**
     * Becomes true once the server has accepted this device; after that, a later "another device"
     * answer from deviceCheck no longer logs the user out.
     */
    private boolean isDeviceChecked = false;

    /**
     * Cubic Bezier easing with control points (0, 0) and (0.2, 1): the curve ends flat, so motion
     * slows down as it reaches its target.
     */
    public static Interpolator getLinearOutSlowInInterpolator() {
        return new CubicBezierInterpolator(0, 0, 0.2, 1);
    }

    /**
     * Cubic Bezier easing with control points (0.4, 0) and (0.2, 1): it starts slowly, speeds up,
     * then settles slowly at the end.
     */
    public static Interpolator getFastInSlowOutInterpolator() {
        return new CubicBezierInterpolator(0.4, 0, 0.2, 1);
    }

    /**
     * Builds the whole screen. The order matters: the theme must be set before setContentView, the
     * stored user row must be loaded before the floating button visibility and drawer menu are
     * decided, and the pager must have its adapter before the tab layout reads its four tabs.
     */
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme only affects views inflated after it, so the offline theme has to be chosen
        // before the layout is set.
        if (!AppConfig.netStat)
            setTheme(R.style.AppThemeOffline);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The title is hidden and a custom action bar view is inflated in its place; it is
        // inflated with no parent, which is why the InflateParams lint warning is suppressed on
        // the method.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Every launch subscribes this install to the "mediaNews" messaging topic; repeating the
        // call for an existing subscription adds no second one.
        FirebaseMessaging.getInstance().subscribeToTopic("mediaNews");
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar, null);
        actionBar.setCustomView(v);

        // The check is "greater than LOLLIPOP", so only API 22 and later shorten the shared
        // element enter and re-enter transitions to 100 ms.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) { //Set transition duration
            getWindow().getSharedElementEnterTransition().setDuration(100L);
            getWindow().getSharedElementReenterTransition().setDuration(100L);
        }

        fab_close = AnimationUtils.loadAnimation(this, R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        btnSuggest = findViewById(R.id.btnSuggest);
        mSearchView = findViewById(R.id.searchview);
        mSearchTintView = findViewById(R.id.view_search_tint);
        fabDial = findViewById(R.id.fabDial);
        ftbAddMedia = findViewById(R.id.ftbAddMedia);
        // The updater checks the store listing and shows its result as a dialog; it is started in
        // onResume and stopped in onPause, so each return to this screen starts a new check.
        updateDialog = new AppUpdater(this);
        updateDialog.setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .setDisplay(Display.DIALOG);

        // LoginActivity keeps a static reference to itself; finishing it here removes the login
        // screen from the back stack once the home screen is open.
        if (LoginActivity.la != null) {
            LoginActivity.la.finish();
        }
        user = new HashMap<>();
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The language is read once here; changeLanguage toggles this copy, stores it and restarts
        // the screen so the new value is read again.
        localeStr = session.getLanguage();
        // A user who is not logged in is sent away unless the screen was opened from a
        // notification (the intent carries "gcmID") or AppConfig.usScr is set; those two cases are
        // handled later by the notification block and securityCheck.
        if (!session.isLoggedIn())
            if (!getIntent().hasExtra("gcmID") && !AppConfig.usScr)
                logoutUser();

        // A stored user row is required. Without one, the session is cleared, the app goes back
        // to the splash screen and nothing else is set up (the feeds would read a null uid).
        if (db.getRows() > 0) {
            user = db.getUserDetails();
            // initActions reads the same row and also shows or hides the media button, which is
            // why ftbAddMedia is looked up above before this call.
            initActions();

            // A row stored before the upgrade that added "isKYC" and "isBlock" holds null there,
            // which counts as not set. These flags are only ever set to true, so a value left from
            // an earlier user stays set.
            AppConfig.UID = user.get("uid");
            if ("1".equals(user.get("isKYC")))
                AppConfig.isKYC = true;

            if ("1".equals(user.get("isBlock")))
                AppConfig.isBlock = true;
        } else {
            session.logoutUser();
            startActivity(new Intent(MainActivity.this, SplashScreen.class));
            finish();
            AppConfig.UID = null;
            return;
        }
        // When online, Functions.reAcquire is handed the user id, the app context and the
        // database; the drawer and the server-sync receiver call it again the same way.
        if (AppConfig.netStat)
            Functions.reAcquire(user.get("uid"), getApplicationContext(), db);


        // A deep link opens its detail screen on top of this one, so the home screen is still
        // built underneath and is there when the user comes back.
        handleDeepLink();
        // The media button starts hidden and is revealed 2000 ms later with the fab_open
        // animation, but only if ftbAllowed finds at least one layout flag set by initActions;
        // otherwise it stays gone.
        ftbAddMedia.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ftbAllowed())
                    ftbAddMedia.setVisibility(View.VISIBLE);
                else
                    ftbAddMedia.setVisibility(View.GONE);
                ftbAddMedia.startAnimation(fab_open);
            }
        }, 2000);

        // Blocked users get an information dialog with no action; everyone else gets the dialog of
        // media types they may add.
        ftbAddMedia.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (!AppConfig.isBlock) {
                    mediaActions();
                } else {
                    AlertDialog(
                            getString(R.string.app_name),
                            getString(R.string.block),
                            false);
                }
            }
        });
        setUpSearchView();


        // The drawer header shows the user's name, email and avatar; the avatar view is public so
        // other code can reach it.
        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        tv_user = header.findViewById(R.id.tv_user);
        tv_userEmail = header.findViewById(R.id.tv_userEmail);
        iv_SideProfile = header.findViewById(R.id.iv_SideProfile);

        Menu navMenu = navigationView.getMenu();
        // Verified (KYC) users see the settings entry and not the KYC entry; everyone else sees
        // only the KYC entry. The choice is made once, when the screen is built.
        if (AppConfig.isKYC) {
            navMenu.findItem(R.id.nav_setting).setVisible(true);
            navMenu.findItem(R.id.nav_kyc).setVisible(false);
        } else {
            navMenu.findItem(R.id.nav_setting).setVisible(false);
            navMenu.findItem(R.id.nav_kyc).setVisible(true);
        }


        // Each time the drawer opens while online, the user row is read again into the shared user
        // field, data is reacquired and the avatar reloaded, so later reads of user elsewhere see
        // the refreshed row.
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle =
                new ActionBarDrawerToggle(
                        this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close) {

                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);

                        if (AppConfig.netStat) {
                            user = db.getUserDetails();
                            Functions.reAcquire(user.get("uid"), getApplicationContext(), db);
                            Picasso.get().load(user.get("avatar")).placeholder(R.drawable.user_avatar).into(iv_SideProfile);
                        }
                    }

                    public void onDrawerClosed(View view) {
                        super.onDrawerClosed(view);

                    }
                };

        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        tv_user.setText(user.get("name"));
        tv_userEmail.setText(user.get("email"));
        Picasso.get().load(user.get("avatar")).placeholder(R.drawable.user_avatar).into(iv_SideProfile);

        // The adapter gets four pages in the order Media, Iyadat, Taziyat, Rifaqat; the positions
        // 0 to 3 used by the tab views, markRead, onPageSelected and the badge receiver all depend
        // on this order.
        viewPager = findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // Each tab gets its own custom view holding its hover bar and count badge; the views are
        // final so the tab listener and the badge receiver can reach their badges later.
        final View mediaView = inflator.inflate(R.layout.media_bar, null);
        final View iyadatView = inflator.inflate(R.layout.iyadat_bar, null);
        final View taziyatView = inflator.inflate(R.layout.taziyat_bar, null);
        final View rifaqatView = inflator.inflate(R.layout.rifaqat_bar, null);

        // setupWithViewPager creates one tab per page, so getTabAt(0) to getTabAt(3) find tabs
        // only because the adapter holds four pages.
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        Objects.requireNonNull(tabLayout.getTabAt(0)).select();
        Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(mediaView);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(iyadatView);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setCustomView(taziyatView);
        Objects.requireNonNull(tabLayout.getTabAt(3)).setCustomView(rifaqatView);

        // One transition set, a fade plus a bounds change, animates the hover bar under a tab as
        // it appears or disappears.
        final TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(new LinearOutSlowInInterpolator())
                .addTransition(new ChangeBounds());

        // The first page uses the media button, so the speed-dial button starts pushed below the
        // screen by BottomOfset.
        fabDial.animate().translationY(BottomOfset).setInterpolator(new AccelerateInterpolator(2));
        // Extending ViewPagerOnTabSelectedListener and calling super keeps the pager moving to the
        // tapped tab; the override adds the hover bar and clears the badge.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                ViewGroup tabViewGroup = (ViewGroup) Objects.requireNonNull(tabLayout.getTabAt(tab.getPosition())).getCustomView();
                TransitionManager.beginDelayedTransition(tabViewGroup, set);
                assert tabViewGroup != null;
                tabViewGroup.findViewById(R.id.tabHoverBar).setVisibility(View.VISIBLE);

                // Opening a tab marks that feed's stored items as read and hides its badge, e.g.
                // selecting position 2 marks the Taziyat rows read and hides tvTZ_Count.
                switch (tab.getPosition()) {
                    case 0:
                        markRead(0, mediaView);
                        break;
                    case 1:
                        markRead(1, iyadatView);
                        break;
                    case 2:
                        markRead(2, taziyatView);
                        break;
                    case 3:
                        markRead(3, rifaqatView);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ViewGroup tabViewGroup = (ViewGroup) Objects.requireNonNull(tabLayout.getTabAt(tab.getPosition())).getCustomView();
                // The shared set is given a 200 ms duration here; since the same object is used
                // for selection, every later selection also animates for 200 ms.
                set.setDuration(200);
                TransitionManager.beginDelayedTransition(tabViewGroup, set);
                assert tabViewGroup != null;
                tabViewGroup.findViewById(R.id.tabHoverBar).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });
        // A limit of 3 keeps the three pages beside the current one alive, so with four pages all
        // fragments stay in memory while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }

            // Puts the floating buttons in the state each page needs: page 0 shows the media
            // button and resets all slide flags to "shown"; pages 1 and 2 hide the media button
            // and bring in the speed-dial button; page 3 shows the suggestion button and pushes
            // both floating buttons off screen.
            public void onPageSelected(int position) {

                if (position == 0) {
                    btnSuggest.setVisibility(View.GONE);
                    if (ftbAllowed())
                        ftbAddMedia.setVisibility(View.VISIBLE);
                    else
                        ftbAddMedia.setVisibility(View.GONE);
                    ftbAddMedia.startAnimation(fab_open);
                    ftbAddMedia.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2));
                    fabDial.animate().translationY(BottomOfset).setInterpolator(new AccelerateInterpolator(2));
                    FTBflag = false;
                    FABflag1 = false;
                    FABflag2 = false;
                } else if (position == 1 || position == 2) {
                    btnSuggest.setVisibility(View.GONE);
                    ftbAddMedia.setVisibility(View.GONE);

                    // Setting FTBflag records the media button as slid out, so a later scroll-up
                    // broadcast for page 0 knows it has to slide it back in.
                    if (!FTBflag) {
                        ftbAddMedia.animate().translationY(BottomOfset).setInterpolator(new AccelerateInterpolator(2));
                        FTBflag = true;
                    }
                    // The speed-dial button is made visible and moved back to its laid-out place
                    // whenever the flag for it is not set.
                    fabDial.setVisibility(View.VISIBLE);
                    if (!FABflag1) {
                        fabDial.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2));
                        FABflag1 = false;
                    }
                    if (!FABflag2) {
                        fabDial.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2));
                        FABflag2 = false;
                    }
                } else if (position == 3) {
                    // Only the last page shows the suggestion button, which starts
                    // ReaderPostActivity.
                    btnSuggest.setVisibility(View.VISIBLE);
                    ftbAddMedia.setVisibility(View.GONE);
                    if (!FTBflag) {
                        ftbAddMedia.animate().translationY(BottomOfset).setInterpolator(new AccelerateInterpolator(2));
                        FTBflag = true;
                    }
                    fabDial.animate().translationY(BottomOfset).setInterpolator(new AccelerateInterpolator(2));
                    ftbAddMedia.setVisibility(View.GONE);


                }
            }
        });

        Functions.NetStat(viewPager, this, toolbar);
        // The progress dialog must exist before the download receiver below can show it or update
        // its progress bar and text.
        initUpdateDialog();
        // Handles new-item counts: the intent's "type" picks the tab ("media", "iyadat", "taziyat"
        // or "rifaqat") and "count" is its text, e.g. type "iyadat" with count "5" shows "5" on
        // the Iyadat badge, while "0" hides it. Badges are touched only while session.isFirstRun()
        // returns false; an intent without "type" or with another type is ignored.
        newTagReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("type")) {
                    String type = intent.getStringExtra("type");
                    String count = intent.getStringExtra("count");
                    switch (type) {
                        case "media": {
                            TextView tvME_Count = mediaView.findViewById(R.id.tvME_Count);
                            if (!session.isFirstRun()) {
                                if (!count.equals("0")) {
                                    tvME_Count.setText(count);
                                    tvME_Count.setVisibility(View.VISIBLE);
                                } else
                                    tvME_Count.setVisibility(View.GONE);
                            }
                            // Every media count also schedules, 8000 ms later, markRead for the
                            // media tab, which marks news_tbl read and hides the media badge
                            // again, followed by session.setFirstRun().
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    markRead(0, mediaView);
                                    session.setFirstRun();
                                }
                            }, 8000);
                        }
                        break;
                        case "iyadat": {
                            TextView tvID_Count = iyadatView.findViewById(R.id.tvID_Count);
                            if (!session.isFirstRun()) {
                                if (!count.equals("0")) {
                                    tvID_Count.setText(count);
                                    tvID_Count.setVisibility(View.VISIBLE);
                                } else
                                    tvID_Count.setVisibility(View.GONE);
                            }
                            break;
                        }
                        case "taziyat": {
                            TextView tvTZ_Count = taziyatView.findViewById(R.id.tvTZ_Count);
                            if (!session.isFirstRun()) {
                                if (!count.equals("0")) {
                                    tvTZ_Count.setText(count);
                                    tvTZ_Count.setVisibility(View.VISIBLE);
                                } else
                                    tvTZ_Count.setVisibility(View.GONE);
                            }
                            break;
                        }
                        case "rifaqat": {
                            TextView tvRF_Count = rifaqatView.findViewById(R.id.tvRF_Count);
                            if (!session.isFirstRun()) {
                                if (!count.equals("0")) {
                                    tvRF_Count.setText(count);
                                    tvRF_Count.setVisibility(View.VISIBLE);
                                } else
                                    tvRF_Count.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                }
            }
        };

        // On a server-sync broadcast, and only while online, the user's data is reacquired and the
        // online theme is chosen; setTheme affects views inflated from then on, not the ones
        // already shown.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppConfig.netStat) {
                    Functions.reAcquire(user.get("uid"), getApplicationContext(), db);
                    setTheme(R.style.AppTheme);
                }
            }
        };

        // Drives the non-cancelable download dialog from three kinds of intent, checked in this
        // order: "showDialog" opens it at 0, "hideDialog" closes it and "progress" sets both the
        // text and the bar, e.g. progress 42 shows "42" and fills the bar to 42. An intent with
        // more than one of these extras acts only on the first match.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("showDialog")) {
                    if (updateListernDialog != null) {
                        updateListernDialog.show();
                        tvdownProgress.setText("0");
                        downProgress.setProgress(0);
                    }
                } else if (intent.hasExtra("hideDialog")) {
                    if (updateListernDialog != null)
                        updateListernDialog.dismiss();
                } else if (intent.hasExtra("progress")) {
                    if (updateListernDialog != null) {
                        tvdownProgress.setText(String.valueOf(intent.getIntExtra("progress", 0)));
                        downProgress.setProgress(intent.getIntExtra("progress", 0));
                    }
                }
            }
        };

        // Slides the action buttons out of view or back in as the lists scroll
        scrollReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "data" is the scroll amount and "dataType" the page sending it (0 media button,
                // 1 and 2 the speed-dial button); both default to 0, and an offset of 0 changes
                // nothing.
                int offset = intent.getIntExtra("data", 0);
                int dataType = intent.getIntExtra("dataType", 0);

                // A positive offset hides the button once: e.g. offset 15 with dataType 1 and
                // FABflag1 false moves the speed-dial button down by its own height and sets
                // FABflag1, so more positive offsets do nothing until a negative one brings it
                // back and clears the flag.
                if (offset > 0) {
                    if (dataType == 0)
                        if (!FTBflag) {
                            ftbAddMedia.animate().translationY(BottomOfset).setInterpolator(new AccelerateInterpolator(2));
                            FTBflag = true;
                        }

                    if (dataType == 1)
                        if (!FABflag1) {
                            fabDial.animate().translationY(fabDial.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                            FABflag1 = true;
                        }

                    if (dataType == 2)
                        if (!FABflag2) {
                            fabDial.animate().translationY(fabDial.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                            FABflag2 = true;
                        }
                } else if (offset < 0) {

                    if (dataType == 0)
                        if (FTBflag) {
                            ftbAddMedia.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2));
                            FTBflag = false;
                        }

                    if (dataType == 1)
                        if (FABflag1) {
                            fabDial.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2));
                            FABflag1 = false;
                        }

                    if (dataType == 2)
                        if (FABflag2) {
                            fabDial.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2));
                            FABflag2 = false;
                        }
                }
            }
        };

        // The four receivers are registered here and unregistered in onDestroy, however the
        // screen finishes.
        registerReceiver(updateReceiver, new IntentFilter(AppConfig.DOWNLOAD_SYNC));
        // Each receiver listens to its own action string from AppConfig, so senders elsewhere must
        // use the same AppConfig constants.
        registerReceiver(scrollReceiver, new IntentFilter(AppConfig.RECYCLER_LISTENER));
        registerReceiver(broadcastReceiver, new IntentFilter(AppConfig.SERVER_SYNC));
        registerReceiver(newTagReceiver, new IntentFilter(AppConfig.NEW_TAG));

        btnSuggest.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The result comes back to onActivityResult under RESULT_FOR_POST_ACTIVITY, which
                // selects the returned tab and reloads its fragment.
                startActivityForResult(new Intent(MainActivity.this, ReaderPostActivity.class), AppConfig.RESULT_FOR_POST_ACTIVITY);
            }
        });

        // Both posting entries need a verified (KYC) user; others get a yes/no dialog whose yes
        // opens the KYC settings screen. Returning true marks the item as handled, and any other
        // item returns false.
        fabDial.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.fab_iyadat:
                        Intent fab_iyadat = new Intent(MainActivity.this, PostIyadatActivity.class);
                        if (AppConfig.isKYC) {
                            startActivityForResult(fab_iyadat, AppConfig.RESULT_FOR_POST_ACTIVITY);
                        } else {
                            AlertDialog(
                                    getString(R.string.app_name),
                                    getString(R.string.kyc),
                                    true);
                        }
                        return true;
                    case R.id.fab_taziyat:
                        Intent fab_taziyat = new Intent(MainActivity.this, PostTaziyatActivity.class);
                        if (AppConfig.isKYC) {
                            startActivityForResult(fab_taziyat, AppConfig.RESULT_FOR_POST_ACTIVITY);
                        } else {
                            AlertDialog(
                                    getString(R.string.app_name),
                                    getString(R.string.kyc),
                                    true);
                        }
                        return true;
                    default:
                        return false;

                }
            }
        });


        // The device check runs 2000 ms after start so the request does not compete with the
        // screen being built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                deviceCheck();
            }
        }, 2000);

        // Opened from a notification: a logged-in user goes straight to the post's detail screen
        // with the notification's "uid", "postid" (0 if absent) and "posttype"; otherwise the
        // login flag is cleared and the app returns to the splash screen.
        if (getIntent().hasExtra("gcmID")) {
            if (session.isLoggedIn()) {
                JSONObject notificationData = new JSONObject();
                Intent n = new Intent(this, PostDetailActivity.class);
                n.putExtra("uid", getIntent().getStringExtra("uid"));
                n.putExtra("postid", getIntent().getIntExtra("postid", 0));
                n.putExtra("posttype", getIntent().getStringExtra("posttype"));
                startActivity(n);
            } else {
                session.setLogin(false);
                startActivity(new Intent(MainActivity.this, SplashScreen.class));
                finish();
            }

        }


    }

    /**
     * Opens the screen named by a link path. E.g. "/sharer/share/taziyat/123" becomes ["taziyat",
     * "123"] and opens PostDetailActivity with postid 123 and posttype "taziyat";
     * "/sharer/share/media/abc" opens MediaActivity with postid "abc". A path that is null or
     * empty opens nothing.
     */
    private void handleDeepLink() {// Handle deepLinking.
        Uri intentUri = getIntent().getData();
        if (intentUri != null) {
            String host = intentUri.getHost();
            String path = intentUri.getPath();
            String query = intentUri.getQuery();
            String fragment = intentUri.getFragment();


            // A link without an id segment, or with a taziyat or iyadat id that is no number,
            // opens nothing beyond this screen. Media and rifaqat ids are passed on as strings.
            if (path != null && !path.equals("")) {
                List<String> sArr = buildLink(path);
                // Taziyat and iyadat ids must be 1 to 9 digits, which keeps Integer.parseInt below
                // from failing: 999999999 is the largest id allowed and fits in an int. The type
                // test ignores case, and the switch lowercases, but posttype is passed on in the
                // case the link used.
                if (sArr.size() < 2 || (sArr.get(0).matches("(?i)taziyat|iyadat") && !sArr.get(1).matches("\\d{1,9}")))
                    return;

                switch (sArr.get(0).toLowerCase()) {
                    case "media":
                        Intent media = new Intent(MainActivity.this, MediaActivity.class);
                        media.putExtra("uid", AppConfig.UID);
                        media.putExtra("postid", sArr.get(1));
                        startActivity(media);
                        break;
                    case "taziyat": {
                        Intent taziyat = new Intent(MainActivity.this, PostDetailActivity.class);
                        taziyat.putExtra("uid", AppConfig.UID);
                        taziyat.putExtra("postid", Integer.parseInt(sArr.get(1)));
                        taziyat.putExtra("posttype", sArr.get(0));
                        startActivity(taziyat);
                        break;
                    }
                    case "iyadat": {
                        Intent iyadat = new Intent(MainActivity.this, PostDetailActivity.class);
                        iyadat.putExtra("uid", AppConfig.UID);
                        iyadat.putExtra("postid", Integer.parseInt(sArr.get(1)));
                        iyadat.putExtra("posttype", sArr.get(0));
                        startActivity(iyadat);
                        break;
                    }
                    case "rifaqat":
                        Intent rifaqat = new Intent(MainActivity.this, RifaqatViewActivity.class);
                        rifaqat.putExtra("uid", AppConfig.UID);
                        rifaqat.putExtra("postid", sArr.get(1));
                        startActivity(rifaqat);
                        break;

                }
            }

        }
    }

    /**
     * Strips the "/sharer/share/" prefix and splits the rest on "/". Without the prefix a leading
     * slash leaves an empty first element, e.g. "/media/7" gives ["", "media", "7"], which matches
     * no type; split also drops trailing empty parts, so "/sharer/share/media/" gives only
     * ["media"] and is rejected for having fewer than two parts.
     */
    private List<String> buildLink(String path) {
        String cleanPath = path.replace("/sharer/share/", "");
        List<String> splitList = new ArrayList<>();
        String[] finalSplit = cleanPath.split("/");
        Collections.addAll(splitList, finalSplit);
        return splitList;
    }

    /**
     * Maps a tab position to the table marked read and the badge hidden: 0 news_tbl, 1 posts_ext
     * filtered by "Iyadat", 2 posts_ext by "Taziyat", 3 rifaqat_tbl. The view must be that tab's
     * custom view, since the badge id is looked up inside it; any other position does nothing.
     */
    private void markRead(int type, View view) {
        switch (type) {
            case 0:
                db.markRead("news_tbl", "");
                TextView tvME_Count = view.findViewById(R.id.tvME_Count);
                tvME_Count.setVisibility(View.GONE);
                break;
            case 1:
                db.markRead("posts_ext", "Iyadat");
                TextView tvID_Count = view.findViewById(R.id.tvID_Count);
                tvID_Count.setVisibility(View.GONE);
                break;
            case 2:
                db.markRead("posts_ext", "Taziyat");
                TextView tvTZ_Count = view.findViewById(R.id.tvTZ_Count);
                tvTZ_Count.setVisibility(View.GONE);
                break;
            case 3:
                db.markRead("rifaqat_tbl", "");
                TextView tvRF_Count = view.findViewById(R.id.tvRF_Count);
                tvRF_Count.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Copies the user row into the shared AppConfig flags and then shows or hides the media
     * button. The four layout flags are recomputed each call and a null column counts as not set,
     * while isKYC and isBlock are only ever switched on here.
     */
    private void initActions() {
        if (user != null) {
            if (user.get("isKYC") != null && user.get("isKYC").equals("1"))
                AppConfig.isKYC = true;
            if (user.get("isBlock") != null && user.get("isBlock").equals("1"))
                AppConfig.isBlock = true;

            AppConfig.layoutOne = (user.get("layout1") != null && user.get("layout1").equals("1"));
            AppConfig.layoutTwo = (user.get("layout2") != null && user.get("layout2").equals("1"));
            AppConfig.layoutThree = (user.get("layout3") != null && user.get("layout3").equals("1"));
            AppConfig.layoutFour = (user.get("layout4") != null && user.get("layout4").equals("1"));
            if (ftbAllowed())
                ftbAddMedia.setVisibility(View.VISIBLE);
            else
                ftbAddMedia.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the download-progress dialog once; it cannot be cancelled by the user, so it stays up
     * until the download receiver sends "hideDialog".
     */
    private void initUpdateDialog() {
        updateListernDialog = new Dialog(this);
        updateListernDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateListernDialog.setContentView(R.layout.update_listener);
        updateListernDialog.setCancelable(false);
        downProgress = updateListernDialog.findViewById(R.id.downProgress);
        tvdownProgress = updateListernDialog.findViewById(R.id.tvDownProg);
    }

    /**
     * True when at least one of the four layout flags is set, i.e. the user may add at least one
     * kind of media.
     */
    private boolean ftbAllowed() {
        return AppConfig.layoutOne || AppConfig.layoutTwo || AppConfig.layoutThree || AppConfig.layoutFour;
    }

    /**
     * Shows a full-width dialog offering the kinds of media this user may add. Each choice starts
     * its add screen for a result under RESULT_FOR_POST_ACTIVITY and then closes the dialog, so
     * the new post is picked up in onActivityResult.
     */
    private void mediaActions() {
        final Dialog amDialog = new Dialog(this);
        amDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        amDialog.setContentView(R.layout.media_dialog);
        Button m_aMedia = amDialog.findViewById(R.id.mdt_aMedia);
        Button m_aVideo = amDialog.findViewById(R.id.mdt_aVideo);
        Button m_aPhoto = amDialog.findViewById(R.id.mdt_aPhoto);
        Button m_aSlider = amDialog.findViewById(R.id.mdt_aSlider);
        TextView noCommand = amDialog.findViewById(R.id.noCommand);

        // Each button is shown if either the global flag or the user's own column is "1"; a null
        // column (a row stored before it was added) counts as not set.
        if (AppConfig.layoutOne || "1".equals(user.get("layout1")))
            m_aMedia.setVisibility(View.VISIBLE);
        else
            m_aMedia.setVisibility(View.GONE);
        if (AppConfig.layoutTwo || "1".equals(user.get("layout2")))
            m_aVideo.setVisibility(View.VISIBLE);
        else
            m_aVideo.setVisibility(View.GONE);
        if (AppConfig.layoutThree || "1".equals(user.get("layout3")))
            m_aPhoto.setVisibility(View.VISIBLE);
        else
            m_aPhoto.setVisibility(View.GONE);
        if (AppConfig.layoutFour || "1".equals(user.get("layout4")))
            m_aSlider.setVisibility(View.VISIBLE);
        else
            m_aSlider.setVisibility(View.GONE);

        // The "no command" text depends on the global flags alone, not on the user's own columns
        // used for the buttons above.
        if (AppConfig.layoutOne || AppConfig.layoutTwo || AppConfig.layoutThree || AppConfig.layoutFour) {
            noCommand.setVisibility(View.GONE);
        } else
            noCommand.setVisibility(View.VISIBLE);

        m_aMedia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, MediaAddActivity.class), AppConfig.RESULT_FOR_POST_ACTIVITY);
                amDialog.dismiss();
            }
        });
        m_aVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, VideoAddActivity.class), AppConfig.RESULT_FOR_POST_ACTIVITY);
                amDialog.dismiss();
            }
        });
        m_aPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photos reuse MediaAddActivity; the "photo" extra set to true tells it to work in
                // photo mode.
                startActivityForResult(new Intent(MainActivity.this, MediaAddActivity.class).putExtra("photo", true), AppConfig.RESULT_FOR_POST_ACTIVITY);
                amDialog.dismiss();
            }
        });
        m_aSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, SliderAddActivity.class), AppConfig.RESULT_FOR_POST_ACTIVITY);
                amDialog.dismiss();
            }
        });


        // The dialog's current window attributes are copied first so only width and height change;
        // this runs after setContentView so the window exists.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = amDialog.getWindow();
        lp.copyFrom(Objects.requireNonNull(window).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        amDialog.show();
    }

    /**
     * Shows a full-width form for a titled suggestion. Submitting needs both trimmed fields
     * non-empty; otherwise a toast asks for all fields and nothing is sent. The dialog is closed
     * only when the server accepts the suggestion, so a failed send keeps the text for another
     * try.
     */
    @SuppressLint("WrongViewCast")
    private void suggestWindow() {
        final Dialog suggestDialog = new Dialog(this);
        suggestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        suggestDialog.setContentView(R.layout.suggestion_dialog);
        etTitle = suggestDialog.findViewById(R.id.etTitle);
        etMessage = suggestDialog.findViewById(R.id.etMessage);
        btnSubmit = suggestDialog.findViewById(R.id.btnSubmit);
        btnExit = suggestDialog.findViewById(R.id.btnExit);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggestDialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etTitle.getText().toString().trim().isEmpty() && !etMessage.getText().toString().trim().isEmpty()) {

                    HashMap<String, String> sendData = new HashMap<>();
                    sendData.put("title", etTitle.getText().toString().trim());
                    sendData.put("message", etMessage.getText().toString().trim());
                    sendData.put("type", "user");
                    sendData.put("tUID", AppConfig.UID);
                    sendData.put("category", "Suggestion");
                    suggestMethod(sendData, suggestDialog);

                } else
                    Toast.makeText(getApplicationContext(), "Please fill all fields", Toast.LENGTH_LONG).show();
            }
        });


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = suggestDialog.getWindow();
        lp.copyFrom(Objects.requireNonNull(window).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        suggestDialog.show();
    }


    /**
     * Posts the form fields through the shared Volley queue and reads a JSON reply: "error" false
     * shows "msg" and closes the dialog, true shows "error_msg". An empty reply is ignored and
     * unreadable JSON is only logged.
     */
    public void suggestMethod(final HashMap<String, String> sendData, final Dialog suggestDialog) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.LINK_SUGGEST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response.length() > 0) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");
                        if (!error) {
                            suggestDialog.dismiss();
                            String msg = jObj.getString("msg");
                            Toast.makeText(getApplicationContext(),
                                    msg, Toast.LENGTH_LONG).show();
                        } else {
                            // Get the error message
                            String errorMsg = jObj.getString("error_msg");
                            Toast.makeText(getApplicationContext(),
                                    errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline, the no-connection text is shown. Online, a null error message shows
                // nothing; a connection error shows a fixed text, any other non-empty message is
                // shown as is, and an empty message shows "Server Error: ".
                if (error.getMessage() != null)
                    Log.e("suggestMethod", "Error: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (Functions.ConError(error))
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getApplicationContext(), "Server Error: " + error.getMessage(),
                                    Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as form-encoded POST parameters.
                return sendData;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Opens a full-screen dialog listing the comments and likes of one media post and lets the
     * user add a comment. Its views and lists are kept in the static fields below, so only one
     * such dialog is live at a time and opening a new one replaces them. adapterPosition is the
     * post's index in mediaModelList and is used to update that post after a comment.
     */
    @SuppressLint("InflateParams")
    public static void MediaCommentDialog(final Context mContext, final String postID, final int adapterPosition, final List<MediaModel> mediaModelList, final MediaAdapter adapter) {
        mediaCommentDialog = new Dialog(mContext, android.R.style.Theme_Light);
        mediaCommentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mediaCommentDialog.setContentView(R.layout.media_comment_layout);
        mediaCommentList = new ArrayList<>();
        mediaLikesList = new ArrayList<>();
        final MediaCommentAdapter mediaCommentAdapter = new MediaCommentAdapter(mContext, mediaCommentList, mediaModelList, adapter, adapterPosition);
        final MediaLikesAdapter mediaLikesAdapter = new MediaLikesAdapter(mContext, mediaLikesList);
        ImageButton ibMedPostComment = mediaCommentDialog.findViewById(R.id.ibMedPostComment);
        final EditText etMedPostComment = mediaCommentDialog.findViewById(R.id.etMedPostComment);
        final RelativeLayout commentBar = mediaCommentDialog.findViewById(R.id.commentBar);
        frame1 = mediaCommentDialog.findViewById(R.id.frame1);
        frame2 = mediaCommentDialog.findViewById(R.id.frame2);
        MediaCommentRecycler = mediaCommentDialog.findViewById(R.id.mediaCommentRecycler);
        MediaLikesRecycler = mediaCommentDialog.findViewById(R.id.mediaLikesRecycler);
        loadingComment = mediaCommentDialog.findViewById(R.id.loadingComment);
        noComment = mediaCommentDialog.findViewById(R.id.noComment);
        MediaLikesRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        MediaLikesRecycler.setItemAnimator(new DefaultItemAnimator());
        MediaCommentRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        MediaCommentRecycler.setItemAnimator(new DefaultItemAnimator());
        MediaCommentRecycler.setAdapter(mediaCommentAdapter);
        MediaLikesRecycler.setAdapter(mediaLikesAdapter);
        // Tapping the comment bar calls Slidr.slide with frame2, frame1, direction 1 and 200 ms,
        // but only while frame1 is visible; fetchMediaComments disables the bar when there are no
        // likes, and a disabled view does not receive clicks.
        commentBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (frame1.getVisibility() == View.VISIBLE) {
                    Slidr.slide(frame2, frame1, 1, 200);
                }
            }
        });
        fetchMediaComments(mContext, mediaCommentList, mediaCommentAdapter, mediaLikesAdapter, postID, commentBar);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = mediaCommentDialog.getWindow();
        lp.copyFrom(Objects.requireNonNull(window).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        Objects.requireNonNull(mediaCommentDialog.getWindow()).getAttributes().windowAnimations = R.style.CommentDialog;
        ibMedPostComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only comments with visible text are sent; "lcid" is always "0", and the comment
                // goes out untrimmed even though the check trims it.
                if (etMedPostComment.getText().toString().trim().length() > 0) {
                    if (AppConfig.backPress) {
                        if (frame2.getVisibility() == View.VISIBLE) {
                            if (AppConfig.isNotMoving) {
                                mediaCommentDialog.setCancelable(false);
                                Slidr.slide(frame1, frame2, -1, 200);
                            }
                        }
                    }

                    HashMap<String, String> sendData = new HashMap<>();
                    sendData.put("uid", AppConfig.UID);
                    sendData.put("mid", postID);
                    sendData.put("lcid", "0");
                    sendData.put("comment", etMedPostComment.getText().toString());
                    MainActivity.postMediaComment(
                            mContext,
                            sendData,
                            v,
                            etMedPostComment,
                            new Functions.MediaCommentCallback() {
                                @Override
                                public JSONObject onSuccess(JSONObject list) {
                                    // After a successful post the post's like and comment counts
                                    // and last comment are fetched, copied into the model at
                                    // adapterPosition and broadcast on MEDIA_SYNC with that
                                    // position, so the feed can redraw that row.
                                    Functions.fetchMediaLikeComment(mContext, postID, new Functions.MediaLikeCommentCallback() {
                                        @Override
                                        public JSONObject onSuccess(JSONObject list) {
                                            MediaModel sMediaModel = mediaModelList.get(adapterPosition);
                                            try {
                                                sMediaModel.setLikes(list.getString("likes"));
                                                sMediaModel.setComments(list.getString("comments"));
                                                JSONObject lastComment = list.getJSONObject("lastComment");
                                                sMediaModel.setLcIvUser(lastComment.getString("avatar"));
                                                sMediaModel.setLcTvUser(lastComment.getString("username"));
                                                sMediaModel.setLcTvComment(lastComment.getString("comment"));

                                                Intent intent = new Intent(AppConfig.MEDIA_SYNC);
                                                Bundle args = new Bundle();
                                                args.putSerializable("data",sMediaModel);
                                                intent.putExtras(args);
                                                intent.putExtra("adapterPos",adapterPosition);
                                                mContext.sendBroadcast(intent);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            return null;
                                        }
                                    });
                                    // fetchMediaComments only appends, so both lists are cleared
                                    // first or the reloaded comments and likes would appear twice.
                                    mediaCommentList.clear();
                                    mediaLikesList.clear();
                                    MainActivity.fetchMediaComments(
                                            mContext,
                                            mediaCommentList,
                                            mediaCommentAdapter,
                                            mediaLikesAdapter,
                                            postID,
                                            commentBar);
                                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    assert imm != null;
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    return null;
                                }
                            }
                    );
                }
            }
        });

        // Not cancelable, so the back key reaches the key listener below instead of closing the
        // dialog directly.
        mediaCommentDialog.setCancelable(false);
        mediaCommentDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // With AppConfig.backPress set, back first slides frame2 out and consumes the key
                // when frame2 is visible and AppConfig.isNotMoving allows it, clearing
                // isNotMoving; when frame2 is not visible the dialog is closed. Every other case
                // returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (AppConfig.backPress) {
                        if (frame2.getVisibility() == View.VISIBLE) {
                            if (AppConfig.isNotMoving) {
                                mediaCommentDialog.setCancelable(false);
                                Slidr.slide(frame1, frame2, -1, 200);
                                AppConfig.isNotMoving = false;
                                return true;
                            }
                        } else {
                            mediaCommentDialog.setCancelable(true);
                            mediaCommentDialog.dismiss();
                        }
                    }
                }
                return false;
            }
        });
        mediaCommentDialog.show();

    }

    /**
     * Shared between MediaCommentDialog, which assigns them, and fetchMediaComments, which updates
     * them; fetchMediaComments must therefore only run after MediaCommentDialog has set them up.
     */
    private static Dialog mediaCommentDialog;
    private static List<MediaCommentModel> mediaCommentList;
    private static List<MediaLikeModel> mediaLikesList;
    private static RecyclerView MediaCommentRecycler;
    private static RecyclerView MediaLikesRecycler;
    private static RelativeLayout loadingComment;
    private static RelativeLayout noComment;
    private static FrameLayout frame1;
    private static FrameLayout frame2;

    /**
     * Posts {"mac": "Data"} to GET_MEDIA_COMMENTS followed by "/" and the post id, then reads
     * "comments" and "likes" arrays from the JSON reply with Gson. Comments go to the list passed
     * in, likes to the static likes list; both are appended to, so callers clear them first.
     */
    @SuppressWarnings("deprecation")
    private static void fetchMediaComments(final Context mContext, final List<MediaCommentModel> mediaCommentList, final MediaCommentAdapter mediaCommentAdapter, final MediaLikesAdapter mediaLikesAdapter, String mID, final RelativeLayout commentBar) {
        loadingComment.setVisibility(View.VISIBLE);
        HashMap<String, String> data = new HashMap<>();
        data.put("mac", "Data");
        PostResponseAsyncTask task = new PostResponseAsyncTask(mContext, data, false, new AsyncResponse() {
            @Override
            public void processFinish(String result) {
                // An empty reply, or one with no comments, shows the "no comment" view; with no
                // likes the comment bar is disabled and the likes list hidden, while comments are
                // still shown.
                if (result.length() > 0) {
                    noComment.setVisibility(View.GONE);
                    loadingComment.setVisibility(View.GONE);
                    MediaCommentRecycler.setVisibility(View.VISIBLE);
                    try {
                        JSONObject data = new JSONObject(result);
                        JSONArray comments = data.getJSONArray("comments");
                        JSONArray likes = data.getJSONArray("likes");
                        Gson gson = new Gson();
                        if (comments.length() > 0) {
                            for (int i = 0; i < comments.length(); i++) {
                                MediaCommentModel post = gson.fromJson(comments.getJSONObject(i).toString(), MediaCommentModel.class);
                                mediaCommentList.add(post);
                            }
                        } else {
                            noComment.setVisibility(View.VISIBLE);
                            loadingComment.setVisibility(View.GONE);
                            MediaCommentRecycler.setVisibility(View.GONE);
                        }
                        mediaCommentAdapter.notifyDataSetChanged();
                        if (likes.length() > 0) {
                            commentBar.setEnabled(true);
                            for (int j = 0; j < likes.length(); j++) {
                                MediaLikeModel likesData = gson.fromJson(likes.getJSONObject(j).toString(), MediaLikeModel.class);
                                mediaLikesList.add(likesData);
                            }
                        } else {
                            commentBar.setEnabled(false);
                            MediaLikesRecycler.setVisibility(View.GONE);
                        }
                        mediaLikesAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    noComment.setVisibility(View.VISIBLE);
                    loadingComment.setVisibility(View.GONE);
                    MediaCommentRecycler.setVisibility(View.GONE);
                }

            }
        });
        task.execute(AppConfig.GET_MEDIA_COMMENTS + "/" + mID);
        // Handlers per exception type show a toast; an I/O failure says the server could not be
        // reached when online and shows the no-connection text when offline.
        task.setEachExceptionsHandler(new EachExceptionsHandler() {
            @Override
            public void handleIOException(IOException e) {
                if (AppConfig.netStat)
                    Toast.makeText(mContext, "Cannot Connect To Server", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(mContext, R.string.no_conn2, Toast.LENGTH_LONG).show();
            }

            @Override
            public void handleMalformedURLException(MalformedURLException e) {
                Toast.makeText(mContext, "URL Error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleProtocolException(ProtocolException e) {
                Toast.makeText(mContext, "Protocol Error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleUnsupportedEncodingException(UnsupportedEncodingException e) {
                Toast.makeText(mContext, "Encoding Error", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Passes the comment to Functions.postMediaComment and forwards the success result to the
     * caller's callback, returning the same object.
     */
    public static void postMediaComment(final Context context, final HashMap<String, String> sendData, final View view, final EditText commentEditText, final Functions.MediaCommentCallback callback) {
        Functions.postMediaComment(
                context,
                sendData,
                view,
                commentEditText,
                new Functions.MediaCommentCallback() {
                    @Override
                    public JSONObject onSuccess(JSONObject list) {

                        callback.onSuccess(list);
                        return list;
                    }
                }
        );
    }


    /**
     * Toggles between US English and Hindi: e.g. "en_US" becomes "hi", and any other stored value
     * becomes "en_US". The choice is saved in the session, made the default locale and applied to
     * the base resources, then the screen restarts itself so every string is loaded again in the
     * new language.
     */
    public void changeLanguage() {
        if (localeStr.equals(Locale.US.toString()))
            localeStr = "hi";
        else
            localeStr = Locale.US.toString();
        session.setLanguage(localeStr);

        locale = new Locale(localeStr);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        Intent i = new Intent(MainActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Acts only when the user is not logged in and AppConfig.usScr is set: it clears usScr so it
     * runs once, deletes the stored users and returns to the welcome screen.
     */
    private void securityCheck() {
        if (!session.isLoggedIn() && AppConfig.usScr) {
            AppConfig.usScr = false;
            session.setLogin(false);
            db.deleteUsers();
            Toast.makeText(this, "Session logged out", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Asks the server whether this install may use the account, sending "id" and "deviceID". It is
     * sent only when both values are known. A reply containing "[]" anywhere is ignored; "error"
     * false marks the device as checked, and an error text containing "another device" logs the
     * user out to the welcome screen unless the device was already accepted.
     */
    private void deviceCheck() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.deviceCheck, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.contains("[]")) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");
                        if (!error) {
                            isDeviceChecked = true;
                        } else {
                            // Get the error message
                            String errorMsg = jObj.getString("error_msg");
                            if (errorMsg.contains("another device")) {
                                if (!isDeviceChecked) {
                                    Toast.makeText(getApplicationContext(),
                                            errorMsg, Toast.LENGTH_LONG).show();
                                    session.setLogin(false);
                                    db.deleteUsers();
                                    // redirect to start-up page
                                    Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Online errors show a fixed text for a failed connection and "Something went
                // wrong." for others; a null message shows nothing, and offline the no-connection
                // text is shown.
                if (error.getMessage() != null)
                    Log.e("deviceCheck", "Error: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (Functions.ConError(error))
                                Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getApplicationContext(), "Server Error: " + error.getMessage(),
                                    Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> sendData = new HashMap<>();
                sendData.put("id", AppConfig.UID);
                sendData.put("deviceID", AppConfig.appID);
                return sendData;
            }

        };
        if (AppConfig.UID != null && AppConfig.appID != null)
            AppController.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Asks Functions.getSubscriptionStat about the current user. An inactive subscription logs the
     * user out to the login screen with an expiry message. An active one still sends a
     * notification launch without login to the login screen, and then runs securityCheck 1500 ms
     * later.
     */
    public void checkSubscription() {
        Functions.getSubscriptionStat(user, new Functions.SubscriptionStatus() {
            @Override
            public void onResponse(Boolean status) {
                if (!status) {
                    // Inactive user
                    session.setLogin(false);
                    db.deleteUsers();
                    // redirect to login page
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    Toast.makeText(getApplicationContext(), R.string.MemberShipExpire, Toast.LENGTH_LONG).show();
                } else {
                    if (getIntent().hasExtra("gcmID")) {
                        if (!session.isLoggedIn()) {
                            session.setLogin(false);
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            Toast.makeText(getApplicationContext(), "You are not logged in.", Toast.LENGTH_LONG).show();
                        }
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            securityCheck();
                        }
                    }, 1500);
                }
            }
        });
    }

    /**
     * Clears the login flag and the stored users and opens the welcome screen; the drawer's logout
     * item takes a different path through session.logoutUser to the login screen.
     */
    public void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        // Launching the welcome screen
        startActivity(new Intent(MainActivity.this, WelcomeActivity.class));
        finish();
    }

    /**
     * The method shares its name with android.app.AlertDialog; Java tells them apart by use, so
     * the type is still available inside. With confirmation false it shows a plain OK dialog; with
     * true, yes opens the KYC settings screen and no just closes.
     */
    public void AlertDialog(String title, String msg, Boolean confirmation) {
        if (!confirmation) {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(msg);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else new AlertDialog.Builder(MainActivity.this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.cnf_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(MainActivity.this, SettingActivity.class).putExtra("KYC", true));
                    }
                })
                .setNegativeButton(R.string.cnf_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A posting screen returns the tab to show in "index" (0 if absent). Selecting it moves
        // the pager through the tab listener, so getCurrentItem names that page; the fragment's
        // instantLoad button is then clicked to reload its feed, if the fragment already has a
        // view.
        if (requestCode == AppConfig.RESULT_FOR_POST_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                tabLayout.getTabAt(data.getIntExtra("index", 0)).select();
                Fragment currentFragment = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
                View currentFragmentView = currentFragment.getView();
                if (currentFragmentView != null) {
                    Button instantLoad = currentFragmentView.findViewById(R.id.instantLoad);
                    instantLoad.performClick();
                }
            }
        }

        // A detail screen's result is passed on to the fragment of the selected tab so it can
        // update the shown post.
        if (requestCode == AppConfig.RESULT_FOR_POST_DETAIL_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                tabLayout.getTabAt(data.getIntExtra("index", 0)).select();
                Fragment currentFragment = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Back closes, in this order, the drawer, the open search, or a tab other than the first. On
     * the first tab the first press hides the speed-dial button and asks for a second tap; a
     * second press within 2000 ms records last-seen, cancels queued requests tagged with
     * AppController's simple name and finishes.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else if (mSearchView.isSearching()) {
            mSearchView.closeSearch();
        } else {
            if (tabLayout.getSelectedTabPosition() != 0) {
                Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            } else {
                fabDial.setVisibility(View.GONE);
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    Functions.updateLastSeen();
                    AppController.getInstance().cancelPendingRequests(AppController.class.getSimpleName());
                    finish();
                    return;
                }
                doubleBackToExitPressedOnce = true;
                Snackbar.make(viewPager, "Tap again to exit.", Snackbar.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item opens the search view instead of a separate screen; any other item goes
        // to the default handling.
        if (item.getItemId() == R.id.action_search) {
            openSearch();
            return mSearchMenuItem != null;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The search view animates open from the position of the toolbar's search icon.
     */
    public void openSearch() {
        View menuItemView = findViewById(R.id.action_search);
        mSearchView.setStartPositionFromMenuItem(menuItemView);
        mSearchView.openSearch();
    }

    /**
     * Connects the search view to a tint layer: opening the search fades the tint in over 300 ms,
     * closing fades it out and hides it when the fade ends, and a tap on the tint cancels editing.
     * Submitting a term closes the search and opens SearchActivity with the term in the "term"
     * extra.
     */
    public void setUpSearchView() {
        mSearchTintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.cancelEditing();
            }
        });
        mSearchView.setSuggestionBuilder(new SampleSuggestionsBuilder(this));
        mSearchView.setSearchListener(new PersistentSearchView.SearchListener() {

            @Override
            public void onSearchEditOpened() {
                //Use this to tint the screen
                mSearchTintView.setVisibility(View.VISIBLE);
                mSearchTintView.animate().alpha(1.0f)
                        .setDuration(300)
                        .setListener(new SimpleAnimationListener()).start();

            }

            @Override
            public void onSearchEditClosed() {
                mSearchTintView.animate().alpha(0.0f)
                        .setDuration(300)
                        .setListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mSearchTintView.setVisibility(View.GONE);
                            }
                        }).start();
            }

            @Override
            public boolean onSearchEditBackPressed() {
                // While editing, back only cancels the edit and is consumed; otherwise the search
                // view handles it itself.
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
            public void onSearchTermChanged(String term) {

            }

            @Override
            public void onSearch(String searchTerm) {
                mSearchView.closeSearch();
                Intent i = new Intent(MainActivity.this, SearchActivity.class);
                i.putExtra("term", searchTerm);
                startActivity(i);
            }

            @Override
            public void onSearchCleared() {

            }

        });
    }

    @Override
    protected void onDestroy() {
        // Last-seen is recorded on every destroy, including the restart done by changeLanguage.
        Functions.updateLastSeen();
        // A screen that finished in onCreate for want of a user registered no receivers.
        if (newTagReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            unregisterReceiver(updateReceiver);
            unregisterReceiver(scrollReceiver);
            unregisterReceiver(newTagReceiver);
        }
        super.onDestroy();

    }


    /**
     * Opens the screen for each drawer item and then always closes the drawer. "My posts" shows a
     * coming-soon dialog, the language item restarts the screen, the update item starts the update
     * check and logout opens the login screen with CLEAR_TOP and NEW_TASK before finishing this
     * one.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_profile) {
            startActivity(new Intent(MainActivity.this, UserProfile.class));
        } else if (id == R.id.nav_myposts) {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setMessage(getString(R.string.cSoon));
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else if (id == R.id.nav_mysubs) {
            startActivity(new Intent(MainActivity.this, SubscriptionActivity.class));
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(MainActivity.this, AboutActivity.class));
        } else if (id == R.id.nav_setting) {
            startActivity(new Intent(MainActivity.this, SettingViewActivity.class));
        } else if (id == R.id.nav_language) {
            changeLanguage();
        } else if (id == R.id.nav_kyc) {
            startActivity(new Intent(MainActivity.this, SettingActivity.class).putExtra("KYC", true));
        } else if (id == R.id.nav_update) {
            updateDialog.start();
        } else if (id == R.id.nav_share) {
            Functions.shareWithLove(MainActivity.this);
        } else if (id == R.id.nav_logout) {
            session.logoutUser();
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fragments are created only when their fields are still null and are added as Media, Iyadat,
     * Taziyat, Rifaqat; that order fixes the tab positions used throughout this class.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (mediaFragment == null)
            mediaFragment = new MediaFragment();
        if (taziyatFragment == null)
            taziyatFragment = new TaziyatFragment();
        if (iyadatFragment == null)
            iyadatFragment = new IyadatFragment();
        if (rifaqatFragment == null)
            rifaqatFragment = new RifaqatFragment();

        adapter.addFragment(mediaFragment, getString(R.string.Media));
        adapter.addFragment(iyadatFragment, getString(R.string.Iyadat));
        adapter.addFragment(taziyatFragment, getString(R.string.Taziyat));
        adapter.addFragment(rifaqatFragment, getString(R.string.rifaqat));

        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        // Stopping the updater here pairs with the start in onResume.
        if (updateDialog != null)
            updateDialog.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // onCreate assigns updateDialog before any early return, so it is set when this runs.
        updateDialog.start();
        super.onResume();
    }

    /**
     * Holds the pager's pages in two lists kept the same length by addFragment, so a position
     * indexes both the fragment and its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance for the position, which onActivityResult also uses to
            // reach the current page's fragment.
            return mFragmentList.get(position);
        }

        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
