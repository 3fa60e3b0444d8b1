// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): accepts the app's calls and reports states; it renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;

/** The default renderers of a context. */
public class DefaultRenderersFactory implements RenderersFactory {
    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
