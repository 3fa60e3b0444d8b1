// Stand-in for the kosalgeek GenAsync 1.2 library (com.kosalgeek.genasync12), written from the app's calls.
package com.kosalgeek.genasync12;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs postData as an application/x-www-form-urlencoded (UTF-8) form to the URL given to
 * execute(url), on a background thread. On the main thread the reply body (lines joined, trimmed;
 * "" for a non-200 status or a failure) goes to processFinish, and after it any exception to the
 * matching method of the EachExceptionsHandler, so the handler may be set after execute().
 */
public class PostResponseAsyncTask extends AsyncTask<String, Void, String> {
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final HashMap<String, String> postData;
    private final AsyncResponse asyncResponse;
    private final boolean showLoadingMessage;
    private static final String LOADING_MESSAGE = "Loading...";
    private ProgressDialog progressDialog;
    private EachExceptionsHandler eachExceptionsHandler;
    private Exception exception;

    public PostResponseAsyncTask(Context context, HashMap<String, String> postData, AsyncResponse asyncResponse) {
        this(context, postData, true, asyncResponse);
    }

    public PostResponseAsyncTask(Context context, HashMap<String, String> postData, boolean showLoadingMessage,
                                 AsyncResponse asyncResponse) {
        this.context = context;
        this.postData = postData;
        this.showLoadingMessage = showLoadingMessage;
        this.asyncResponse = asyncResponse;
    }

    public void setEachExceptionsHandler(EachExceptionsHandler eachExceptionsHandler) {
        this.eachExceptionsHandler = eachExceptionsHandler;
    }

    @Override
    protected void onPreExecute() {
        if (showLoadingMessage && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(LOADING_MESSAGE);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urls[0]);
            byte[] body = encodeForm(postData).getBytes("UTF-8");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString().trim();
        } catch (Exception e) {
            exception = e;
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encodeForm(Map<String, String> data) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the activity's window is already gone
            }
        }
        if (asyncResponse != null) {
            asyncResponse.processFinish(result);
        }
        if (exception instanceof RuntimeException) {
            throw (RuntimeException) exception;
        }
        if (exception != null && eachExceptionsHandler != null) {
            if (exception instanceof MalformedURLException) {
                eachExceptionsHandler.handleMalformedURLException((MalformedURLException) exception);
            } else if (exception instanceof ProtocolException) {
                eachExceptionsHandler.handleProtocolException((ProtocolException) exception);
            } else if (exception instanceof UnsupportedEncodingException) {
                eachExceptionsHandler.handleUnsupportedEncodingException((UnsupportedEncodingException) exception);
            } else if (exception instanceof IOException) {
                eachExceptionsHandler.handleIOException((IOException) exception);
            }
        }
    }
}
