package com.zaltevik.adarshmitr.AppUpdater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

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
        Intent intent = new Intent("com.zaltevik.adarshmitr.down_sync");
        intent.putExtra("showDialog", true);
        mContext.sendBroadcast(intent);
    }

    @Override
    protected String doInBackground(final String... params) {
        InputStream input = null;
        OutputStream output = null;
        try {

            URL url = new URL(this.mURL);
            URLConnection conexion = url.openConnection();
            conexion.connect();

            int lenghtOfFile = conexion.getContentLength();

            input = new BufferedInputStream(url.openStream(), 8192);
            output = new FileOutputStream(this.mFilePath);

            byte data[] = new byte[1024];

            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {

                total += count;
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                output.write(data, 0, count);
            }
            output.flush();

            output.close();
            input.close();

            if (lenghtOfFile > 0 && total != lenghtOfFile) {
                return null;
            }
            return this.mFilePath;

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

        Intent intent = new Intent("com.zaltevik.adarshmitr.down_sync");
        intent.putExtra("progress", Integer.parseInt(progress[0]));
        mContext.sendBroadcast(intent);
    }


    @Override
    protected void onPostExecute(String unused) {
        Intent intent = new Intent("com.zaltevik.adarshmitr.down_sync");
        intent.putExtra("hideDialog", true);
        mContext.sendBroadcast(intent);
        if (unused != null) {
            this.mContext.startActivity(openApkFile(this.mContext, new File(this.mFilePath)));
        }
    }

    private static Intent openApkFile(Context paramContext, File paramFile) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Intent.ACTION_VIEW);

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(paramContext, paramContext.getPackageName() + ".provider", paramFile);
        } else {
            uri = Uri.fromFile(paramFile);
        }
        localIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        return localIntent;
    }

}
