// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): accepts the app's calls and reports states; it renders nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/** Makes players. */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector,
                                                    LoadControl loadControl) {
        return new SimpleExoPlayer(renderersFactory, trackSelector, loadControl);
    }
}
