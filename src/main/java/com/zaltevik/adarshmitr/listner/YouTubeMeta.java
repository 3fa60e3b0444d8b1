package com.zaltevik.adarshmitr.listner;

import io.github.ponnamkarthik.richlinkpreview.MetaData;

/**
 * Receives the title, description and thumbnail of a YouTube page on the main thread, or null when
 * the page could not be read.
 */
public interface YouTubeMeta {

    void metaData(MetaData metaData);
}
