// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): accepts the app's calls and reports events; it plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A black frame that names the video it was given. initialize() reports success (on the main
 * thread) with a player that plays nothing: loadVideo/play report buffering, then playing, then
 * stopped (the end); pause reports paused. A released player is silent.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView label;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private PlaybackEventListener listener;
        private String videoId;
        private boolean released;

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadVideo(String videoId) {
            cueVideo(videoId);
            play();
        }

        @Override
        public void cueVideo(String videoId) {
            if (released) {
                return;
            }
            this.videoId = videoId;
            label.setText("YouTube video " + videoId);
        }

        @Override
        public void play() {
            if (released || videoId == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (released || listener == null) {
                        return;
                    }
                    listener.onBuffering(true);
                    listener.onBuffering(false);
                    listener.onPlaying();
                    listener.onStopped();
                }
            });
        }

        @Override
        public void pause() {
            if (released) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && listener != null) {
                        listener.onPaused();
                    }
                }
            });
        }

        @Override
        public void release() {
            released = true;
            listener = null;
        }
    }
}
