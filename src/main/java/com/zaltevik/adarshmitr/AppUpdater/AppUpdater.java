package com.zaltevik.adarshmitr.AppUpdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.AppUpdater.enums.Display;
import com.zaltevik.adarshmitr.AppUpdater.enums.UpdateFrom;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Checks the backend's update information (AppConfig.URL_UPDATES_JSON: latestVersion, url,
 * releaseNotes) and, when it names a newer version than the running one, offers it in a dialog
 * whose Update button downloads the APK with UpdateService.
 */
public class AppUpdater {
    private static final String TAG = "appUpdater";
    private final Context context;
    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    private Display display = Display.DIALOG;
    private AlertDialog dialog;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        this.display = display;
        return this;
    }

    public void start() {
        if (updateFrom != UpdateFrom.GOOGLE_PLAY)
            return;
        StringRequest strReq = new StringRequest(AppConfig.URL_UPDATES_JSON, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject update = new JSONObject(response);
                    String latest = update.getString("latestVersion");
                    if (isNewer(latest, installedVersion()))
                        offer(latest, update.getString("url"), update.optJSONArray("releaseNotes"));
                } catch (JSONException e) {
                    Log.e(TAG, "Bad update information: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Update check failed: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, TAG);
    }

    public void stop() {
        AppController.getInstance().cancelPendingRequests(TAG);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private String installedVersion() {
        if (AppConfig.appVer != null)
            return AppConfig.appVer;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Compares dotted version names number by number, e.g. "1.10" is newer than "1.9". */
    static boolean isNewer(String latest, String installed) {
        String[] a = latest.trim().split("\\.");
        String[] b = installed.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y)
                return x > y;
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private void offer(final String version, final String url, JSONArray notes) throws JSONException {
        if (display != Display.DIALOG || (dialog != null && dialog.isShowing()))
            return;
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        StringBuilder message = new StringBuilder(context.getString(R.string.update_available_msg, version));
        if (notes != null) {
            for (int i = 0; i < notes.length(); i++)
                message.append("\n\u2022 ").append(notes.getString(i));
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.update_available)
                .setMessage(message.toString())
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.PACKAGE_FOLDER);
                        dir.mkdirs();
                        File apk = new File(dir, AppConfig.PACKAGE_FOLDER + "-" + version + ".apk");
                        new UpdateService(context, apk.getAbsolutePath(), url).execute();
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .create();
        dialog.show();
    }
}
