// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): accepts the app's calls and reports events; it plays nothing.
package com.google.android.youtube.player;

/** A player of YouTube videos, handed out by {@link YouTubePlayerView#initialize}. */
public interface YouTubePlayer {
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    void setPlaybackEventListener(PlaybackEventListener listener);

    /** Loads the video and plays it. */
    void loadVideo(String videoId);

    /** Loads the video without playing it. */
    void cueVideo(String videoId);

    void play();

    void pause();

    void release();
}
