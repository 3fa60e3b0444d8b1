// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): accepts the app's calls and reports states; it renders nothing.
package com.google.android.exoplayer2.source;

/** Media to play. */
public interface MediaSource {
}
