package com.zaltevik.adarshmitr.library;

import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.Models.CommentModel;
import com.zaltevik.adarshmitr.Models.PostModel;
import com.zaltevik.adarshmitr.R;
import com.zaltevik.adarshmitr.listner.CommentDeleteLisnter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Iterator;
import java.lang.ref.WeakReference;
import com.zaltevik.adarshmitr.listner.OnDeleteListner;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import com.zaltevik.adarshmitr.Adapters.MediaAdapter;
import com.zaltevik.adarshmitr.Models.MediaModel;
import com.zaltevik.adarshmitr.Service.QueryBuilder;
import com.zaltevik.adarshmitr.listner.YouTubeMeta;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import io.github.ponnamkarthik.richlinkpreview.MetaData;

public class Functions {

    private static final String TAG = Functions.class.getSimpleName();

    /**
     * True when the request never reached the server (unreachable host, refused connection).
     */
    public static boolean ConError(VolleyError error) {
        String message = error.getMessage();
        return message != null && (message.contains("EHOSTUNREACH")
                || message.contains("unreachable")
                || message.contains("NoRouteToHost")
                || message.contains("refused")
                || message.contains("ConnectException"));
    }

    /** Answer of getSubscriptionStat: true while the user's paid membership is active. */
    public interface SubscriptionStatus {
        void onResponse(Boolean status);
    }

    private static BroadcastReceiver netReceiver;
    private static Context netContext;
    private static WeakReference<View> netView = new WeakReference<>(null);
    private static WeakReference<Toolbar> netToolbar = new WeakReference<>(null);
    private static Snackbar offlineBar;

    /**
     * Copies a user object of the server (login, register, getUser replies) into the map that
     * SQLiteHandler.addUser stores; null values are left out.
     */
    public static HashMap<String, String> toUserDetails(JSONObject user) throws JSONException {
        HashMap<String, String> details = new HashMap<>();
        Iterator<String> keys = user.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!user.isNull(key))
                details.put(key, user.getString(key));
        }
        return details;
    }

    /**
     * Replaces the stored user row with the server's copy of user uid (URL_REACQUIRE), which
     * brings in changed flags such as isKYC, isBlock and layout1..layout4. Nothing happens without
     * a uid.
     */
    public static void reAcquire(final String uid, final Context ctx, final SQLiteHandler db) {
        if (uid == null)
            return;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_REACQUIRE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        storeUser(uid, ctx, db, jObj);
                    } else {
                        Log.e(TAG, "reAcquire: " + jObj.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "reAcquire: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", uid);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Puts the reply's "user" in place of the stored row and sets AppConfig.verifiedUser and
     * privateUser from it. Only the signed-in user's row is replaced; a reply for a user who has
     * logged out in the meantime is dropped.
     */
    private static void storeUser(String uid, Context ctx, SQLiteHandler db, JSONObject jObj) throws JSONException {
        HashMap<String, String> details = toUserDetails(jObj.getJSONObject("user"));
        if (uid.equals(details.get("uid")) && new SessionManager(ctx).isLoggedIn()) {
            db.deleteUsers();
            db.addUser(details);
            // The user table has no columns for these two flags.
            AppConfig.verifiedUser = "true".equals(details.get("verified"));
            if (details.containsKey("private"))
                AppConfig.privateUser = "true".equals(details.get("private"));
        }
    }

    /**
     * Re-authenticates the stored session with the server (URL_REAUTH), handing it this device and
     * its push token, and stores the user row it sends back. An account the server no longer
     * accepts is signed out here.
     */
    public static void reAuth(final String uid, final Context ctx) {
        if (uid == null)
            return;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_REAUTH, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean("error")) {
                        Toast.makeText(ctx, jObj.getString("message"), Toast.LENGTH_LONG).show();
                        new SessionManager(ctx).setLogin(false);
                        new SQLiteHandler(ctx).deleteUsers();
                    } else {
                        storeUser(uid, ctx, new SQLiteHandler(ctx), jObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "reAuth: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", uid);
                params.put("deviceID", AppConfig.appID == null ? "" : AppConfig.appID);
                params.put("gcmID", AppConfig.GCM_ID == null ? "" : AppConfig.GCM_ID);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Tells the server when the signed-in user was last seen (URL_UPDATE_LAST_SEEN). The request
     * has its own tag, so it survives the exit's cancelPendingRequests.
     */
    public static void updateLastSeen() {
        final String uid = AppConfig.UID;
        if (uid == null)
            return;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_UPDATE_LAST_SEEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "lastSeen: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "lastSeen: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", uid);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "lastSeen");
    }

    /**
     * Keeps AppConfig.netStat in step with the device's connection and shows it on the given
     * screen: offline, the toolbar turns grey and an "offline" bar stays on the view; back online,
     * both go away. Every change of connection also broadcasts AppConfig.SERVER_SYNC, on which the
     * main screen and its feeds reload.
     */
    public static void NetStat(View view, Activity activity, Toolbar toolbar) {
        Context app = activity.getApplicationContext();
        netView = new WeakReference<>(view);
        netToolbar = new WeakReference<>(toolbar);
        if (offlineBar != null) {
            offlineBar.dismiss();
            offlineBar = null;
        }
        showNetStat(app, false);
        if (netReceiver == null || netContext != app) {
            netContext = app;
            netReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    showNetStat(context, true);
                }
            };
            app.registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static void showNetStat(Context ctx, boolean announce) {
        ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn == null ? null : conn.getActiveNetworkInfo();
        boolean online = networkInfo != null && networkInfo.isConnected();
        boolean changed = online != AppConfig.netStat;
        AppConfig.netStat = online;

        Toolbar toolbar = netToolbar.get();
        if (toolbar != null)
            toolbar.setBackgroundColor(ContextCompat.getColor(ctx,
                    online ? R.color.colorPrimary : R.color.offline));
        View view = netView.get();
        if (online) {
            if (offlineBar != null)
                offlineBar.dismiss();
            offlineBar = null;
        } else if (view != null && (offlineBar == null || !offlineBar.isShownOrQueued())) {
            offlineBar = Snackbar.make(view, R.string.offline_hint,
                    Snackbar.LENGTH_INDEFINITE);
            offlineBar.show();
        }
        if (announce && changed) {
            Intent sync = new Intent(AppConfig.SERVER_SYNC);
            sync.setPackage(ctx.getPackageName());
            ctx.sendBroadcast(sync);
        }
    }

    /**
     * Offers the app to the user's contacts through any app that shares text.
     */
    public static void shareWithLove(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_via)));
    }

    /**
     * Asks the server whether the user's paid membership is active (GET_SUBS_STAT/<uid>). The
     * callback gets the server's answer only; a failed request decides nothing.
     */
    public static void getSubscriptionStat(HashMap<String, String> user, final SubscriptionStatus callback) {
        StringRequest strReq = new StringRequest(
                AppConfig.GET_SUBS_STAT + "/" + user.get("uid"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error"))
                        callback.onResponse(jObj.getBoolean("status"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getSubscriptionStat: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "req_subs");
    }

    public interface VolleyCallback {
        void onSuccess(boolean result);
    }

    public interface PostUpdateCallback {
        void onUpdate(JSONArray post);
    }

    public interface PostErrorCallback {
        void onError(String message);
    }

    /**
     * The toast the feeds show for a failed request, as text.
     */
    private static String postErrorText(VolleyError error) {
        if (!AppConfig.netStat)
            return AppController.getInstance().getString(R.string.no_conn2);
        if (error.getMessage() == null)
            return AppController.getInstance().getString(R.string.slow_network);
        if (ConError(error))
            return "No Connection Made to Server";
        return error.getMessage();
    }

    private static Response.ErrorListener postErrorToast(final Context context, final String tag) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag, "Error: " + error.getMessage());
                String message = postErrorText(error);
                if (message.length() > 0)
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Deletes the user's own post on the server. The caller takes the row off its list itself.
     */
    public static void deletePost(final int postId, final Context context) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.DEL_POST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean("error"))
                        Toast.makeText(context, jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, postErrorToast(context, "deletePost")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", AppConfig.UID);
                params.put("pid", String.valueOf(postId));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Reads one post again and puts it in place of its row (found at position, or by its id when
     * the rows have moved), so the card shows the current likes, comments and like state.
     */
    public static void getPostUpdates(final List<PostModel> list, final RecyclerView.Adapter<?> adapter, final int position, final int postId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", String.valueOf(postId));
        params.put("uid", AppConfig.UID);
        getUpdates(params, new PostUpdateCallback() {
            @Override
            public void onUpdate(JSONArray post) {
                try {
                    PostModel model = new Gson().fromJson(post.getJSONObject(0).toString(), PostModel.class);
                    int index = position;
                    if (index < 0 || index >= list.size() || list.get(index) == null || list.get(index).getPostid() != postId) {
                        index = -1;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i) != null && list.get(i).getPostid() == postId) {
                                index = i;
                                break;
                            }
                        }
                    }
                    if (index >= 0) {
                        list.set(index, model);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new PostErrorCallback() {
            @Override
            public void onError(String message) {
                Log.e(TAG, "getPostUpdates: " + message);
            }
        });
    }

    /**
     * Loads one post (params f = post type, pid, uid). The reply's post array goes to onUpdate;
     * a post that does not exist gives onError("Value []"), a failed request the error text.
     */
    public static void getUpdates(final HashMap<String, String> params, final PostUpdateCallback updateCallback, final PostErrorCallback errorCallback) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.GET_POST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray post = response.trim().equals("[]") ? new JSONArray() : new JSONObject(response).getJSONArray("post");
                    if (post.length() > 0)
                        updateCallback.onUpdate(post);
                    else
                        errorCallback.onError("Value []");
                } catch (JSONException e) {
                    errorCallback.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("getUpdates", "Error: " + error.getMessage());
                errorCallback.onError(postErrorText(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> sent = new HashMap<>();
                for (Map.Entry<String, String> e : params.entrySet())
                    if (e.getValue() != null)
                        sent.put(e.getKey(), e.getValue());
                return sent;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Likes or unlikes a post (params uid, pid, state = the like state before the tap) and hands
     * the new state to the callback.
     */
    public static void setLike(final HashMap<String, String> params, final Context context, final VolleyCallback callback) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.POST_LIKES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error"))
                        callback.onSuccess(jObj.getBoolean("islike"));
                    else
                        Toast.makeText(context, jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, postErrorToast(context, "setLike")) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Writes the picture an ImageView shows to a PNG under the external AdarshMITR/.tmp folder
     * (ClearTemp empties it) and returns a Uri to share it by, or null when the view shows no
     * bitmap or the file cannot be written.
     */
    public static Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null)
            return null;
        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + AppConfig.PACKAGE_FOLDER + "/.tmp", "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            Context context = imageView.getContext();
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            } catch (IllegalArgumentException e) {
                return Uri.fromFile(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the pictures written for sharing.
     */
    public static void ClearTemp() {
        File[] files = new File(Environment.getExternalStorageDirectory() + "/" + AppConfig.PACKAGE_FOLDER + "/.tmp").listFiles();
        if (files != null) {
            for (File file : files)
                file.delete();
        }
    }

    /**
     * Deletes the user's own comment at position of a post; on success the row leaves the list
     * and the adapter, and the listener gets the post's new like and comment counts.
     */
    public static void deletePostComment(final int postId, final Context context, final List<CommentModel> list, final RecyclerView.Adapter<?> adapter, int position, final CommentDeleteLisnter listener) {
        if (position < 0 || position >= list.size())
            return;
        final CommentModel comment = list.get(position);
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.DEL_POST_COMMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        int index = list.indexOf(comment);
                        if (index >= 0) {
                            list.remove(index);
                            adapter.notifyItemRemoved(index);
                        }
                        listener.onDelete(jObj.getString("likes"), jObj.getString("comments"));
                    } else {
                        Toast.makeText(context, jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, postErrorToast(context, "deletePostComment")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", AppConfig.UID);
                params.put("pid", String.valueOf(postId));
                params.put("cid", String.valueOf(comment.getPostid()));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Whole days from a post's date (as the notice forms write it, e.g. "25-03-2019") to today:
     * 0 for today, negative for a date to come, Long.MAX_VALUE when the date cannot be read.
     */
    public static long dateDiff(String datepost) {
        if (datepost == null)
            return Long.MAX_VALUE;
        String[] patterns = {"dd-MM-yyyy", "dd/MM/yyyy", "yyyy-MM-dd", "dd MMM yyyy"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                Calendar then = Calendar.getInstance();
                then.setTime(format.parse(datepost.trim()));
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                return Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / (double) AppConfig.ONE_DAY_MILLIS);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * True when the field holds text (trimmed). Otherwise the field is marked with the message, focused, and the
     * message is toasted.
     */
    public static boolean textValidator(EditText editText, String message) {
        if (editText.getText().toString().trim().length() > 0) {
            editText.setError(null);
            return true;
        }
        markError(editText, message);
        return false;
    }

    /**
     * True when the field holds a 10-digit mobile number (starting with 6-9); otherwise it shows the message as
     * textValidator does.
     */
    public static boolean contactValidator(EditText editText, String message) {
        if (editText.getText().toString().trim().matches("[6-9][0-9]{9}")) {
            editText.setError(null);
            return true;
        }
        markError(editText, message);
        return false;
    }

    /**
     * True when the selected item is not the given text (a placeholder). Otherwise the message, if any, is toasted.
     */
    public static boolean spinnerValidator(Spinner spinner, String value, String message) {
        if (!value.equals(String.valueOf(spinner.getSelectedItem())))
            return true;
        toastMessage(spinner.getContext(), message);
        return false;
    }

    /**
     * True only when the spinner shows the given item (e.g. "Other") and its free-text field is filled. With the
     * item selected and the field empty, the message is shown on the field; with another item it is false silently.
     */
    public static boolean spinnerValidator(Spinner spinner, String value, EditText other, String message) {
        if (!value.equals(String.valueOf(spinner.getSelectedItem())))
            return false;
        return textValidator(other, message);
    }

    /**
     * True only when the spinner shows the given item and the dependent spinner is past its placeholder (position 0).
     * With the item selected and the dependent at its placeholder, the message is toasted; with another item it is
     * false silently.
     */
    public static boolean spinnerValidator(Spinner spinner, String value, Spinner dependent, String message) {
        if (!value.equals(String.valueOf(spinner.getSelectedItem())))
            return false;
        if (dependent.getSelectedItemPosition() > 0)
            return true;
        toastMessage(spinner.getContext(), message);
        return false;
    }

    /**
     * Opens a date picker for target and writes the picked date as yyyy-MM-dd (the picker starts at the date already
     * in the field). future and past say whether dates after or before today may be picked. Back and taps outside do
     * not dismiss the picker; its Cancel button does.
     */
    public static void dateSelectorNoBack(final EditText target, Context context, boolean future, boolean past) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(target.getText().toString().trim()));
        } catch (ParseException e) {
            // An empty or foreign text starts the picker at today.
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                target.setError(null);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar today = Calendar.getInstance();
        if (!future)
            dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        if (!past) {
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            dialog.getDatePicker().setMinDate(today.getTimeInMillis());
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opens a 24-hour time picker for target and writes the picked time as HH:mm; dismissed like dateSelectorNoBack.
     */
    public static void timeSelectorNoBack(final EditText target, Context context) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("HH:mm", Locale.US).parse(target.getText().toString().trim()));
        } catch (ParseException e) {
            // An empty or foreign text starts the picker at the current time.
        }
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                target.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                target.setError(null);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.setCancelable(false);
        dialog.show();
    }

    private static void markError(EditText editText, String message) {
        editText.setError(message);
        editText.requestFocus();
        toastMessage(editText.getContext(), message);
    }

    private static void toastMessage(Context context, String message) {
        if (message != null && message.length() > 0)
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Receives another user's profile: name, birthdate, gender, private ("true"/"false"), phone,
     * email, location, state, city, community, avatar (null when the user has none) and verified
     * ("true"/"false").
     */
    public interface ProfileCallback {
        void onSuccess(HashMap<String, String> details);
    }

    /**
     * Asks the server to delete one's own Rifaqat post. The listener hears true only when the
     * server confirms the delete.
     */
    public static void deleteRifaqat(final int postid, final Context context, final OnDeleteListner listner) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.DEL_RIFAQAT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                boolean deleted = false;
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        deleted = true;
                    } else {
                        Toast.makeText(context, jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "deleteRifaqat: " + e.getMessage());
                }
                listner.onResponse(deleted);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                postErrorToast(context, TAG).onErrorResponse(error);
                listner.onResponse(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", AppConfig.UID);
                params.put("rid", String.valueOf(postid));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Asks the server to delete a comment on a Rifaqat post; the caller does not wait for the
     * answer, a refusal is shown as a toast.
     */
    public static void deleteRifaqatComment(final int cid, final Context context) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.DEL_COMMENTS_RIFAQAT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean("error")) {
                        Toast.makeText(context, jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "deleteRifaqatComment: " + e.getMessage());
                }
            }
        }, postErrorToast(context, TAG)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", AppConfig.UID);
                params.put("cid", String.valueOf(cid));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Loads another user's public profile. The callback runs only when the server finds the user.
     */
    public static void getUserProfile(final int profileID, final Context context, final ProfileCallback callback) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.GET_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        JSONObject profile = jObj.getJSONObject("user");
                        HashMap<String, String> details = new HashMap<>();
                        String[] keys = {"name", "birthdate", "gender", "private", "phone", "email", "location",
                                "state", "city", "community", "avatar", "verified"};
                        for (String key : keys) {
                            details.put(key, profile.optString(key, ""));
                        }
                        // Picasso refuses an empty path; null shows no picture.
                        if (details.get("avatar").length() == 0) {
                            details.put("avatar", null);
                        }
                        callback.onSuccess(details);
                    } else {
                        Toast.makeText(context, jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getUserProfile: " + e.getMessage());
                }
            }
        }, postErrorToast(context, TAG)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", String.valueOf(profileID));
                params.put("viewer", String.valueOf(AppConfig.UID));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    public interface MediaLikeCallback {
        void onSuccess(boolean state, int likesCount);
    }

    public interface MediaLikeCommentCallback {
        JSONObject onSuccess(JSONObject list);
    }

    public interface MediaCommentCallback {
        JSONObject onSuccess(JSONObject list);
    }

    /**
     * Counts one view of a media item on the server; the answer is only logged.
     */
    public static void updateMediaView(final int mediaID) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_UPDATE_MEDIA,
                response -> Log.d(TAG, "mediaViewUpdate: " + response),
                error -> Log.e(TAG, "mediaViewUpdate: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                QueryBuilder queryBuilder = new QueryBuilder();
                queryBuilder.put("mediaID", String.valueOf(mediaID));
                if (AppConfig.UID != null) {
                    queryBuilder.put("uid", AppConfig.UID);
                }
                return queryBuilder.build();
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Reads the title, description and thumbnail of a YouTube page on a background thread. The
     * listener gets them on the main thread, or null when the page could not be read.
     */
    public static void getYouTubeMeta(final String url, final YouTubeMeta youTubeMeta) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            MetaData metaData;
            try {
                Document document = Jsoup.connect(url).userAgent("Mozilla/5.0").timeout(15000).get();
                metaData = new MetaData();
                metaData.setUrl(url);
                String title = pageMeta(document, "og:title");
                metaData.setTitle(title.isEmpty() ? document.title() : title);
                String description = pageMeta(document, "og:description");
                metaData.setDescription(description.isEmpty() ? pageMeta(document, "description") : description);
                metaData.setImageurl(pageMeta(document, "og:image"));
            } catch (IOException | IllegalArgumentException e) {
                Log.e(TAG, "getYouTubeMeta: " + e.getMessage());
                metaData = null;
            }
            final MetaData result = metaData;
            handler.post(() -> youTubeMeta.metaData(result));
        }).start();
    }

    private static String pageMeta(Document document, String name) {
        Element element = document.selectFirst("meta[property=\"" + name + "\"], meta[name=\"" + name + "\"]");
        return element == null ? "" : element.attr("content");
    }

    /**
     * The first max characters of the text, or all of it when it is shorter.
     */
    public static String stripText(String text, int max) {
        return text.length() > max ? text.substring(0, max) : text;
    }

    /**
     * True when a downloaded document of this name is in ext/AdarshMITR/documents.
     */
    public static boolean documentExists(String fileName) {
        return !fileName.isEmpty() && new File(Environment.getExternalStorageDirectory() + "/"
                + AppConfig.PACKAGE_FOLDER + "/documents/" + fileName).isFile();
    }

    /**
     * The last path segment of a URL ("" when it has none).
     */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }

    /**
     * Deletes the user's own media item on the server.
     */
    public static void deleteMedia(final int mediaID, final Context context) {
        HashMap<String, String> sendData = new HashMap<>();
        sendData.put("mid", String.valueOf(mediaID));
        mediaRequest(AppConfig.DEL_MEDIA, sendData, context, jObj -> Log.d(TAG, "delMedia: " + jObj));
    }

    /**
     * Likes or unlikes a media item (sendData: uid, mid, state); the callback gets the new state
     * and the number of likes.
     */
    public static void setMediaLike(final HashMap<String, String> sendData, final Context context, final MediaLikeCallback callback) {
        mediaRequest(AppConfig.MEDIA_LIKE, sendData, context,
                jObj -> callback.onSuccess(jObj.optBoolean("state"), jObj.optInt("likes")));
    }

    /**
     * Reads the likes and comments counts of a media item and its newest comment ("lastComment":
     * avatar, username, comment).
     */
    public static void fetchMediaLikeComment(final Context context, final String mediaID, final MediaLikeCommentCallback callback) {
        HashMap<String, String> sendData = new HashMap<>();
        sendData.put("mid", mediaID);
        mediaRequest(AppConfig.GET_LIKE_COMMENTS, sendData, context, callback::onSuccess);
    }

    /**
     * Posts a comment (sendData: uid, mid, comment, lcid). The send view is disabled while the
     * request runs; on success the text box is cleared and the callback gets the answer.
     */
    public static void postMediaComment(final Context context, final HashMap<String, String> sendData, final View view,
                                        final EditText commentEditText, final MediaCommentCallback callback) {
        view.setEnabled(false);
        mediaRequest(AppConfig.POST_MEDIA_COMMENT, sendData, context, jObj -> {
            view.setEnabled(true);
            commentEditText.setText("");
            callback.onSuccess(jObj);
        }, () -> view.setEnabled(true));
    }

    /**
     * Deletes a comment on the server, then writes the item's new counts and newest comment into
     * mediaList[pos] and redraws the feed.
     */
    public static void deleteMediaComment(final int cid, final Context context, final List<MediaModel> mediaList,
                                          final MediaAdapter mediaAdapter, final int pos) {
        HashMap<String, String> sendData = new HashMap<>();
        sendData.put("cid", String.valueOf(cid));
        mediaRequest(AppConfig.DEL_MEDIA_COMMENT, sendData, context, jObj -> {
            if (pos >= 0 && pos < mediaList.size() && mediaList.get(pos) != null) {
                MediaModel mediaModel = mediaList.get(pos);
                mediaModel.setLikes(jObj.optString("likes", mediaModel.getLikes()));
                mediaModel.setComments(jObj.optString("comments", mediaModel.getComments()));
                JSONObject lastComment = jObj.optJSONObject("lastComment");
                if (lastComment != null) {
                    mediaModel.setLcID(lastComment.optInt("cid"));
                    mediaModel.setLcIvUser(lastComment.optString("avatar"));
                    mediaModel.setLcTvUser(lastComment.optString("username"));
                    mediaModel.setLcTvComment(lastComment.optString("comment"));
                }
                mediaAdapter.notifyDataSetChanged();
            }
        });
    }

    private interface MediaReply {
        void onReply(JSONObject jObj);
    }

    private static void mediaRequest(String url, HashMap<String, String> sendData, Context context, MediaReply reply) {
        mediaRequest(url, sendData, context, reply, null);
    }

    /**
     * POSTs sendData (plus uid, token and api_ver) to a media endpoint. A reply with "error": true
     * is shown as a toast of its "msg", network errors as the feed shows them; onFailure then runs.
     */
    private static void mediaRequest(String url, final HashMap<String, String> sendData, final Context context,
                                     final MediaReply reply, final Runnable onFailure) {
        StringRequest strReq = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jObj = new JSONObject(response);
                if (!jObj.optBoolean("error", false)) {
                    reply.onReply(jObj);
                    return;
                }
                Toast.makeText(context, jObj.optString("msg", "Server Error"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Log.e(TAG, "JSON Parsing error: " + e.getMessage());
            }
            if (onFailure != null) {
                onFailure.run();
            }
        }, error -> {
            postErrorToast(context, TAG).onErrorResponse(error);
            if (onFailure != null) {
                onFailure.run();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                QueryBuilder queryBuilder = new QueryBuilder();
                if (AppConfig.UID != null) {
                    queryBuilder.put("uid", AppConfig.UID);
                }
                for (Map.Entry<String, String> entry : sendData.entrySet()) {
                    queryBuilder.put(entry.getKey(), entry.getValue());
                }
                return queryBuilder.build();
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Writes the bitmap the view shows to <external>/AdarshMITR/.<folder>/<fileName> (JPEG, or PNG for a
     * .png name) and returns the file's Uri; null when the view shows no bitmap or the file can't be written.
     */
    public static Uri getLocalBitmapUri(ImageView imageView, String folder, String fileName) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable))
            return null;
        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
        if (bmp == null)
            return null;
        File file = new File(Environment.getExternalStorageDirectory() + "/"
                + AppConfig.PACKAGE_FOLDER + "/." + folder, fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (fileName.toLowerCase().endsWith(".png"))
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            else
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "getLocalBitmapUri: " + e.getMessage());
            return null;
        }
        return Uri.fromFile(file);
    }
}
