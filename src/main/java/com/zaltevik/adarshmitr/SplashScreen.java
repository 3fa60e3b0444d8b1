/*
 * Startup screen that stores the Firebase token and device id in AppConfig and shared preferences,
 * applies the session's language, and then routes onward. On Marshmallow and later without
 * storage-write permission it goes straight to PermissionActivity and finishes. Otherwise a
 * connectivity receiver keeps AppConfig.netStat current, a timer shows the progress bar at 800 ms,
 * and a second timer at 1500 ms opens MainActivity for a logged-in session or WelcomeActivity
 * otherwise. When netStat is true at that moment, a logged-in user is re-authenticated and their
 * data re-fetched before MainActivity opens.
 */
package com.zaltevik.adarshmitr;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.library.SessionManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class SplashScreen extends AppCompatActivity {
    private ProgressBar pgb;
    private SharedPreferences.Editor prefEditor;
    private SharedPreferences pref;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "SplashScreen";
    private BroadcastReceiver broadcastReceiver;
    private String localeStr;
    private Boolean subState;
    private Locale locale;
    private HashMap<String, String> user;
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Static reference to the last splash instance created; it is set in onCreate and never
     * cleared here.
     */
    public static Activity ss;
    /**
     * Delay in milliseconds before the routing step runs.
     */
    private static int SPLASH_TIME_OUT = 1500;
    String regId ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        pgb = findViewById(R.id.progressBar3);
        ss = this;


        // The token is read again from preferences below, so GCM_ID ends up as the stored value,
        // or "" when none is stored.
        AppConfig.GCM_ID = FirebaseInstanceId.getInstance().getToken();


        // Obtain reference to SharedPreferences
        SharedPreferences.Editor prefEditor = getApplicationContext().getSharedPreferences(
                AppConfig.SHARED_PREF, Context.MODE_PRIVATE).edit();
        // This local editor shadows the prefEditor field; the field is only set for the NoPlay
        // flag below.
        prefEditor.putString("regId", FirebaseInstanceId.getInstance().getToken());
        // commit writes synchronously, so the value is in preferences before it is read back a few
        // lines later.
        prefEditor.commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission, the rest of onCreate is skipped: no locale, receiver or
            // timers are set up here.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ) {
                Intent intent = new Intent(this, PermissionActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setExitTransition(null);
            getWindow().setEnterTransition(null);

        }
        Functions.ClearTemp();
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                AppConfig.SHARED_PREF, Context.MODE_PRIVATE);

        try {
            AppConfig.appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppConfig.appID=android_id;
        // The "" default means a missing key gives an empty string, which the check below treats
        // as no token.
        AppConfig.GCM_ID=pref.getString("regId","");
        // The equals check comes before the null check, so a null GCM_ID would throw here. The
        // toast shows once, on the first start without a push token, and then sets NoPlay.
        if((AppConfig.GCM_ID.equals("") || AppConfig.GCM_ID==null) && !pref.getBoolean("NoPlay",false)){
            Toast.makeText(SplashScreen.this, "Google Play Services either missing or outdated some service may not work.",Toast.LENGTH_LONG).show();
            this.prefEditor = pref.edit();
            this.prefEditor.putBoolean("NoPlay", true);
            this.prefEditor.commit();
        }

        user = new HashMap<String, String>();
        session = new SessionManager(getApplicationContext());

        // The stored language is written back and then applied both as the default Locale and to
        // the base context's resources, so later string lookups use it.
        localeStr = session.getLanguage();
        session.setLanguage(localeStr);
        locale = new Locale(localeStr);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        db = new SQLiteHandler(getApplicationContext());

        //refresh userdata to db
        if(AppConfig.netStat) {
            // At this point user is still the empty map made above, so the uid argument is null;
            // the logged-in details are loaded just after.
            Functions.reAcquire(user.get("uid"), getApplicationContext(), db);
        }
        if (session.isLoggedIn()) {
            // Only a logged-in session loads user details; otherwise user stays empty and the
            // timer routes to WelcomeActivity.
            user = db.getUserDetails();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Keeps AppConfig.netStat up to date on connectivity changes while the splash lives. The
        // receiver is registered on this activity and unregistered in onDestroy; from then on
        // Functions.NetStat, started by the next screens, keeps the flag.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = intent.getExtras();

                // Only broadcasts with extras are checked; netStat becomes true only when there is
                // an active network that is connected.
                if (bundle != null) {
                    ConnectivityManager conn = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = conn.getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.isConnected()) {
                        AppConfig.netStat = true;
                    } else
                        AppConfig.netStat = false;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering normally delivers the current
        // state at once, before the 1500 ms check reads netStat.
        this.registerReceiver(broadcastReceiver, intentFilter);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // The progress bar appears only if routing has not happened by 800 ms, which it
                // cannot, since routing waits 1500 ms.
                pgb.setVisibility(View.VISIBLE);
            }
        }, 800);

        new Handler().postDelayed(new Runnable() {

            /*
			 * Showing splash screen with a timer. This will be useful when you
			 * want to show case your app logo / company
			 */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                if (AppConfig.netStat) {
                    if (session.isLoggedIn()) {
                        // UID is set only on this online path; the offline path below opens
                        // MainActivity without setting it here.
                        AppConfig.UID = user.get("uid");
                        Functions.reAuth(user.get("uid"), getApplicationContext());
                        Functions.reAcquire(user.get("uid"), getApplicationContext(), db);
                        MainActivity();
                    } else {
                        StartUpActivity();
                    }
                } else {
                    if (session.isLoggedIn()) {
                        Intent intent = new Intent(SplashScreen.this,
                                MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        StartUpActivity();
                    }
                }
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Opens MainActivity and finishes, so back from there does not return to the splash.
     */
    private void MainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void StartUpActivity() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // On Lollipop and above the splash is not finished, so it stays on the back stack under
        // WelcomeActivity for the shared-element return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                    this,
                    new Pair<View, String>(findViewById(R.id.mainLayout), findViewById(R.id.mainLayout)
                            .getTransitionName()),
                    new Pair<View, String>(findViewById(R.id.imageView2), findViewById(R.id.imageView2)
                            .getTransitionName())
            ).toBundle());
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Like StartUpActivity, but it hides the progress bar and imageView2 before starting and
     * shares only imageView2 in the transition.
     */
    private void WelcomeActivity() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.imageView2).setVisibility(View.GONE);
            pgb.setVisibility(View.GONE);
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                    this,
                    new Pair<View, String>(findViewById(R.id.imageView2), findViewById(R.id.imageView2)
                            .getTransitionName())
            ).toBundle());
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The storage permission path finishes before the receiver is registered.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        // Unregistering before super.onDestroy stops the receiver from outliving this activity.
        super.onDestroy();
    }
}
