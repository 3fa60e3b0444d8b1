/*
 * Shows the welcome screen with a sheet of login and register buttons, or sends a logged-in user
 * straight on. On Lollipop and later the sheet slides up once the shared-element enter transition
 * ends, with a one-second timed fallback; both paths check the sheet's visibility so it is shown
 * once. A stored session opens SettingActivity or MainActivity and finishes this screen and the
 * splash screen. The login and register buttons open their screens with the sheet and the irScream
 * view as shared elements.
 */
package com.zaltevik.adarshmitr;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.transition.Transition;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.library.SessionManager;

import java.util.HashMap;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Easing, and start delay in milliseconds, for the sheet's slide-up.
     */
    public static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    public static final int USER_OPTIONS_ANIMATION_DELAY = 100;
    private LinearLayout llBottomSheet;
    private SessionManager session;
    public ViewGroup viewGroup;
    private Button btnLogin;
    private HashMap<String, String> user;
    private SQLiteHandler db;
    /**
     * Set to the running instance in onCreate.
     */
    public static Activity wa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        wa = this;
        llBottomSheet = findViewById(R.id.llBottomSheet);
        btnLogin = findViewById(R.id.btnLogin);
        final Button btnRegister = findViewById(R.id.btnRegister);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the shared-element transition animates this screen; the window's own enter and
            // exit transitions are turned off.
            getWindow().setEnterTransition(null);
            getWindow().setExitTransition(null);
            // When the shared element transition ends,
            // slide up the user option bottom sheet
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // Skips the slide if the timed fallback below has already shown the sheet.
                    if (llBottomSheet.getVisibility() == View.VISIBLE)
                        return;
                    llBottomSheet.setVisibility(View.VISIBLE);
                    // Starts the sheet its own height below its resting place and slides it up to
                    // 0 over 300 ms after the 100 ms delay; the two other views appear only once
                    // the slide has finished.
                    llBottomSheet.setTranslationY(llBottomSheet.getHeight());
                    llBottomSheet.animate()
                            .translationY(0)
                            .setDuration(300)
                            .setStartDelay(USER_OPTIONS_ANIMATION_DELAY)
                            .setInterpolator(INTERPOLATOR)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.irScream).setVisibility(View.VISIBLE);
                                    findViewById(R.id.powLine).setVisibility(View.VISIBLE);
                                }
                            });
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }

                @Override
                public void onTransitionStart(Transition transition) {
                }
            });
            // Opened without a shared-element transition (after a logout, for example) the listener
            // above never runs, so the sheet is shown after a short wait all the same.
            llBottomSheet.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (llBottomSheet.getVisibility() != View.VISIBLE) {
                        llBottomSheet.setVisibility(View.VISIBLE);
                        findViewById(R.id.irScream).setVisibility(View.VISIBLE);
                        findViewById(R.id.powLine).setVisibility(View.VISIBLE);
                    }
                }
            }, 1000);
        } else {
            findViewById(R.id.irScream).setVisibility(View.VISIBLE);
            findViewById(R.id.powLine).setVisibility(View.VISIBLE);
            llBottomSheet.setVisibility(View.VISIBLE);
        }
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        user = new HashMap<>();
        // Session manager
        session = new SessionManager(getApplicationContext());
        // Logged-in users skip this screen: the stored user row is loaded and its uid is passed to
        // Functions.reAcquire together with the database handler.
        if (session.isLoggedIn()) {

            user = db.getUserDetails();
            Functions.reAcquire(user.get("uid"), getApplicationContext(), db);
            // When getPrefSet is true, the settings screen opens with moveForward set; otherwise
            // the main screen opens.
            if (session.getPrefSet()) {
                Intent preferences = new Intent(this, SettingActivity.class);
                preferences.putExtra("moveForward", true);
                startActivity(preferences);

            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            // Closes the splash too, so Back cannot return to it.
            if (SplashScreen.ss != null)
                SplashScreen.ss.finish();
            // finish() does not end onCreate, so the button listeners below are still attached to
            // the closing activity.
            finish();
        }
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent i = new Intent(WelcomeActivity.this, LoginActivity.class);
                    // Shared-element pairs match views by transition name, so LoginActivity's
                    // layout needs views with the same names for the sheet and irScream to animate
                    // across.
                    Pair p1 = new Pair<View, String>(findViewById(R.id.llBottomSheet), findViewById(R.id.llBottomSheet).getTransitionName());
                    Pair p2 = new Pair<View, String>(findViewById(R.id.irScream), findViewById(R.id.irScream).getTransitionName());

                    ActivityOptions option = ActivityOptions
                            .makeSceneTransitionAnimation(WelcomeActivity.this, p1, p2);
                    startActivity(i, option.toBundle());
                } else {
                    Intent i = new Intent(WelcomeActivity.this, LoginActivity.class);
                    startActivity(i);
                }
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent i = new Intent(WelcomeActivity.this, RegisterActivity.class);
                    // The register path on Lollipop and later also passes iLogin as true.
                    i.putExtra("iLogin", true);
                    Pair p1 = new Pair<View, String>(findViewById(R.id.llBottomSheet), findViewById(R.id.llBottomSheet).getTransitionName());
                    Pair p2 = new Pair<View, String>(findViewById(R.id.irScream), findViewById(R.id.irScream).getTransitionName());
                    ActivityOptions option = ActivityOptions
                            .makeSceneTransitionAnimation(WelcomeActivity.this, p1, p2);
                    startActivity(i, option.toBundle());
                } else {
                    Intent i = new Intent(WelcomeActivity.this, RegisterActivity.class);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Besides leaving this screen, closes the splash screen if it is still open so it cannot
        // reappear.
        super.onBackPressed();
        if (SplashScreen.ss != null)
            SplashScreen.ss.finish();
        finish();
    }
}
