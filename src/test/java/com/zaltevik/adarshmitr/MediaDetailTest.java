/*
 * Covers MediaActivity, opened from a feed card or from a shared link, and checks what it shows.
 * That includes text formatting, link preview, advert, share text, view counting, error states and
 * which video player is used. Items are added to the fixture store through MediaFeedTest's
 * helpers. Holding the store's lock keeps the server side from answering while a screen is
 * checked. Some tests point AppConfig URLs elsewhere and restore them in finally blocks.
 */
package com.zaltevik.adarshmitr;

import static com.zaltevik.adarshmitr.MediaFeedTest.addItem;
import static com.zaltevik.adarshmitr.MediaFeedTest.findText;
import static com.zaltevik.adarshmitr.MediaFeedTest.id;
import static com.zaltevik.adarshmitr.MediaFeedTest.openFeed;
import static com.zaltevik.adarshmitr.MediaFeedTest.row;
import static com.zaltevik.adarshmitr.MediaFeedTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

/** The media detail screen (MediaActivity), opened from a feed card or a shared link. */
@RunWith(AppTestRunner.class)
public class MediaDetailTest {

    private Driver d;

    @Before
    public void setUp() {
        Fixtures.signIn(Fixtures.user("Detail Reader", false, false));
        d = new Driver();
    }

    private static int views(Map<String, Object> item) {
        synchronized (Fixtures.store()) {
            // The count is read as a Number, so any numeric type in the map works; the lock keeps
            // it consistent with server-side writes.
            return ((Number) item.get("views")).intValue();
        }
    }

    private String shown(String name) {
        return d.<TextView>find(name).getText().toString();
    }

    /** The served page of the seed news item "Free health camp this Sunday". */
    private static String articleUrl() {
        synchronized (Fixtures.store()) {
            for (Map<String, Object> m : Fixtures.store().media) {
                String body = String.valueOf(m.get("body"));
                // Takes the first body containing ".html" and no "youtube", and returns it from
                // the first "http", dropping any text before the link.
                if (body.contains(".html") && !body.contains("youtube")) return body.substring(body.indexOf("http"));
            }
        }
        throw new IllegalStateException("no seed article");
    }

    @Test
    public void newsCardOpensTheItemWithFormattingPreviewAdvertAndCountsTheView() {
        Map<String, Object> news = addItem(1, "Detail news", "0");
        synchronized (Fixtures.store()) {
            // The markers wrap words for formatting: *…* bold, _…_ and ~…~ other styles. The body
            // ends with a link.
            news.put("body", "Doctors check *blood pressure* and _sugar_ for ~a fee~ free. Details: " + articleUrl());
        }
        int before = views(news);
        openFeed(d);

        // Drawn from the card at once; the server's copy (held back here) comes after.
        synchronized (Fixtures.store()) {
            row(d, id(news)).findViewById(R.id.cardMediaNews).performClick();
            d.settle();
            assertEquals(MediaActivity.class, d.current().getClass());
            CharSequence body = d.<TextView>find("tvME_Body").getText();
            // The markers are gone and the trailing link is dropped from the text, so the body
            // ends at "Details:".
            assertEquals("Doctors check blood pressure and sugar for a fee free. Details:", body.toString());
            StyleSpan[] spans = ((Spanned) body).getSpans(0, body.length(), StyleSpan.class);
            // Two StyleSpans are applied; the first is bold and covers exactly "blood pressure".
            assertEquals(2, spans.length);
            assertEquals(Typeface.BOLD, spans[0].getStyle());
            assertEquals("blood pressure", body.subSequence(((Spanned) body).getSpanStart(spans[0]), ((Spanned) body).getSpanEnd(spans[0])).toString());
        }
        assertEquals("Detail news", shown("tvME_Title"));
        assertEquals("Adarsh MITR Desk", shown("tvME_PostBy"));
        // Opening from the card raises the stored view count by one.
        d.waitUntil(() -> views(news) == before + 1, 10000);
        // The trailing link's page is previewed with the article's title.
        d.waitUntil(() -> findText(d.find("rlvTwitter"), "Free health camp this Sunday"), 10000);
        d.waitUntil(() -> d.isShown("adView") && d.isShown("adViewCta"), 10000);
        assertEquals("Order now", shown("adViewCta"));

        d.tap("rlShare");
        Intent chooser = d.hostRequests.get(d.hostRequests.size() - 1).intent;
        // The share chooser wraps the real intent; its text starts with the title between
        // asterisks and a newline, and contains the item's share link.
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("*Detail news*\n"));
        assertTrue(shared.contains("http://share.example/sharer/share/media/" + id(news) + "\n"));
        d.tap("ivME_BackBTN");
        assertEquals(MainActivity.class, d.current().getClass());
    }

    @Test
    public void sharedLinkOpensTheItemOnceTheServerAnswersAndAMissingOneShowsAnError() {
        Map<String, Object> news = addItem(1, "Linked news", "0");
        int before = views(news);
        d.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/sharer/share/media/" + id(news))));
        d.waitUntil(() -> d.current() instanceof MediaActivity && shown("tvME_Title").equals("Linked news"), 15000);
        assertTrue(d.dialogs().isEmpty());
        assertFalse(d.isShown("rlError"));
        // The YouTube-like link of this item is read by Functions.getYouTubeMeta.
        d.waitUntil(() -> findText(d.find("rlvTwitter"), "Annual gathering highlights"), 10000);
        // Opening through a shared link leaves the view count unchanged.
        assertEquals(before, views(news));

        // No item has id 999999, so the screen shows rlError instead of content, and no dialog.
        d.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/sharer/share/media/999999")));
        d.waitUntil(() -> d.current() instanceof MediaActivity && d.isShown("rlError"), 15000);
        assertTrue(d.dialogs().isEmpty());
    }

    @Test
    public void sharedLinkShowsTheErrorWhenTheReplyHasNoItemOrTheServerIsUnreachable() {
        Map<String, Object> news = addItem(1, "Unreadable news", "0");
        String url = AppConfig.GET_MEDIA_ID;
        // a reply without a "media" array, then no connection
        for (String failing : new String[]{AppConfig.mainServer + "main/getChannelList", "http://127.0.0.1:1/muslim/main/getMediaByID"}) {
            AppConfig.GET_MEDIA_ID = failing;
            try {
                d.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/sharer/share/media/" + id(news))));
                d.waitUntil(() -> d.current() instanceof MediaActivity && d.isShown("rlError"), 15000);
            } finally {
                AppConfig.GET_MEDIA_ID = url;
            }
            assertTrue(d.dialogs().isEmpty());
        }
    }

    @Test
    public void videoPlaysInTheExoPlayerForAServedFileAndTheYouTubePlayerForAnId() {
        Map<String, Object> clip = addItem(2, "Served clip", "0");
        Map<String, Object> tube = addItem(2, "YouTube clip", "0");
        synchronized (Fixtures.store()) {
            // A plain video id in "url" makes the item a YouTube clip; the other clip keeps the
            // copied seed's served file.
            tube.put("url", "M7lc1UVf-VE");
        }
        openFeed(d);

        row(d, id(clip)).findViewById(R.id.cardMediaVideo).performClick();
        d.waitUntil(() -> d.current() instanceof MediaActivity && !d.isShown("vidStatus"), 10000);
        assertTrue(d.isShown("exoPlayer"));
        assertFalse(d.isShown("ytPlayerView"));
        // Pressing play hides the play-button overlay.
        d.tap("ivME_PlayBTN");
        assertFalse(d.isShown("ivME_PlayBTNHolder"));
        d.back();

        row(d, id(tube)).findViewById(R.id.cardMediaVideo).performClick();
        d.waitUntil(() -> d.current() instanceof MediaActivity && findText(d.find("ytPlayerView"), "YouTube video M7lc1UVf-VE"), 10000);
        assertFalse(d.isShown("exoPlayer"));
        assertFalse(d.isShown("ivME_YouTubeThumb"));
        d.back();

        // Without a connection the detail names the problem instead of a player.
        AppConfig.netStat = false;
        row(d, id(tube)).findViewById(R.id.cardMediaVideo).performClick();
        d.settle();
        assertEquals(d.current().getString(R.string.no_conn2), shown("vidStatus"));
        assertFalse(d.isShown("ytPlayerView"));
    }
}
