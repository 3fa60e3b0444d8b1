// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): accepts the app's calls and reports states; it renders nothing.
package com.google.android.exoplayer2.trackselection;

/** The default track selector. */
public class DefaultTrackSelector extends TrackSelector {
    private final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
