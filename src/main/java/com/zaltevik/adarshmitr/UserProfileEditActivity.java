/*
 * Lets a logged-in user edit their profile and picture, sending changes to the server and copying
 * them into the local SQLite store. onCreate checks the session, fills the form from the stored
 * user row, and starts Volley POSTs that fill the state and community spinners; selecting a state,
 * including the saved one, calls loadCity for its cities. The submit button collects the form into
 * a map for updateProfile, while the picture button starts a pick, crop and upload chain through
 * onActivityResult and uploadImage. A successful save returns RESULT_OK with a flag extra and
 * finishes, so the caller can tell what changed. The user map, the spinner IDs matched against it
 * and the cropped-image file are fields shared by these asynchronous callbacks.
 */
package com.zaltevik.adarshmitr;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.library.SessionManager;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import com.kosalgeek.android.photoutil.ImageBase64;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every spinner filled from a server list puts a "Select ..." hint at position 0, so the server
 * item at index i sits at position i + 1. The stored IDs and the position checks on submit rely on
 * this offset.
 */
public class UserProfileEditActivity extends AppCompatActivity {

    /**
     * Local user store: its row supplies the form's first values, and it is updated after each
     * successful save.
     */
    private SQLiteHandler db;

    private TextView tvFullName, tvDateBirth, tvEmail, tvNumber1, tvLocation;
    private FloatingActionButton fabSubmit;
    private ImageButton ibUProfile;
    private Spinner spGender, spState, spCity, spPrivate, spCommunity;
    private ImageView ivProfileView;

    private SimpleDateFormat dateFormatter;
    private DatePickerDialog datePickerDialog;

    private File profileImageFile;
    private Uri mSavedUri;

    private ScrollView svUP;
    /**
     * Measured height of the profile image, kept in a static field; the scroll threshold stored in
     * the session is derived from it.
     */
    static int ivH;
    private SessionManager session;

    private boolean fabHidden = false;
    /**
     * Set after the first pre-draw pass, so the image height is stored only once.
     */
    private boolean measured = false;

    private Animation fab_open, fab_close;

    /**
     * Spinner positions of the saved state, city and community. Each is i + 1 for the matching
     * server index i, and stays 0 (the hint) when no name matches.
     */
    private int stateID, cityID, communityID;
    private ProgressBar loading;
    private Context mContext;
    /**
     * Path of the cropped photo as reported by GalleryPhoto, set once cropping returns.
     */
    String selectedPhoto;
    GalleryPhoto galleryPhoto;
    /**
     * Stored user row, read once in onCreate. The loaders compare server names against its state,
     * city and community values.
     */
    HashMap<String, String> user;

    /**
     * The free-text community row is shown in place of the spinner while "Other" is chosen;
     * ibComMore switches back to the spinner.
     */
    private LinearLayout llCommunityOther;
    private EditText taz_community;
    private ImageButton ibComMore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // Toolbar Settings
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.ProfileEditTitle));

        // Used only to turn the cropped file's URI into a path.
        galleryPhoto = new GalleryPhoto(getApplicationContext());
        // Progress bar that is visible while the picture upload runs.
        loading = findViewById(R.id.pbUpload);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());
        // Without a live session the login screen is started and this screen finishes without
        // setting up anything else.
        if(!session.isLoggedIn()){
            // session is change or expire.
            session.setLogin(false);
            // Clears the stored user rows along with the login flag before the redirect.
            db.deleteUsers();
            // move to the Login Activity
            Intent loginIntent = new Intent(UserProfileEditActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
            return;
        }

        // Every form field and every name match below reads from this map.
        user = db.getUserDetails();

        // Date Format String
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        // Date Picker Dialog
        Calendar newCalendar = Calendar.getInstance();
        // Adding one month gives 26 July 1994, which becomes the date the picker opens on.
        newCalendar.set(1994, Calendar.JUNE, 26);
        newCalendar.add(Calendar.MONTH, 1);
        llCommunityOther = findViewById(R.id.llCommunityOther);
        taz_community = findViewById(R.id.tazCommunity);
        ibComMore = findViewById(R.id.ibComMore);
        // Leaves "Other" mode: hides the text row, shows the spinner again on the hint and clears
        // the typed text, so submit reads the spinner again. Selecting position 0 does nothing in
        // the community listener, which ignores positions below 1.
        ibComMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llCommunityOther.setVisibility(View.GONE);
                spCommunity.setVisibility(View.VISIBLE);
                spCommunity.setSelection(0);
                taz_community.setText("");
            }
        });
        // GetViewByID
        tvFullName = findViewById(R.id.tvFullName);
        tvDateBirth = findViewById(R.id.tvDateBirth);
        tvNumber1 = findViewById(R.id.tvNumber1);
        tvEmail = findViewById(R.id.tvEmail);
        tvLocation = findViewById(R.id.tvLocation);
        ivProfileView = findViewById(R.id.ivProfileE);

        spGender = findViewById(R.id.spGender);
        spState = findViewById(R.id.spState);
        spCity = findViewById(R.id.spCity);
        spPrivate = findViewById(R.id.spPrivate);
        spCommunity = findViewById(R.id.spCommunity);

        fabSubmit = findViewById(R.id.fabSubmit);
        ibUProfile = findViewById(R.id.ibUProfile);

        // make date field disable
        tvDateBirth.setInputType(InputType.TYPE_NULL);

        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);

        // monthOfYear is zero-based like Calendar's month field, so it goes to set unchanged; the
        // MM pattern prints it one-based, so month 0 appears as 01.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                tvDateBirth.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // Only Male and Female exist, at positions 0 and 1. The stored gender is looked up by
        // exact text, so "Female" selects position 1.
        final List<String> genderModelList = new ArrayList<>();
        genderModelList.add("Male");
        genderModelList.add("Female");
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, genderModelList);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spGender.setAdapter(genderAdapter);
        tvFullName.setText(user.get("name"));
        tvDateBirth.setText(user.get("birthdate"));
        spGender.setSelection(genderAdapter.getPosition(user.get("gender")));
        tvNumber1.setText(user.get("phone"));
        tvEmail.setText(user.get("email"));
        tvLocation.setText(user.get("location"));

        final List<String> privateModelList = new ArrayList<>();
        privateModelList.add("Yes");
        privateModelList.add("No");
        ArrayAdapter<String> privateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, privateModelList);
        privateAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spPrivate.setAdapter(privateAdapter);
        // The shared flag can be null: true selects Yes at position 0, false selects No at
        // position 1, and null leaves the selection as it is.
        if (AppConfig.privateUser != null) {
            if (AppConfig.privateUser) {
                spPrivate.setSelection(0);
            } else {
                spPrivate.setSelection(1);
            }
        }

        // Spinner Drop Down elements
        final List<String> stateModelList = new ArrayList<>();
        mContext = UserProfileEditActivity.this;
        // City stays disabled until loadCity receives a non-empty reply.
        spCity.setEnabled(false);
        // The state request posts no parameters and reads {"states": [{"name": ...}, ...]}. Volley
        // delivers the reply on the main thread after onCreate has returned. An empty body sets no
        // adapter on the state spinner.
        stateModelList.add("Select State");
        // State loading
        StringRequest stateReq = new StringRequest(Request.Method.POST, AppConfig.LOAD_STATES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.length() > 0) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray states = jObj.getJSONArray("states");

                        for (int i = 0; i < states.length(); i++) {
                            JSONObject state = states.getJSONObject(i);
                            stateModelList.add(state.getString("name"));

                            // A name equal to the stored state gives stateID = i + 1 because of
                            // the hint: a match at i = 2 selects position 3.
                            if (state.getString("name").equals(user.get("state"))) {
                                stateID = i + 1;
                            }
                        }
                        // Position 0 is the hint: it cannot be picked and is drawn grey, while all
                        // other rows are black. The community and city adapters follow the same
                        // pattern.
                        ArrayAdapter stateAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, stateModelList) {

                            @Override
                            public boolean isEnabled(int position) {
                                if (position == 0) {
                                    // Disable the first item from Spinner
                                    // First item will be use for hint
                                    return false;
                                } else {
                                    return true;
                                }
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                if (position == 0) {
                                    // Set the disable item text color
                                    tv.setTextColor(Color.GRAY);
                                } else {
                                    tv.setTextColor(Color.BLACK);
                                }
                                return view;
                            }
                        };

                        stateAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        spState.setAdapter(stateAdapter);
                        // After the saved state is selected, its cities are requested at once so
                        // the saved city can be restored. With no match, stateID is 0 and the hint
                        // text itself is posted as the state.
                        spState.setSelection(stateID);
                        HashMap<String, String> stateMap = new HashMap<>();
                        stateMap.put("state", stateModelList.get(stateID));
                        loadCity(mContext, stateMap);
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key is only printed, and nothing on screen
                        // changes.
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            // Message choice: with netStat false, the no_conn2 string; with a null message, a
            // fixed no-connection text; with an empty message, nothing; otherwise
            // Functions.ConError chooses between the fixed text and the raw message.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("loadStates", "Error: " + error.getMessage());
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
                        Toast.makeText(getApplicationContext(), "No Connection Made to Server", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stateReq);

        // Spinner Drop Down elements
        final List<String> cityModelList = new ArrayList<>();
        cityModelList.removeAll(cityModelList);
        cityModelList.add("Select City");
        // Placeholder adapter holding only the hint, so the disabled city spinner has one item
        // until loadCity replaces the adapter.
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, cityModelList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spCity.setAdapter(cityAdapter);

        // Position 0 is the hint and fetches nothing. Any real state calls loadCity again, which
        // builds a new list and adapter on each call.
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    HashMap<String, String> stateMap = new HashMap<>();
                    stateMap.put("state", stateModelList.get(i));
                    loadCity(mContext, stateMap);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Spinner Drop Down elements
        final List<String> communityModelList = new ArrayList<>();
        // The community request has the same shape as the state request, with the array under
        // "community". "Other" is appended after the server names, so with n names it sits at
        // position n + 1.
        communityModelList.add("Select Community");
        // Community loading
        StringRequest communityReq = new StringRequest(Request.Method.POST, AppConfig.LOAD_COMMUNITY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.length() > 0) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray communities = jObj.getJSONArray("community");

                        for (int i = 0; i < communities.length(); i++) {
                            JSONObject community = communities.getJSONObject(i);
                            communityModelList.add(community.getString("name"));

                            // Same hint offset as stateID: a match at index i selects position i +
                            // 1.
                            if (community.getString("name").equals(user.get("community"))) {
                                communityID = i + 1;
                            }
                        }
                        communityModelList.add("Other");
                        ArrayAdapter communityAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, communityModelList) {

                            @Override
                            public boolean isEnabled(int position) {
                                if (position == 0) {
                                    // Disable the first item from Spinner
                                    // First item will be use for hint
                                    return false;
                                } else {
                                    return true;
                                }
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                if (position == 0) {
                                    // Set the disable item text color
                                    tv.setTextColor(Color.GRAY);
                                } else {
                                    tv.setTextColor(Color.BLACK);
                                }
                                return view;
                            }
                        };

                        communityAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        spCommunity.setAdapter(communityAdapter);
                        // If the stored community is not one of the server names, communityID
                        // stays 0 and the hint is shown. A community that was typed into the text
                        // row earlier does not reopen that row.
                        spCommunity.setSelection(communityID);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same message rules as the state listener, except that a null message shows the
                // slow_network string.
                Log.e("loadStates", "Error: " + error.getMessage());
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
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(communityReq);

        // Choosing "Other" swaps the spinner for the text row and focuses the field. The hidden
        // spinner stays on "Other", and submit reads the text row because it checks the row's
        // visibility first.
        spCommunity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i>0){
                    if (spCommunity.getSelectedItem().equals("Other")) {
                        spCommunity.setVisibility(View.GONE);
                        llCommunityOther.setVisibility(View.VISIBLE);
                        taz_community.requestFocus();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Loads the stored avatar URL into the image view and shows the bundled placeholder until
        // the image arrives.
        Picasso.get()
                .load(user.get("avatar"))
                .placeholder(R.drawable.user_avatar)
                .into(ivProfileView);


        // Starts the image chain: the picked image comes back to onActivityResult under
        // RESULT_FOR_USER_PROFILE_PIC_EDIT.
        ibUProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, AppConfig.RESULT_FOR_USER_PROFILE_PIC_EDIT);
            }
        });

        // TYPE_NULL above keeps the keyboard closed, so the date can only be set through the
        // dialog, which opens when the finger lifts. Returning false lets the view still process
        // the touch.
        tvDateBirth.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    datePickerDialog.show();
                }
                return false;
            }

        });

        // Every field is read at click time, so the values sent are whatever the form shows after
        // the loaders have finished.
        fabSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar newDate = Calendar.getInstance();

                // Uses the same dd-MM-yyyy pattern as the birth date and is sent as updated_at.
                String update_at = dateFormatter.format(newDate.getTime());
                // With netStat false nothing is sent and only a toast appears.
                if (AppConfig.netStat) {

                    //update user profile info in database
                    HashMap<String, String> sendData = new HashMap<String, String>();

                    // AppConfig.UID identifies the user on the server. On success the same map is
                    // passed to db.updateUser.
                    sendData.put("id", AppConfig.UID);
                    sendData.put("fullname", tvFullName.getText().toString().trim());
                    sendData.put("datebirth", tvDateBirth.getText().toString().trim());
                    sendData.put("gender", spGender.getSelectedItem().toString().trim());
                    sendData.put("contact", tvNumber1.getText().toString().trim());
                    sendData.put("email", tvEmail.getText().toString().trim());
                    sendData.put("location", tvLocation.getText().toString().trim());
                    // Position 0 is the "Select ..." hint: no state or city chosen is sent empty.
                    if (spState.getSelectedItemPosition() > 0) {
                        sendData.put("state", spState.getSelectedItem().toString().trim());
                    }else{
                        sendData.put("state","");
                    }
                    if (spCity.getSelectedItemPosition() > 0) {
                        sendData.put("city", spCity.getSelectedItem().toString().trim());
                    }else{
                        sendData.put("city","");
                    }
                    sendData.put("private", spPrivate.getSelectedItem().toString().trim());
                    // The community is the spinner's current item, or the typed text in
                    // taz_community while "Other" is active; the hint is sent empty.
                    if (llCommunityOther.getVisibility() == View.VISIBLE) {
                        sendData.put("community", taz_community.getText().toString().trim());
                    } else if (spCommunity.getSelectedItemPosition() > 0) {
                        sendData.put("community", spCommunity.getSelectedItem().toString().trim());
                    } else {
                        sendData.put("community", "");
                    }
                    sendData.put("updated_at", update_at);

                    // The shared flag is set before the request is sent, so it holds the new
                    // choice whatever the server replies.
                    if (spPrivate.getSelectedItem().toString().equals("Yes")) {
                        AppConfig.privateUser = true;
                    } else {
                        AppConfig.privateUser = false;
                    }
                    Log.i("pp", "" + AppConfig.privateUser);

                    updateProfile(sendData);

                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                }

            }
        });

        // On the first pre-draw pass the image has its measured height. The session stores that
        // height minus 50 pixels as the scroll threshold, so a 400-pixel image gives 350.
        // Returning true lets the frame draw.
        ivProfileView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (!measured) {
                    ivH = ivProfileView.getMeasuredHeight();
                    session.setIvH(0);
                    session.setIvH(ivH - 50);
                }
                measured = true;
                return true;
            }
        });

        svUP = findViewById(R.id.svUP);
        svUP.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // fabHidden is true while the button is hidden. The flag ensures each animation runs
                // only once per crossing of the threshold, not on every scroll event.
                if (svUP.getScrollY() >= session.getIvH()) {
                    if (!fabHidden) {
                        fabSubmit.startAnimation(fab_close);
                        fabHidden = true;
                    }
                } else {
                    if (fabHidden) {
                        fabSubmit.startAnimation(fab_open);
                        fabHidden = false;
                    }
                }
            }
        });
    }

    /**
     * Handles two steps, told apart by request code: a picked image is sent to the crop action,
     * and a finished crop is previewed and uploaded. Both steps use profileImageFile and
     * mSavedUri, which are set only in the first step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Runs only for an accepted pick that returned a URI. A cancelled picker matches neither
        // branch.
        if (requestCode == AppConfig.RESULT_FOR_USER_PROFILE_PIC_EDIT && resultCode == RESULT_OK && imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
            final Uri dataUri = imageReturnedIntent.getData();
            // The file name carries the current time in milliseconds, so each crop writes a new
            // file under the .profiles folder; mkdirs creates any missing parent folders.
            profileImageFile = new File(Environment.getExternalStorageDirectory() + "/AdarshMITR/.profiles", "profiles_" + System.currentTimeMillis() + ".jpg");
            profileImageFile.getParentFile().mkdirs();
            mSavedUri = Uri.fromFile(profileImageFile);
            try {
                // The crop intent asks for a square 512 by 512 image written to mSavedUri. The
                // result returns under RESULT_FOR_USER_PROFILE_PIC_CROP.
                Intent intent = new Intent("com.android.camera.action.CROP");
                //indicate image type and Uri
                intent.setData(dataUri);
                //set crop properties here
                intent.putExtra("crop", "true");
                //indicate aspect of desired crop
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                //indicate output X and Y
                intent.putExtra("outputX", 512);
                intent.putExtra("outputY", 512);

                intent.putExtra("output", mSavedUri);
                //retrieve data on return
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                //start the activity - we handle returning in onActivityResult
                startActivityForResult(intent, AppConfig.RESULT_FOR_USER_PROFILE_PIC_CROP);
            } catch (ActivityNotFoundException anfe) {
                //display an error message
                String errorMessage = "This device doesn't support the crop action!";
                // If no app handles the crop action, only this toast is shown and nothing is
                // uploaded.
                Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        // The preview is decoded from the file the crop wrote, not from the returned intent. If
        // that file is missing, the image view keeps its old picture.
        if (requestCode == AppConfig.RESULT_FOR_USER_PROFILE_PIC_CROP && resultCode == RESULT_OK) {
            galleryPhoto.setPhotoUri(mSavedUri);
            selectedPhoto = galleryPhoto.getPath();
            // Stays visible until one of the upload listeners hides it.
            loading.setVisibility(View.VISIBLE);
            if (profileImageFile.exists()) {

                Bitmap bitmap = BitmapFactory.decodeFile(profileImageFile.getAbsolutePath());
                ivProfileView.setImageBitmap(bitmap);
            }
            uploadImage();
        }
    }

    /**
     * POSTs the form map as form parameters and expects JSON with a boolean "error". When it is
     * false, the local row is updated from the same map and the activity finishes with RESULT_OK
     * and proUpdate = true. When it is true, the server's error_msg is shown and the screen stays
     * open.
     */
    private void updateProfile(final HashMap<String, String> sendData) {

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.UPDATE_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that is not JSON, or has no "error" key, is only printed: no toast
                // appears and the screen stays open.
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        Toast.makeText(getApplicationContext(), "Updated Succefully", Toast.LENGTH_SHORT).show();
                        db.updateUser(sendData);
                        Intent startIntent = new Intent();
                        startIntent.putExtra("proUpdate", true);
                        setResult(Activity.RESULT_OK, startIntent);
                        finish();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("UpdateProfile", "Error: " + error.getMessage());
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
                        // When the error has no message (a timeout, for example), a slow-network
                        // notice is shown and the screen stays open for another try.
                        Toast.makeText(getApplicationContext(), R.string.slow_network, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
            }
        }) {

            // The submit map is sent as it is. Each key was filled in the submit handler, with an
            // empty string meaning no choice.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to update url
                return sendData;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Sends the cropped image as Base64, with the user id and the stored name. The reply body is
     * stored as the new avatar value. Only when exactly one local row is updated does the activity
     * wait 3000 ms, so the new preview stays in view, and then finish with RESULT_OK and
     * proPicUpdate = true; otherwise it stays open.
     */
    private void uploadImage() {

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.UPDATE_PROFILE_PIC, new Response.Listener<String>() {
            @Override
            public void onResponse(String imageResponse) {
                loading.setVisibility(View.GONE);
                HashMap<String, String> sendData = new HashMap<String, String>();
                sendData.put("id", AppConfig.UID);
                sendData.put("avatar", imageResponse);

                int rowsAffected = db.updateUserProfile(sendData);
                if (rowsAffected == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent startIntent = new Intent();
                            startIntent.putExtra("proPicUpdate", true);
                            setResult(Activity.RESULT_OK, startIntent);
                            finish();
                        }
                    }, 3000);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setVisibility(View.GONE);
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
        }) {

            // The file is decoded and encoded when Volley builds the request body, not when the
            // request is created, so the cropped file must still exist at that point.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String encodedImage = ImageBase64.encode(BitmapFactory.decodeFile(profileImageFile.getAbsolutePath()));
                // The name is read from the local store when the request is sent.
                HashMap<String, String> tempUserInfo = db.getUserDetails();
                String userName = tempUserInfo.get("name");
                HashMap<String, String> sendData = new HashMap<String, String>();
                sendData.put("uid", AppConfig.UID);
                sendData.put("image", encodedImage);
                sendData.put("name", userName);
                return sendData;
            }

        };

        // Adding request to volley request queue
        Volley.newRequestQueue(this).add(strReq);
    }

    /**
     * Requests the cities of the state named in stateMap and replaces the city spinner's adapter
     * with a new list whose position 0 is the hint. The saved city is matched and selected only
     * when the requested state equals the stored state, so after a change of state the hint is
     * shown.
     */
    public void loadCity(final Context mContext, final HashMap<String, String> stateMap) {
        // Spinner Drop Down elements
        final List<String> cityModelList = new ArrayList<>();
        cityModelList.removeAll(cityModelList);
        cityModelList.add("Select City");

        StringRequest cityReq = new StringRequest(Request.Method.POST, AppConfig.LOAD_CITIES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any non-empty reply enables the spinner, even before the JSON is parsed.
                if (response.length() > 0) {
                    spCity.setEnabled(true);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray cities = jObj.getJSONArray("cities");

                        for (int i = 0; i < cities.length(); i++) {
                            JSONObject city = cities.getJSONObject(i);
                            cityModelList.add(city.getString("name"));
                            // cityID is set to i + 1 only while the saved state's list is parsed;
                            // for other states it keeps its last value and is not applied below.
                            if (stateMap.get("state").equals(user.get("state"))) {
                                if (city.getString("name").equals(user.get("city"))) {
                                    cityID = i + 1;
                                }
                            }
                        }
                        ArrayAdapter cityAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, cityModelList) {

                            @Override
                            public boolean isEnabled(int position) {
                                if (position == 0) {
                                    // Disable the first item from Spinner
                                    // First item will be use for hint
                                    return false;
                                } else {
                                    return true;
                                }
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                if (position == 0) {
                                    // Set the disable item text color
                                    tv.setTextColor(Color.GRAY);
                                } else {
                                    tv.setTextColor(Color.BLACK);
                                }
                                return view;
                            }
                        };

                        cityAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        spCity.setAdapter(cityAdapter);
                        if (stateMap.get("state").equals(user.get("state"))) {
                            spCity.setSelection(cityID);
                        }

                    } catch (JSONException e) {
                        // Parse failures are only printed. The spinner stays enabled with the
                        // adapter it already had.
                        e.printStackTrace();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("loadStates", "Error: " + error.getMessage());
                // Same message rules as the community listener.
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
        }) {

            // Posts a single field, state, holding the selected state's display name.
            @Override
            protected Map<String, String> getParams() {
                return stateMap;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(cityReq);
    }

    /**
     * The up arrow acts like Back; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
