// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): accepts the app's calls and reports states; it renders nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Data sources for http(s), file and content Uris. */
public class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;
    private final BandwidthMeter bandwidthMeter;

    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter bandwidthMeter) {
        this.context = context;
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }
}
