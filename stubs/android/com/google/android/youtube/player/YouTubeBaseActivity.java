// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): accepts the app's calls and reports events; it plays nothing.
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity a YouTubePlayerView lives in. */
public class YouTubeBaseActivity extends Activity {
}
