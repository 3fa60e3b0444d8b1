/*
 * Shows a user profile screen. For the logged-in user, it fills the fields from the local SQLite
 * store and offers an edit button. For any other profile ID passed in the intent, it fetches
 * details through Functions.getUserProfile and fills the views in the callback. A session check
 * runs first and sends logged-out users to LoginActivity. The profile image's measured height,
 * minus 50, is kept in SessionManager as the scroll threshold at which the edit button animates
 * away and the toolbar title changes from the screen title to the user's name. Edits made in
 * UserProfileEditActivity come back through onActivityResult, which re-reads the store.
 */
package com.zaltevik.adarshmitr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.library.SessionManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class UserProfile extends AppCompatActivity {
    private TextView tvPUser, tvDateBirth, tvGender, tvNumber1, tvEmail, tvLocation, tvCity, tvState, tvCommunity;
    private ImageView ivProfileView;
    private HashMap<String, String> user;
    private SessionManager session;
    private SQLiteHandler db;
    private ScrollView svScroll;
    /**
     * fabHidden is true once fab_close has played after scrolling past the threshold, and false
     * again after fab_open plays; it keeps each animation from restarting on every scroll event.
     */
    private boolean fabHidden = false;
    /**
     * Makes the pre-draw listener record the image height only on the first pass.
     */
    private boolean measured = false;
    /**
     * Measured image height; being static, it is shared by every instance of this screen.
     */
    static int ivH;
    private TextView tvProfileID;
    private FloatingActionButton fabEdit;
    private RelativeLayout rlVerify;
    private Animation fab_open, fab_close;
    /**
     * False when viewing someone else's profile; scrolling past the threshold then hides the
     * button with GONE instead of animating it, and it is never animated back.
     */
    private boolean FabShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // SQLite database handler
        db = new SQLiteHandler(getApplicationContext());
        // session manager
        session = new SessionManager(getApplicationContext());
        // When the session is not logged in, the local user rows are cleared and LoginActivity is
        // started; this screen finishes without setting up anything else.
        if (!session.isLoggedIn()) {
            session.setLogin(false);
            db.deleteUsers();
            Intent intent = new Intent(UserProfile.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        user = new HashMap<>();

        tvProfileID = findViewById(R.id.profileID);
        tvPUser = findViewById(R.id.tvPUser);
        tvDateBirth = findViewById(R.id.tvDateBirth);
        tvGender = findViewById(R.id.tvGender);
        tvNumber1 = findViewById(R.id.tvNumber1);
        tvEmail = findViewById(R.id.tvEmail);
        tvLocation = findViewById(R.id.tvLocation);
        tvCity = findViewById(R.id.tvCity);
        tvState = findViewById(R.id.tvState);
        tvCommunity = findViewById(R.id.tvCommunity);
        ivProfileView = findViewById(R.id.collaps_user);
        fabEdit = findViewById(R.id.fabEdit);
        rlVerify = findViewById(R.id.rlVerify);
        // The verified badge starts hidden and is shown only when the fetched or stored data marks
        // the user as verified.
        rlVerify.setVisibility(View.GONE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.ProfileTitle));

        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 when the key is absent, so a bundle without profileID is treated as
            // ID 0.
            final int profileID = extras.getInt("profileID");
            // A match with AppConfig.UID means the viewer is looking at their own profile, which
            // is editable and read from the local store.
            if (profileID == Integer.parseInt(AppConfig.UID)) {
                fabEdit.setVisibility(View.VISIBLE);
                FabShow = true;
                // The stored row is read once to get the uid for reAcquire, then read again so
                // user holds what the store returns after that call.
                user = db.getUserDetails();
                Functions.reAcquire(user.get("uid"), getApplicationContext(), db);
                user = new HashMap<>();
                user = db.getUserDetails();
            } else {
                tvProfileID.setVisibility(View.GONE);
                fabEdit.setVisibility(View.INVISIBLE);
                FabShow = false;
                // Another user's details are written straight into the views in onSuccess; user
                // stays an empty map, so the local-store fill further down is skipped.
                Functions.getUserProfile(extras.getInt("profileID"), getApplicationContext(), new Functions.ProfileCallback() {
                    public String phone, email, location;

                    @Override
                    public void onSuccess(HashMap<String, String> details) {
                        tvPUser.setText(details.get("name"));
                        tvDateBirth.setText(details.get("birthdate"));
                        tvGender.setText(details.get("gender"));
                        // When the private flag is anything but "false" (case ignored), phone,
                        // email and location show a placeholder text; name, birthdate, gender,
                        // state, city and community are always shown.
                        if (details.get("private").toLowerCase().equals("false")) {
                            phone = details.get("phone");
                            email = details.get("email");
                            location = details.get("location");
                        } else {
                            phone = "private information";
                            email = "private information";
                            location = "private information";
                        }
                        tvNumber1.setText(phone);
                        tvEmail.setText(email);
                        tvLocation.setText(location);
                        tvState.setText(details.get("state"));
                        tvCity.setText(details.get("city"));
                        tvCommunity.setText(details.get("community"));
                        Picasso.get().load(details.get("avatar")).into(ivProfileView);
                        // Only a verified value of "true", in any case, shows the badge.
                        if (details.get("verified").toLowerCase().equals("true")) {
                            rlVerify.setVisibility(View.VISIBLE);
                        } else {
                            rlVerify.setVisibility(View.GONE);
                        }

                    }
                });
            }
        } else {
            // Without extras, the screen shows the logged-in user's own profile, like the
            // matching-ID branch, but the edit button keeps the visibility set in the layout.
            FabShow = true;
            user = db.getUserDetails();
            Functions.reAcquire(user.get("uid"), getApplicationContext(), db);
            user = new HashMap<>();
            user = db.getUserDetails();
        }
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserProfile.this, UserProfileEditActivity.class);
                // The request code lets onActivityResult recognise the edit screen's reply.
                startActivityForResult(intent, AppConfig.RESULT_FOR_PROFILE_UPDATE);
            }
        });
        ivProfileView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The height is only known after layout, so it is read in the first pre-draw
                // instead of in onCreate; returning true lets every draw proceed.
                if (!measured) {
                    ivH = ivProfileView.getMeasuredHeight();
                    session.setIvH(0);
                    // Example: a measured height of 400 stores 350, so once the scroll offset
                    // reaches 350 the button hides and the title becomes the user's name.
                    session.setIvH((ivH - 50));
                }
                measured = true;
                return true;
            }
        });
        svScroll = findViewById(R.id.svScroll);
        svScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // At or beyond the stored threshold the button is hidden. Back below it, fab_open
                // plays only if the button had been closed and the profile belongs to the viewer.
                if (svScroll.getScrollY() >= session.getIvH()) {
                    if (!fabHidden) {
                        if (!FabShow) {
                            fabEdit.setVisibility(View.GONE);
                        } else {
                            fabEdit.startAnimation(fab_close);
                            fabHidden = true;
                        }
                    }
                } else {
                    if (fabHidden && FabShow) {
                        fabEdit.startAnimation(fab_open);
                        fabHidden = false;
                    }
                }
                // At exactly the threshold the first branch wins, so the name is shown; the
                // else-if condition always holds whenever it is reached.
                if (svScroll.getScrollY() >= session.getIvH()) {

                    getSupportActionBar().setTitle(tvPUser.getText().toString());

                } else if (svScroll.getScrollY() <= session.getIvH()) {
                    getSupportActionBar().setTitle(getString(R.string.ProfileTitle));
                }

            }
        });

        // Fetching user details from sqlite
        if (user.size() > 0) {
            // Runs only for the viewer's own profile, since only those branches load user from the
            // store.
            tvPUser.setText(user.get("name"));
            tvDateBirth.setText(user.get("birthdate"));
            tvGender.setText(user.get("gender"));
            tvNumber1.setText(user.get("phone"));
            tvEmail.setText(user.get("email"));
            tvLocation.setText(user.get("location"));
            tvState.setText(user.get("state"));
            tvCity.setText(user.get("city"));
            tvCommunity.setText(user.get("community"));
            tvProfileID.setText("Profile ID : " + user.get("profileID"));
            Picasso.get().load(user.get("avatar")).placeholder(R.drawable.user_avatar).into(ivProfileView);
            Functions.reAcquire(user.get("uid"), getApplicationContext(), db);
            // The stored details are read again 100 ms after the first fill, so values in the
            // database by then replace those shown. State, city, community and profile ID still
            // come from the user map read earlier, and the badge follows AppConfig.verifiedUser.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvPUser.setText(db.getUserDetails().get("name"));
                    tvDateBirth.setText(db.getUserDetails().get("birthdate"));
                    tvGender.setText(db.getUserDetails().get("gender"));
                    tvNumber1.setText(db.getUserDetails().get("phone"));
                    tvEmail.setText(db.getUserDetails().get("email"));
                    tvLocation.setText(db.getUserDetails().get("location"));
                    tvState.setText(user.get("state"));
                    tvCity.setText(user.get("city"));
                    tvCommunity.setText(user.get("community"));
                    tvProfileID.setText("Profile ID : " + user.get("profileID"));
                    Picasso.get().load(db.getUserDetails().get("avatar")).placeholder(R.drawable.user_avatar).into(ivProfileView);
                    if (AppConfig.verifiedUser) {
                        rlVerify.setVisibility(View.VISIBLE);
                    } else {
                        rlVerify.setVisibility(View.GONE);
                    }
                }
            }, 100);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // user details updated
        if (requestCode == AppConfig.RESULT_FOR_PROFILE_UPDATE && resultCode == RESULT_OK) {
            // proUpdate is checked first, so if both extras are true only the text fields are
            // refreshed and the picture is not reloaded.
            if (data.getBooleanExtra("proUpdate", false)) {
                HashMap<String, String> user = db.getUserDetails();

                tvPUser.setText(user.get("name"));
                tvDateBirth.setText(user.get("birthdate"));
                tvGender.setText(user.get("gender"));
                tvNumber1.setText(user.get("phone"));
                tvEmail.setText(user.get("email"));
                tvLocation.setText(user.get("location"));
                tvState.setText(user.get("state"));
                tvCity.setText(user.get("city"));
                tvCommunity.setText(user.get("community"));
                // The profile ID comes from the field user loaded in onCreate, not from the
                // freshly read local map.
                tvProfileID.setText("Profile ID : " + this.user.get("profileID"));
            } else if (data.getBooleanExtra("proPicUpdate", false)) {
                ivProfileView.setVisibility(View.GONE);
                HashMap<String, String> user = db.getUserDetails();
                Log.i("ProUpdatePic",user.get("avatar"));
                ivProfileView.setVisibility(View.VISIBLE);
                // Skipping Picasso's memory and disk caches makes it fetch the avatar again, so a
                // new picture stored under the same address replaces the cached one.
                Picasso.get().load(user.get("avatar")).placeholder(R.drawable.user_avatar).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(ivProfileView);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
