package com.zaltevik.adarshmitr.library;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaltevik.adarshmitr.Adapters.MediaAdapter;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Models.MediaModel;
import com.zaltevik.adarshmitr.R;
import com.zaltevik.adarshmitr.Service.QueryBuilder;
import com.zaltevik.adarshmitr.listner.YouTubeMeta;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    //region start, main screen and settings

    //endregion

    //region iyadat and taziyat feeds, cards and post detail

    //endregion

    //region posting an iyadat or taziyat notice

    //endregion

    //region rifaqat, profile and search

    //endregion

    //region media feed and detail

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
            Log.e(TAG, "Server Error: " + error.getMessage());
            if (AppConfig.netStat) {
                if (error.getMessage() != null) {
                    if (ConError(error)) {
                        Toast.makeText(context, "No Connection Made to Server", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.slow_network, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.no_conn2, Toast.LENGTH_LONG).show();
            }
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

    //endregion

    //region adding media

    //endregion
}
