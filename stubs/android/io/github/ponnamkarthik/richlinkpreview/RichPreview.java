// Stand-in for the Rich Link Preview library (io.github.ponnamkarthik.richlinkpreview), written from the app's calls.
package io.github.ponnamkarthik.richlinkpreview;

import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fetches a page with jsoup on a background thread and reads its preview: title, description and
 * image from the og:/twitter: meta tags (falling back to the title element, the description meta
 * and the first img), the site name, type, icon and canonical url. The listener is called on the
 * main thread.
 */
public class RichPreview {
    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RichPreview");
            t.setDaemon(true);
            return t;
        }
    });

    private final ResponseListener responseListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RichPreview(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void getPreview(final String url) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final MetaData metaData = fetch(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onData(metaData);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onError(e);
                        }
                    });
                }
            }
        });
    }

    static MetaData fetch(String url) throws Exception {
        String pageUrl = url.trim();
        if (!pageUrl.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            pageUrl = "http://" + pageUrl;
        }
        Document doc = Jsoup.connect(pageUrl)
                .userAgent("Mozilla/5.0 (Linux; Android) RichPreview")
                .timeout(TIMEOUT_MS)
                .followRedirects(true)
                .get();

        MetaData metaData = new MetaData();
        metaData.setTitle(first(meta(doc, "og:title"), meta(doc, "twitter:title"), doc.title()));
        metaData.setDescription(first(meta(doc, "og:description"), meta(doc, "twitter:description"),
                meta(doc, "description")));

        String image = first(absMeta(doc, "og:image"), absMeta(doc, "og:image:url"), absMeta(doc, "twitter:image"),
                absMeta(doc, "twitter:image:src"));
        if (image.isEmpty()) {
            Element link = doc.selectFirst("link[rel=image_src]");
            if (link != null) {
                image = link.absUrl("href");
            }
        }
        if (image.isEmpty()) {
            Element img = doc.selectFirst("img[src]");
            if (img != null) {
                image = img.absUrl("src");
            }
        }
        metaData.setImageurl(image);

        String host = Uri.parse(doc.location()).getHost();
        metaData.setSitename(first(meta(doc, "og:site_name"), host == null ? "" : host));
        metaData.setMediatype(meta(doc, "og:type"));

        Element icon = doc.selectFirst("link[rel~=(?i)^(shortcut )?icon$][href]");
        metaData.setFavicon(icon != null ? icon.absUrl("href") : "");

        String canonical = absMeta(doc, "og:url");
        if (canonical.isEmpty()) {
            Element link = doc.selectFirst("link[rel=canonical][href]");
            canonical = link != null ? link.absUrl("href") : "";
        }
        metaData.setUrl(canonical.isEmpty() ? url : canonical);
        return metaData;
    }

    private static String meta(Document doc, String name) {
        Element el = doc.selectFirst("meta[property=" + name + "][content], meta[name=" + name + "][content]");
        return el != null ? el.attr("content").trim() : "";
    }

    private static String absMeta(Document doc, String name) {
        Element el = doc.selectFirst("meta[property=" + name + "][content], meta[name=" + name + "][content]");
        return el != null ? el.absUrl("content").trim() : "";
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return "";
    }
}
