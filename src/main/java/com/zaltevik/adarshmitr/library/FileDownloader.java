/*
 * Streams a URL into a file on AsyncTask's worker thread and relays start, progress and outcome to
 * a listener on the main thread. doInBackground returns true only after the whole body is written.
 * onPostExecute then reports success, while a false result or a cancel removes the file and calls
 * onCancelled instead.
 */
package com.zaltevik.adarshmitr.library;

import android.os.AsyncTask;
import android.util.Log;

import com.zaltevik.adarshmitr.listner.FileDownloadListner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on a background thread and reports the percentage done. A failed or
 * cancelled download deletes the partial file and ends in onCancelled, so the file exists only
 * when it is complete.
 */
public class FileDownloader extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = FileDownloader.class.getSimpleName();

    private final String url;
    private final File file;
    private final FileDownloadListner listner;

    public FileDownloader(String url, File file, FileDownloadListner listner) {
        this.url = url;
        this.file = file;
        this.listner = listner;
    }

    @Override
    protected void onPreExecute() {
        listner.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 15 seconds. A stalled connect or read throws an IOException, which
            // ends as a false result.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Server returned HTTP " + connection.getResponseCode() + " for " + url);
                return false;
            }
            // This is -1 when the server sends no length, and then no percentages are published
            // until the final 100.
            long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                // Starting at -1 makes the first percent, even 0, get published. After that a
                // percent is published only when the whole number changes, e.g. 8192 of 200000
                // bytes gives 4.
                int lastPercent = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // After cancel(), the loop stops before writing more, and AsyncTask calls
                    // onCancelled rather than onPostExecute.
                    if (isCancelled()) {
                        return false;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress(percent);
                        }
                    }
                }
            }
            // Makes the listener end at 100 even when the length was unknown or the last percent
            // rounded down.
            publishProgress(100);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Download failed: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listner.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done) {
            listner.onPostExecute();
        } else {
            // Reached for non-200 replies and I/O errors, so a partly written file is not left
            // behind.
            file.delete();
            listner.onCancelled();
        }
    }

    @Override
    protected void onCancelled(Boolean done) {
        file.delete();
        listner.onCancelled();
    }
}
