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
