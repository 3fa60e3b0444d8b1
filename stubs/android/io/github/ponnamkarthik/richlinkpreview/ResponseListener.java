// Stand-in for the Rich Link Preview library (io.github.ponnamkarthik.richlinkpreview), written from the app's calls.
package io.github.ponnamkarthik.richlinkpreview;

/** Result of {@link RichPreview#getPreview(String)}, on the main thread. */
public interface ResponseListener {
    void onData(MetaData metaData);

    void onError(Exception e);
}
