// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): accepts the app's calls and reports states; it renders nothing.
package com.google.android.exoplayer2.upstream;

/** Hands out the player's buffer memory in blocks of one size. */
public class DefaultAllocator {
    private final boolean trimOnReset;
    private final int individualAllocationSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }
}
