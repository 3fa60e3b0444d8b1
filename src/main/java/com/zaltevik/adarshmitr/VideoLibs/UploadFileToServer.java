/*
 * Uploads one file as a multipart POST and shows percent progress on a DonutProgress. The
 * constructor measures the file and starts the task itself when it is within
 * AppConfig.MAX_FILE_SIZE; otherwise it reports an error and never runs. doInBackground writes the
 * map entries as form parts, then a file header, the file in 1 KB chunks and a closing boundary,
 * and then reads the reply. A failure is posted to the main thread, where it calls onError and
 * sets error. onPostExecute checks error before reporting success.
 */
package com.zaltevik.adarshmitr.VideoLibs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class UploadFileToServer extends AsyncTask<String, String, String> {

    private Context mContext;
    int totalSize = 0;
    String fileName, selectedPath;
    DonutProgress donut_progress;
    File sourceFile;
    private boolean error;
    Map<String, String> map;
    UploadListener uploadListener;

    public UploadFileToServer(Context context, Map<String, String> map, String selectedPath, DonutProgress donut_progress, UploadListener uploadListener) {
        mContext = context;
        this.selectedPath = selectedPath;
        this.donut_progress = donut_progress;
        sourceFile = new File(selectedPath);
        // The length is cast to int and later divides the byte count for progress. An empty file
        // never enters the read loop, so it is never divided by.
        totalSize = (int) sourceFile.length();
        fileName = sourceFile.getName();
        this.uploadListener = uploadListener;
        this.map = map;
        if (totalSize <= AppConfig.MAX_FILE_SIZE) {
            // Constructing the task starts it, so the constructor must run where AsyncTask.execute
            // may be called, the main thread.
            execute();
        } else {
            // The limit in the message is one MB below MAX_FILE_SIZE, in whole MB.
            uploadListener.onError("File size is larger than " + (AppConfig.MAX_FILE_SIZE - AppConfig.ONE_MB) / AppConfig.ONE_MB + "MB.");
        }
    }

    @Override
    protected void onPreExecute() {
        donut_progress.setProgress(0);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        Log.d("PROG", progress[0]);

        donut_progress.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected String doInBackground(String... params) {
        String boundary = "---------------------------boundary";
        String tail = "\r\n--" + boundary + "--\r\n";
        HttpURLConnection connection = null;
        BufferedInputStream bufferedInputStream = null;
        // This static setting turns off redirects for every HttpURLConnection in the process, not
        // just this one.
        HttpURLConnection.setFollowRedirects(false);
        try {

            connection = (HttpURLConnection) new URL(AppConfig.mHOOK_ADD_VIDEO).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setDoOutput(true);


            String metaData = "--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"" + "metadata" + "\"\r\n\r\n" + "" + "\r\n";
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                metaData += "-----------------------------" + "boundary\r\nContent-Disposition: form-data; name='" + pair.getKey() + "'\r\n\r\n" + pair.getValue() + "\r\n";
                // Removing each entry empties the caller's map, so the same map cannot be reused
                // for another upload.
                it.remove();
            }
            String fileHeader = "-----------------------------" + "boundary\r\nContent-Disposition: form-data; name=\"myFile\"; filename=\""
                    + fileName + "\"\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n";

            // This count covers only the file and the tail; the part header written below states
            // this smaller figure. The metadata bytes are added afterwards.
            long contentLength = sourceFile.length() + tail.length();
            String fileCounter = "Content-length: " + contentLength + "\r\n";
            fileHeader += fileCounter + "\r\n";

            metaData += fileHeader;
            // The metadata and file name go out as UTF-8, so their bytes, not their chars, count.
            byte[] metaBytes = metaData.getBytes("UTF-8");
            contentLength += metaBytes.length;
            connection.setRequestProperty("Content-length", "" + contentLength);
            // In fixed-length mode the stream must carry exactly contentLength bytes: the
            // metadata, the file and the tail. The tail is ASCII, so writeBytes sends one byte per
            // char and its length matches.
            connection.setFixedLengthStreamingMode((int) contentLength);
            connection.connect();


            DataOutputStream request = new DataOutputStream(connection.getOutputStream());
            request.write(metaBytes);
            request.flush();

            byte[] data = new byte[1024];
            long total = 0;
            int count;
            bufferedInputStream = new BufferedInputStream(new FileInputStream(sourceFile));
            while ((count = bufferedInputStream.read(data)) != -1) {
                total += count;
                request.write(data, 0, count);
                request.flush();
                // The cast applies to total before the multiply. For 512000 of 1024000 bytes:
                // 51200000 / 1024000 = 50.
                int prog = (int) total * 100 / totalSize;

                publishProgress("" + prog);
            }

            request.writeBytes(tail);
            request.flush();
            request.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

        } catch (final Exception e) {
            Log.e("UploadServer", String.valueOf(e.getMessage()));
            // The catch posts the error handler before doInBackground returns, so it runs ahead of
            // onPostExecute on the main thread and sets error in time.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // With netStat false, the localized no-connection text is shown. Otherwise
                    // unreachable or refused errors get a generic message and all other errors
                    // pass their own text through.
                    if (AppConfig.netStat) {
                        if (e.getMessage() != null && e.getMessage().length() > 0) {
                            if (e.getMessage().contains("EHOSTUNREACH") ||
                                    e.getMessage().contains("unreachable") ||
                                    e.getMessage().contains("NoRouteToHost") ||
                                    e.getMessage().contains("refused")) {
                                uploadListener.onError("No Connection Made to Server");
                                error = true;
                            } else {
                                error = true;
                                uploadListener.onError(e.getMessage());
                            }
                        } else {
                            error = true;
                            uploadListener.onError("No Connection Made to Server");
                        }
                    } else {
                        error = true;
                        uploadListener.onError(mContext.getString(R.string.no_conn2));
                    }
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // onPostExecute always receives null, so the logged response is always null.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Success is reported only if no error handler ran. An oversized file never reaches here,
        // because the task was never started.
        if (!error) {
            uploadListener.onSuccess("Success");
        }
        Log.e("Response", "Response from server: " + result);

        super.onPostExecute(result);
    }

    /**
     * onSuccess and onError both arrive on the main thread, except the size error, which arrives
     * on the constructor's calling thread.
     */
    public interface UploadListener {
        void onError(String error);

        void onSuccess(String SuccessData);
    }

}
