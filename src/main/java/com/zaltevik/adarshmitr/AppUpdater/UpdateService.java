/*
 * Downloads a file from a URL to a local path on a background thread, then opens it with the
 * package installer. Each step reports to listeners by broadcasting an Intent with the
 * DOWNLOAD_SYNC action: "showDialog" before the download, an integer "progress" while bytes
 * arrive, and "hideDialog" when it ends. The installer is launched only when the background step
 * returns a path.
 */
package com.zaltevik.adarshmitr.AppUpdater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.zaltevik.adarshmitr.Config.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class UpdateService extends AsyncTask<String, String, String> {
    Context mContext;
    String mFilePath, mURL;

    public UpdateService(Context context, String filePath, String url) {
        this.mContext = context;
        this.mFilePath = filePath;
        this.mURL = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent intent = new Intent(AppConfig.DOWNLOAD_SYNC);
        intent.putExtra("showDialog", true);
        mContext.sendBroadcast(intent);
    }

    @Override
    protected String doInBackground(final String... params) {
        InputStream input = null;
        OutputStream output = null;
        try {

            URL url = new URL(mURL);
            URLConnection conexion = url.openConnection();
            conexion.connect();

            // Can be -1 when the server sends no length, so the checks below depend on it.
            int lenghtOfFile = conexion.getContentLength();

            input = new BufferedInputStream(url.openStream(), 8192);
            output = new FileOutputStream(mFilePath);

            byte data[] = new byte[1024];

            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {

                total += count;
                // Percent of bytes read so far; for example, 512 of 2048 bytes gives 25.
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                output.write(data, 0, count);
            }
            output.flush();

            output.close();
            input.close();

            // A short read against a known length returns null, so no partial file is installed.
            if (lenghtOfFile > 0 && total != lenghtOfFile) {
                return null;
            }
            return mFilePath;

        } catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
        } finally {
            // A failed read or write skips the close calls above.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
        }

        return null;
    }

    protected void onProgressUpdate(String... progress) {

        Intent intent = new Intent(AppConfig.DOWNLOAD_SYNC);
        intent.putExtra("progress", Integer.parseInt(progress[0]));
        mContext.sendBroadcast(intent);
    }


    @Override
    protected void onPostExecute(String path) {
        Intent intent = new Intent(AppConfig.DOWNLOAD_SYNC);
        intent.putExtra("hideDialog", true);
        mContext.sendBroadcast(intent);
        // Null means the download failed or was incomplete, so only the dialog is hidden.
        if (path != null) {
            mContext.startActivity(openApkFile(mContext, new File(mFilePath)));
        }
    }

    private static Intent openApkFile(Context context, File apkFile) {
        Intent intent = new Intent();
        // Needed because startActivity may be called from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

}
