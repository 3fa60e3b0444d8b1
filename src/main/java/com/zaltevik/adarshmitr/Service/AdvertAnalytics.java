/*
 * Records advert events by posting form fields to an analytics endpoint through the app's Volley
 * request queue. Builder collects advertID, userID, event and source into a QueryBuilder, which
 * already holds its own fixed fields. execute copies those fields into a POST request whose
 * getParams returns the copy, then queues it only when a user ID is configured. The server's reply
 * and any error message are only logged.
 */
package com.zaltevik.adarshmitr.Service;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class AdvertAnalytics {

    public static class Builder {
        private Context mContext;
        private QueryBuilder queryBuilder;

        public Builder(Context context) {
            mContext = context;
            queryBuilder = new QueryBuilder();
        }

        /**
         * The int and String overloads write the same key, so the last setter called for a field
         * wins.
         */
        public Builder setAdvertID(int id) {
            queryBuilder.put("advertID", String.valueOf(id));
            return this;
        }

        public Builder setAdvertID(String id) {
            queryBuilder.put("advertID", id);
            return  this;
        }

        public Builder setUserID(int id) {
            queryBuilder.put("userID", String.valueOf(id));
            return this;
        }

        public Builder setUserID(String id) {
            queryBuilder.put("userID", id);
            return  this;
        }

        public Builder setEvent(String event) {
            queryBuilder.put("event", event);
            return this;
        }

        public Builder setSource(String source) {
            queryBuilder.put("source", source);
            return this;
        }

        public Builder execute() {
            // The request sends the fields as they are now; setters called after execute change
            // only the requests of later execute calls.
            final Map<String, String> params = new HashMap<>(queryBuilder.build());
            // The listeners and getParams run later, when Volley processes the queued request, not
            // during execute.
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConfig.URL_ADVERT_ANALYTICS, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e("advertAnalytics", response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors without a message are dropped and nothing else is logged for them.
                    if (error.getMessage() != null) {
                        Log.e("advertAnalytics", error.getMessage());
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

            };

            // When AppConfig.UID is null the request is built but never queued, so no event is
            // sent. The builder is still returned, so a chained call sees no difference.
            if (AppConfig.UID != null) {
                AppController.getInstance().addToRequestQueue(strReq, "advertAnalytics");
            }
            return this;
        }
    }

}
