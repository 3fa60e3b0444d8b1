// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): accepts the app's calls and reports events; it plays nothing.
package com.google.android.youtube.player;

/** Why a player could not be made. */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    INTERNAL_ERROR
}
