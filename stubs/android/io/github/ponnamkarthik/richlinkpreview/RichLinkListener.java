// Stand-in for the Rich Link Preview library (io.github.ponnamkarthik.richlinkpreview), written from the app's calls.
package io.github.ponnamkarthik.richlinkpreview;

import android.view.View;

/** A tap on a {@link RichLinkViewTwitter} card. */
public interface RichLinkListener {
    void onClicked(View view, MetaData meta);
}
