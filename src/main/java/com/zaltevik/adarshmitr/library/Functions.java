package com.zaltevik.adarshmitr.library;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.R;
import com.zaltevik.adarshmitr.listner.OnDeleteListner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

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

    //region start, main screen and settings

    //endregion

    //region iyadat and taziyat feeds, cards and post detail

    //endregion

    //region posting an iyadat or taziyat notice

    //endregion

    //region rifaqat, profile and search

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
                Log.e(TAG, "deleteRifaqat: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (ConError(error)) {
                                Toast.makeText(context, "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.slow_network, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "deleteRifaqatComment: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (ConError(error)) {
                                Toast.makeText(context, "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.slow_network, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
            }
        }) {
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getUserProfile: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (error.getMessage().length() > 0) {
                            if (ConError(error)) {
                                Toast.makeText(context, "No Connection Made to Server", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.slow_network, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
            }
        }) {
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

    //endregion

    //region media feed and detail

    //endregion

    //region adding media

    //endregion
}
