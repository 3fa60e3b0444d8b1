// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): accepts the app's calls and reports states; it renders nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays nothing, but walks through the states a player goes through: prepare() gives BUFFERING
 * and then READY; once READY with playWhenReady set, the first frame is reported and then ENDED.
 * Every change reaches the listeners through the main thread's queue, so listeners added right
 * after prepare() hear it too. release() makes it IDLE and silent.
 */
public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean released;

    SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        this.mediaSource = mediaSource;
        handler.removeCallbacksAndMessages(null);
        changeState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeState(STATE_READY);
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        report();
        if (playWhenReady && playbackState == STATE_READY) {
            playToEnd();
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        playbackState = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
    }

    private void changeState(int state) {
        playbackState = state;
        report();
        if (state == STATE_READY && playWhenReady) {
            playToEnd();
        }
    }

    private void playToEnd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackState != STATE_READY || !playWhenReady) {
                    return;
                }
                for (VideoListener listener : new ArrayList<>(videoListeners)) {
                    listener.onRenderedFirstFrame();
                }
                changeState(STATE_ENDED);
            }
        });
    }

    private void report() {
        final boolean play = playWhenReady;
        final int state = playbackState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(play, state);
                }
            }
        });
    }
}
