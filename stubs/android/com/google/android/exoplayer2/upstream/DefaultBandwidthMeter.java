// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): accepts the app's calls and reports states; it renders nothing.
package com.google.android.exoplayer2.upstream;

/** The default bandwidth meter. */
public class DefaultBandwidthMeter implements BandwidthMeter {
}
