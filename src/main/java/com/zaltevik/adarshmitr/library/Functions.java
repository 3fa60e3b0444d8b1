package com.zaltevik.adarshmitr.library;

import com.android.volley.VolleyError;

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

    /** Answer of getSubscriptionStat: true while the user's paid membership is active. */
    public interface SubscriptionStatus {
        void onResponse(Boolean status);
    }

    private static android.content.BroadcastReceiver netReceiver;
    private static java.lang.ref.WeakReference<android.view.View> netView = new java.lang.ref.WeakReference<>(null);
    private static java.lang.ref.WeakReference<android.support.v7.widget.Toolbar> netToolbar = new java.lang.ref.WeakReference<>(null);
    private static android.support.design.widget.Snackbar offlineBar;

    /**
     * Copies a user object of the server (login, register, getUser replies) into the map that
     * SQLiteHandler.addUser stores; null values are left out.
     */
    public static java.util.HashMap<String, String> toUserDetails(org.json.JSONObject user) throws org.json.JSONException {
        java.util.HashMap<String, String> details = new java.util.HashMap<>();
        java.util.Iterator<String> keys = user.keys();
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
    public static void reAcquire(final String uid, final android.content.Context ctx, final com.zaltevik.adarshmitr.Db.SQLiteHandler db) {
        if (uid == null)
            return;
        com.android.volley.toolbox.StringRequest strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                com.zaltevik.adarshmitr.Config.AppConfig.URL_REACQUIRE, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    org.json.JSONObject jObj = new org.json.JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        java.util.HashMap<String, String> details = toUserDetails(jObj.getJSONObject("user"));
                        // Only the signed-in user's row is replaced; a reply for a user who has
                        // logged out in the meantime is dropped.
                        if (uid.equals(details.get("uid")) && new com.zaltevik.adarshmitr.library.SessionManager(ctx).isLoggedIn()) {
                            db.deleteUsers();
                            db.addUser(details);
                        }
                    } else {
                        android.util.Log.e(TAG, "reAcquire: " + jObj.optString("message"));
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                android.util.Log.e(TAG, "reAcquire: " + error.getMessage());
            }
        }) {
            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = new java.util.HashMap<>();
                params.put("id", uid);
                return params;
            }
        };
        com.zaltevik.adarshmitr.App.AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Re-authenticates the stored session with the server (URL_REAUTH), handing it this device and
     * its push token. An account the server no longer accepts is signed out here.
     */
    public static void reAuth(final String uid, final android.content.Context ctx) {
        if (uid == null)
            return;
        com.android.volley.toolbox.StringRequest strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                com.zaltevik.adarshmitr.Config.AppConfig.URL_REAUTH, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    org.json.JSONObject jObj = new org.json.JSONObject(response);
                    if (jObj.getBoolean("error")) {
                        android.widget.Toast.makeText(ctx, jObj.getString("message"), android.widget.Toast.LENGTH_LONG).show();
                        new com.zaltevik.adarshmitr.library.SessionManager(ctx).setLogin(false);
                        new com.zaltevik.adarshmitr.Db.SQLiteHandler(ctx).deleteUsers();
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                android.util.Log.e(TAG, "reAuth: " + error.getMessage());
            }
        }) {
            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = new java.util.HashMap<>();
                params.put("id", uid);
                params.put("deviceID", com.zaltevik.adarshmitr.Config.AppConfig.appID == null ? "" : com.zaltevik.adarshmitr.Config.AppConfig.appID);
                params.put("gcmID", com.zaltevik.adarshmitr.Config.AppConfig.GCM_ID == null ? "" : com.zaltevik.adarshmitr.Config.AppConfig.GCM_ID);
                return params;
            }
        };
        com.zaltevik.adarshmitr.App.AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Tells the server when the signed-in user was last seen (URL_UPDATE_LAST_SEEN). The request
     * has its own tag, so it survives the exit's cancelPendingRequests.
     */
    public static void updateLastSeen() {
        final String uid = com.zaltevik.adarshmitr.Config.AppConfig.UID;
        if (uid == null)
            return;
        com.android.volley.toolbox.StringRequest strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                com.zaltevik.adarshmitr.Config.AppConfig.URL_UPDATE_LAST_SEEN, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                android.util.Log.d(TAG, "lastSeen: " + response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                android.util.Log.e(TAG, "lastSeen: " + error.getMessage());
            }
        }) {
            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = new java.util.HashMap<>();
                params.put("id", uid);
                return params;
            }
        };
        com.zaltevik.adarshmitr.App.AppController.getInstance().addToRequestQueue(strReq, "lastSeen");
    }

    /**
     * Keeps AppConfig.netStat in step with the device's connection and shows it on the given
     * screen: offline, the toolbar turns grey and an "offline" bar stays on the view; back online,
     * both go away. Every change of connection also broadcasts AppConfig.SERVER_SYNC, on which the
     * main screen and its feeds reload.
     */
    public static void NetStat(android.view.View view, android.app.Activity activity, android.support.v7.widget.Toolbar toolbar) {
        android.content.Context app = activity.getApplicationContext();
        netView = new java.lang.ref.WeakReference<>(view);
        netToolbar = new java.lang.ref.WeakReference<>(toolbar);
        if (offlineBar != null) {
            offlineBar.dismiss();
            offlineBar = null;
        }
        showNetStat(app, false);
        if (netReceiver == null) {
            netReceiver = new android.content.BroadcastReceiver() {
                @Override
                public void onReceive(android.content.Context context, android.content.Intent intent) {
                    showNetStat(context, true);
                }
            };
            app.registerReceiver(netReceiver, new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static void showNetStat(android.content.Context ctx, boolean announce) {
        android.net.ConnectivityManager conn = (android.net.ConnectivityManager) ctx.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = conn == null ? null : conn.getActiveNetworkInfo();
        boolean online = networkInfo != null && networkInfo.isConnected();
        boolean changed = online != com.zaltevik.adarshmitr.Config.AppConfig.netStat;
        com.zaltevik.adarshmitr.Config.AppConfig.netStat = online;

        android.support.v7.widget.Toolbar toolbar = netToolbar.get();
        if (toolbar != null)
            toolbar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(ctx,
                    online ? com.zaltevik.adarshmitr.R.color.colorPrimary : com.zaltevik.adarshmitr.R.color.offline));
        android.view.View view = netView.get();
        if (online) {
            if (offlineBar != null)
                offlineBar.dismiss();
            offlineBar = null;
        } else if (view != null && (offlineBar == null || !offlineBar.isShownOrQueued())) {
            offlineBar = android.support.design.widget.Snackbar.make(view, com.zaltevik.adarshmitr.R.string.offline_hint,
                    android.support.design.widget.Snackbar.LENGTH_INDEFINITE);
            offlineBar.show();
        }
        if (announce && changed) {
            android.content.Intent sync = new android.content.Intent(com.zaltevik.adarshmitr.Config.AppConfig.SERVER_SYNC);
            sync.setPackage(ctx.getPackageName());
            ctx.sendBroadcast(sync);
        }
    }

    /**
     * Offers the app to the user's contacts through any app that shares text.
     */
    public static void shareWithLove(android.app.Activity activity) {
        android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(com.zaltevik.adarshmitr.R.string.app_name));
        share.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(com.zaltevik.adarshmitr.R.string.share_text));
        activity.startActivity(android.content.Intent.createChooser(share, activity.getString(com.zaltevik.adarshmitr.R.string.share_via)));
    }

    /**
     * Asks the server whether the user's paid membership is active (GET_SUBS_STAT/<uid>). The
     * callback gets the server's answer only; a failed request decides nothing.
     */
    public static void getSubscriptionStat(java.util.HashMap<String, String> user, final SubscriptionStatus callback) {
        com.android.volley.toolbox.StringRequest strReq = new com.android.volley.toolbox.StringRequest(
                com.zaltevik.adarshmitr.Config.AppConfig.GET_SUBS_STAT + "/" + user.get("uid"), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    org.json.JSONObject jObj = new org.json.JSONObject(response);
                    if (!jObj.getBoolean("error"))
                        callback.onResponse(jObj.getBoolean("status"));
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                android.util.Log.e(TAG, "getSubscriptionStat: " + error.getMessage());
            }
        });
        com.zaltevik.adarshmitr.App.AppController.getInstance().addToRequestQueue(strReq, "req_subs");
    }

    //endregion

    //region iyadat and taziyat feeds, cards and post detail

    //endregion

    //region posting an iyadat or taziyat notice

    //endregion

    //region rifaqat, profile and search

    //endregion

    //region media feed and detail

    //endregion

    //region adding media

    //endregion
}
