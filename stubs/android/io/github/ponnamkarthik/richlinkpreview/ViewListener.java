// Stand-in for the Rich Link Preview library (io.github.ponnamkarthik.richlinkpreview), written from the app's calls.
package io.github.ponnamkarthik.richlinkpreview;

/** Result of {@link RichLinkViewTwitter#setLink(String, ViewListener)}, on the main thread. */
public interface ViewListener {
    void onSuccess(boolean status);

    void onError(Exception e);
}
