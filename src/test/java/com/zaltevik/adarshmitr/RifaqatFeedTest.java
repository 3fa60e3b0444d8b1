/*
 * Drives the Rifaqat tab of MainActivity under Robolectric, against posts and comments the base
 * class puts in the shared store. Each test fills the store, starts the activity through the
 * driver d, acts on views by id, and polls with waitUntil until the asynchronous replies are
 * shown. Tests change store().rifaqat while the app may be reading it, so each change is made
 * inside synchronized (store()). One test points AppConfig.GET_RIFAQT at a closed local port, and
 * tearDown in the base class puts the URL back.
 */
package com.zaltevik.adarshmitr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.LinearLayoutManager;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.Models.RifaqatModel;
import com.zaltevik.adarshmitr.library.SessionManager;
import com.zaltevik.adarshmitr.App.AppController;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Rifaqat tab from MainActivity: cards, paging, refresh, offline, errors, deleting one's own post and reader
 * posts.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class RifaqatFeedTest extends RifaqatTestBase {

    @Test
    public void tabShowsCardsPagesPullsAndKeepsThemForOffline() {
        // A second user, whose uid differs from me's, so that user's pending post is left out of
        // visibleCount and should not be listed.
        Map<String, Object> other = Fixtures.user("Farida", false, false);
        Map<String, Object> talked = post(null, "Much talked about", 1, "Body");
        comment(talked, other, "First");
        comment(talked, other, "Second");
        Map<String, Object> pending = post(me, "My pending post", 0, "Mine");
        post(other, "Someone else's pending post", 0, "Not for me");
        // Marks a first run before MainActivity starts, the state in which the badge is expected
        // to count every post as new.
        new SessionManager(app).setFirstRun();
        d.start(new Intent(app, MainActivity.class));

        // The first load counts every post as new on the tab's badge, which clears when the tab is viewed.
        d.waitUntil(() -> d.isShown("tvRF_Count"), 15000);
        // visibleCount counts published posts plus the reader's own in any status, so the badge
        // must match exactly those and skip the other user's pending post.
        assertEquals(String.valueOf(visibleCount()), text("tvRF_Count", 0));
        d.tap("tvRF_Tab");
        assertFalse(d.isShown("tvRF_Count"));

        // First page, newest first: own pending post with its banner and info, then the talked-about one.
        assertEquals(Math.min(5, visibleCount()), list().getAdapter().getItemCount());
        // The own pending post was stored after the talked-about one, so with newest first it is
        // card 0.
        assertEquals("My pending post", text("tvRF_Title", 0));
        assertEquals("Rifaqat Reader", text("tvRF_User", 0));
        assertTrue(d.isShown("llPostStatus"));
        assertTrue(d.isShown("ivMore"));
        // The info icon opens a dialog with the post's postMessage, which post() set to the review
        // notice for status 0.
        d.tap("ivPostMsgInfo");
        assertEquals("Waiting for review", dialogMessage());
        // button1 is Android's positive dialog button; tapping it closes the dialog before the
        // next check.
        d.tap("button1");
        assertEquals("Much talked about", text("tvRF_Title", 1));
        // The two comment() calls raised commentCount to 2, which the card shows as "2 Comments".
        assertEquals("2 Comments", text("tvRF_Comments", 0));
        // Only the reader's own post has the more menu, so exactly one ivMore is found among the
        // shown cards.
        assertEquals(1, countShown("ivMore"));

        // Paging: scrolling down asks for the next pages, down to the oldest post.
        int total = visibleCount();
        LinearLayoutManager layout = (LinearLayoutManager) list().getLayoutManager();
        // Each pass swipes up. The loop stops once every visible post is loaded and the last one
        // is on screen, or after 20 passes, so a stuck pager fails the assertion below instead of
        // hanging.
        for (int i = 0; i < 20 && (list().getAdapter().getItemCount() < total || layout.findLastVisibleItemPosition() < total - 1); i++) {
            d.swipe("recycler_view", true);
            d.waitFor(300);
        }
        assertEquals(total, list().getAdapter().getItemCount());
        // countShown - 1 indexes the bottom-most title found, which should be the oldest post.
        assertEquals("Welcome to Rifaqat", text("tvRF_Title", countShown("tvRF_Title") - 1));

        // Pull to refresh at the top brings a newer post to the top and into SQLite.
        for (int i = 0; i < 20 && layout.findFirstVisibleItemPosition() > 0; i++) {
            // Scrolls back to the top, where a pull starts a refresh rather than a scroll.
            d.swipe("recycler_view", false);
        }
        // Added only after the whole list was loaded, so it has the highest id and can reach the
        // list only through the refresh.
        Map<String, Object> fresh = post(null, "Fresh from the press", 1, "New");
        d.swipe("swipe_refresh_layout", false);
        d.waitUntil(() -> "Fresh from the press".equals(text("tvRF_Title", 0)), 10000);
        assertEquals(total + 1, list().getAdapter().getItemCount());
        // A second pull with nothing newer on the server should answer with the "No Updates"
        // toast.
        d.swipe("swipe_refresh_layout", false);
        d.waitUntil(() -> "No Updates".equals(lastToast()), 10000);

        // A reload (sync) shows the first page again, and paging starts over at the second.
        app.sendBroadcast(new Intent(AppConfig.SERVER_SYNC));
        // The sync broadcast reloads the list, cutting it back to the first page of five.
        d.waitUntil(() -> list().getAdapter().getItemCount() == 5, 10000);
        d.swipe("recycler_view", true);
        // One swipe then fetches the second page, so the count reaches at least ten.
        d.waitUntil(() -> list().getAdapter().getItemCount() >= 10, 10000);

        // Opened again without a connection: the kept posts come from SQLite, without status banners.
        List<Integer> kept = new ArrayList<>();
        // Reads the SQLite copy directly to show that the refreshed post and the own pending post
        // were both saved.
        for (RifaqatModel m : new SQLiteHandler(app).getAllRifaqat()) kept.add(m.getPostid());
        assertTrue(kept.contains(fresh.get("postid")));
        assertTrue(kept.contains(pending.get("postid")));
        d.current().finish();
        d.settle();
        // The activity is finished and settled first, so the next start checks the network afresh;
        // null reports no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openRifaqatTab();
        // netStat is the app's record of whether a connection was found.
        assertFalse(AppConfig.netStat);
        assertEquals(kept.size(), list().getAdapter().getItemCount());
        // Posts read back from SQLite show no status banner, even the pending one.
        assertFalse(d.isShown("llPostStatus"));
    }

    @Test
    public void aReloadDropsThePageStillOnItsWay() {
        post(null, "Brackets [] in a title", 1, "Body"); // a "[]" inside a text is no empty reply
        openRifaqatTab();
        assertEquals("Brackets [] in a title", text("tvRF_Title", 0));
        // Stopping Volley's queue holds the next page request unanswered, so the reload below
        // happens before its reply.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.stop(); // the next page is on its way while the list reloads
        try {
            for (int i = 0; i < 20 && list().getAdapter().getItemCount() == 5; i++) d.swipe("recycler_view", true);
            // With no reply possible, the sixth item cannot be a fetched post; it marks the page
            // still on its way.
            assertEquals(6, list().getAdapter().getItemCount());
            app.sendBroadcast(new Intent(AppConfig.SERVER_SYNC));
            d.waitUntil(() -> list().getAdapter().getItemCount() == 5, 10000);
        } finally {
            // Restarting in finally keeps requests flowing for the rest of the test even if an
            // assertion fails.
            queue.start();
        }
        d.waitFor(1000);
        // The pause gives the held reply time to arrive; a count still at five shows it was
        // dropped, not appended.
        assertEquals(5, list().getAdapter().getItemCount());

        // Paging goes on from the first page.
        for (int i = 0; i < 20 && list().getAdapter().getItemCount() < visibleCount(); i++) {
            d.swipe("recycler_view", true);
            d.waitFor(300);
        }
        assertEquals(visibleCount(), list().getAdapter().getItemCount());
    }

    @Test
    public void noConnectionRetriesAndNoRecordsRefreshes() {
        // Port 1 on the local host refuses the connection, so the first load fails and the
        // no-connection layout shows.
        AppConfig.GET_RIFAQT = "http://127.0.0.1:1/muslim/main/getRifaqat";
        openRifaqatTab();
        assertTrue(d.isShown("lyt_no_conn"));
        assertFalse(d.isShown("rfCard"));
        // The working URL is put back before retry, so the retry succeeds and cards appear.
        AppConfig.GET_RIFAQT = rifaqatUrl;
        d.tap("bt_retry");
        d.waitUntil(() -> d.isShown("rfCard"), 10000);
        assertFalse(d.isShown("lyt_no_conn"));

        List<Map<String, Object>> all;
        // Empties the server's list under its lock, so the sync reply holds no posts and the
        // no-records layout shows.
        synchronized (store()) {
            all = new ArrayList<>(store().rifaqat);
            store().rifaqat.clear();
        }
        try {
            app.sendBroadcast(new Intent(AppConfig.SERVER_SYNC));
            d.waitUntil(() -> d.isShown("lyt_no_rcrd"), 10000);
            d.tap("instantLoad");
            d.waitUntil(() -> "No Updates".equals(lastToast()), 10000);
        } finally {
            synchronized (store()) {
                // addAll at index 0 puts the posts back in their first order.
                store().rifaqat.addAll(0, all);
            }
        }
    }

    @Test
    public void ownRifaqatGoesOnlyWhenTheServerDeletesIt() {
        // gone is stored after kept, so it is the newest card and owns the first ivMore.
        Map<String, Object> kept = post(me, "Refused delete", 1, "Text");
        Map<String, Object> gone = post(me, "To delete", 1, "Text");
        openRifaqatTab();
        int before = list().getAdapter().getItemCount();

        d.tap("ivMore", 0);
        d.menu("mdt_delete");
        d.tap("button1");
        d.waitUntil(() -> !"To delete".equals(text("tvRF_Title", 0)), 10000);
        assertEquals(before - 1, list().getAdapter().getItemCount());
        // contains compares maps by content, so this shows the post left the server's list.
        assertFalse(store().rifaqat.contains(gone));

        // The server no longer has it: it says so and the card stays.
        synchronized (store()) {
            // Removed on the server only, so the card stays in the app and the next delete gets
            // the "no longer exists" reply.
            store().rifaqat.remove(kept);
        }
        d.tap("ivMore", 0);
        d.menu("mdt_delete");
        d.tap("button1");
        d.waitUntil(() -> "This post no longer exists".equals(lastToast()), 10000);
        assertEquals("Refused delete", text("tvRF_Title", 0));
        // The refused delete leaves the count where the first delete put it.
        assertEquals(before - 1, list().getAdapter().getItemCount());
    }

    @Test
    public void readerPostIsCheckedSentAndShownPendingUntilPublished() {
        openRifaqatTab();
        d.tap("btnSuggest");
        assertTrue(d.current() instanceof ReaderPostActivity);
        // Empty fields are refused one at a time, each with its own toast: title, then category,
        // then message.
        d.tap("btnSave");
        assertEquals("Please enter a title", lastToast());
        d.type("etTitle", "  Clean streets  ");
        d.tap("btnSave");
        assertEquals("Please choose a category", lastToast());
        d.pick("spCategory", "Reader Post");
        d.tap("btnSave");
        assertEquals("Please write your message", lastToast());
        d.type("etMessage", "Let us keep our lanes clean.");
        d.tap("btnSave");
        d.waitUntil(() -> d.current() instanceof MainActivity, 10000);

        Map<String, Object> sent = null;
        synchronized (store()) {
            // Finds the post sent by the reader; the loop keeps the last match.
            for (Map<String, Object> p : store().rifaqat) if (me.get("uid").equals(p.get("uid"))) sent = p;
        }
        assertNotNull(sent);
        // The spaces typed around the title were trimmed before sending.
        assertEquals("Clean streets", sent.get("title"));
        assertEquals("Reader Post", sent.get("category"));
        // A new reader post arrives on the server as pending, status 0.
        assertEquals(0, sent.get("postStatus"));

        // Back on the Rifaqat tab, reloaded: the post shows with its pending status.
        d.waitUntil(() -> "Clean streets".equals(text("tvRF_Title", 0)), 10000);
        assertTrue(d.isShown("btnSuggest"));
        assertTrue(d.isShown("llPostStatus"));
        // The banner shows the message the server keeps for the post.
        assertEquals(sent.get("postMessage"), text("tvPostMsg", 0));

        synchronized (store()) {
            // Publishes it on the server as post() does for status 1, an empty message included;
            // the sync reload should then drop the banner.
            sent.put("postStatus", 1);
            sent.put("postMessage", "");
        }
        app.sendBroadcast(new Intent(AppConfig.SERVER_SYNC));
        d.waitUntil(() -> !d.isShown("llPostStatus"), 10000);
        assertEquals("Clean streets", text("tvRF_Title", 0));
    }
}
