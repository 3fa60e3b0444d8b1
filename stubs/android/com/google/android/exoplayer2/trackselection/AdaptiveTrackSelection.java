// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): accepts the app's calls and reports states; it renders nothing.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** A track selection that adapts to the bandwidth. */
public class AdaptiveTrackSelection implements TrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
