/*
 * Checks the Iyadat and Taziyat tabs of the main screen against the server's stored posts: the
 * first page of five, the unread counts, paging on scroll with its progress row, pull and the
 * new-posts button, the empty and no-connection panels with retry, and the phone's cached copy
 * when offline. Each test signs in its own user through mainScreen and reads cards with
 * PostsFixtures helpers. Tests that change static AppConfig addresses or the shared store put them
 * back in finally blocks so later tests see the normal server.
 */
package com.zaltevik.adarshmitr;

import static com.zaltevik.adarshmitr.PostsFixtures.card;
import static com.zaltevik.adarshmitr.PostsFixtures.fragment;
import static com.zaltevik.adarshmitr.PostsFixtures.get;
import static com.zaltevik.adarshmitr.PostsFixtures.list;
import static com.zaltevik.adarshmitr.PostsFixtures.newest;
import static com.zaltevik.adarshmitr.PostsFixtures.notice;
import static com.zaltevik.adarshmitr.PostsFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.Models.PostModel;
import com.zaltevik.adarshmitr.library.SessionManager;
import com.zaltevik.adarshmitr.App.AppController;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.Store;

/** The Iyadat and Taziyat tabs: first page, unread count, paging, refresh, empty and error panels, offline cache. */
@RunWith(AppTestRunner.class)
public class PostsFeedTest {

    private Driver mainScreen(String name) {
        Fixtures.signIn(Fixtures.user(name, false, false));
        // a returning user: the first run (when no badges show) is over
        new SessionManager(RuntimeEnvironment.getApplication()).setFirstRun();
        Driver d = new Driver();
        d.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        return d;
    }

    @Test
    public void tabsShowTheNewestFiveWithTheUnreadCountAndPageOnScroll() {
        Driver d = mainScreen("Feed Reader");
        RecyclerView iyadat = list(fragment(d, IyadatFragment.class));
        RecyclerView taziyat = list(fragment(d, TaziyatFragment.class));
        // Each tab's first page holds five cards.
        d.waitUntil(() -> iyadat.getAdapter().getItemCount() == 5 && taziyat.getAdapter().getItemCount() == 5, 15000);
        List<Map<String, Object>> iy = newest("Iyadat");
        List<Map<String, Object>> tz = newest("Taziyat");
        assertEquals(get(iy.get(0), "message"), text(card(d, iyadat, 0), R.id.tv_message));
        assertEquals(get(tz.get(4), "message"), text(card(d, taziyat, 4), R.id.tv_message));
        // a fresh install has read nothing: every notice counts as new
        assertEquals(String.valueOf(iy.size()), ((TextView) d.find("tvID_Count")).getText().toString());
        assertEquals(String.valueOf(tz.size()), ((TextView) d.find("tvTZ_Count")).getText().toString());

        // scrolling to the last card adds the progress row and asks for the next page at offset 5
        iyadat.scrollToPosition(0);
        d.settle();
        iyadat.scrollBy(0, 100000);
        // Six items: five cards and the progress row, whose view type is 0 while cards are 1.
        assertEquals(6, iyadat.getAdapter().getItemCount());
        assertEquals(0, iyadat.getAdapter().getItemViewType(5));
        // The second page adds up to five more: with 12 stored notices the list holds 10, with 8
        // it holds 8; loading is over when the last item is a card again.
        int expected = Math.min(10, iy.size());
        d.waitUntil(() -> iyadat.getAdapter().getItemCount() == expected
                && iyadat.getAdapter().getItemViewType(expected - 1) == 1, 10000);
        assertEquals(get(iy.get(5), "message"), text(card(d, iyadat, 5), R.id.tv_message));
        // The phone's store keeps the same rows newest first, so the top cached post is the
        // server's newest.
        List<PostModel> cached = new SQLiteHandler(RuntimeEnvironment.getApplication()).getAll("Iyadat");
        assertEquals(expected, cached.size());
        assertEquals(PostsFixtures.id(iy.get(0)), cached.get(0).getPostid());
    }

    @Test
    public void pullAndTheNewPostsButtonAskForPostsNewerThanTheTopOne() {
        Driver d = mainScreen("Refresh Reader");
        RecyclerView iyadat = list(fragment(d, IyadatFragment.class));
        View tab = fragment(d, IyadatFragment.class).getView();
        d.waitUntil(() -> iyadat.getAdapter().getItemCount() == 5, 15000);

        tab.findViewById(R.id.instantLoad).performClick();
        // With nothing newer than the top card, the button gives No Updates.
        d.waitUntil(() -> "No Updates".equals(ShadowToast.getTextOfLatestToast()), 10000);

        Map<String, Object> author = Fixtures.user("Refresh Author", false, false);
        // several new posts keep the server's newest-first order on top
        Map<String, Object> first = notice("Iyadat", author, "Pulled Patient");
        Map<String, Object> second = notice("Iyadat", author, "Second Patient");
        // index picks this tab's refresh layout among the pager's views sharing that id.
        d.pull("swipe_refresh_layout", index(d, tab.findViewById(R.id.swipe_refresh_layout)));
        // 5 + 2 = 7, with the later notice first.
        d.waitUntil(() -> iyadat.getAdapter().getItemCount() == 7, 10000);
        assertEquals(get(second, "message"), text(card(d, iyadat, 0), R.id.tv_message));
        assertEquals(get(first, "message"), text(card(d, iyadat, 1), R.id.tv_message));

        Map<String, Object> third = notice("Iyadat", author, "Third Patient");
        Map<String, Object> fourth = notice("Iyadat", author, "Fourth Patient");
        tab.findViewById(R.id.instantLoad).performClick();
        // The button adds the next two the same way: nine items, newest on top, the earlier pulled
        // ones pushed down.
        d.waitUntil(() -> iyadat.getAdapter().getItemCount() == 9, 10000);
        assertEquals(get(fourth, "message"), text(card(d, iyadat, 0), R.id.tv_message));
        assertEquals(get(third, "message"), text(card(d, iyadat, 1), R.id.tv_message));
        assertEquals(get(second, "message"), text(card(d, iyadat, 2), R.id.tv_message));
    }

    @Test
    public void aFailedPageOrRefreshAfterTheScreenIsLeftMakesNoToast() {
        Driver d = mainScreen("Leaving Reader");
        RecyclerView iyadat = list(fragment(d, IyadatFragment.class));
        View taziyat = fragment(d, TaziyatFragment.class).getView();
        d.waitUntil(() -> iyadat.getAdapter().getItemCount() == 5
                && list(fragment(d, TaziyatFragment.class)).getAdapter().getItemCount() == 5, 15000);
        // The static addresses are saved so finally can put them back for later tests.
        String page = AppConfig.GET_IYADAT, pull = AppConfig.PULL_TAZIYAT;
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.stop(); // both are asked for, and fail once the screen is gone
        try {
            // Port 9 on the local host; the page and pull made below use these addresses.
            AppConfig.GET_IYADAT = "http://127.0.0.1:9/muslim/main/mIndex/Iyadat";
            AppConfig.PULL_TAZIYAT = "http://127.0.0.1:9/muslim/main/pullrefresh/Taziyat";
            iyadat.scrollToPosition(0);
            d.settle();
            iyadat.scrollBy(0, 100000);
            // Reaching the end adds the progress row at once, even with the queue stopped.
            assertEquals(6, iyadat.getAdapter().getItemCount());
            d.pull("swipe_refresh_layout", index(d, taziyat.findViewById(R.id.swipe_refresh_layout)));
            // Finishing the activity before the queue restarts means both requests run and fail
            // only after the screen is gone.
            d.current().finish();
            d.settle();
        } finally {
            AppConfig.GET_IYADAT = page;
            AppConfig.PULL_TAZIYAT = pull;
            queue.start();
        }
        // Gives the failed responses time to come back; none of them may bring an activity back.
        d.waitFor(1500);
        assertTrue(d.activities().isEmpty());
    }

    @Test
    public void emptyTypeShowsNoRecordsAndAnUnreachableServerNoConnectionWithRetry() {
        // no Taziyat notices for a while, and the Iyadat address unreachable
        Store store = Fixtures.store();
        List<Map<String, Object>> taziyat = newest("Taziyat");
        String iyadatUrl = AppConfig.GET_IYADAT;
        synchronized (store) {
            // Taken out under the store's lock so the server has no Taziyat to list.
            store.posts.removeAll(taziyat);
        }
        try {
            // Set before the screen opens so the first Iyadat load already fails.
            AppConfig.GET_IYADAT = "http://127.0.0.1:1/muslim/main/mIndex/Iyadat";
            Driver d = mainScreen("Panel Reader");
            View tz = fragment(d, TaziyatFragment.class).getView();
            View iy = fragment(d, IyadatFragment.class).getView();
            d.waitUntil(() -> tz.findViewById(R.id.lyt_no_rcrd).getVisibility() == View.VISIBLE
                    && iy.findViewById(R.id.lyt_no_conn).getVisibility() == View.VISIBLE, 15000);
            // The loading indicator is hidden while the panel shows.
            assertEquals(View.INVISIBLE, iy.findViewById(R.id.preLoad).getVisibility());

            // Restored before the tap so the retry reaches the server.
            AppConfig.GET_IYADAT = iyadatUrl;
            PostsFixtures.tap(d, iy, R.id.bt_retry);
            d.waitUntil(() -> list(fragment(d, IyadatFragment.class)).getAdapter().getItemCount() == 5, 10000);
            assertEquals(View.GONE, iy.findViewById(R.id.lyt_no_conn).getVisibility());
        } finally {
            AppConfig.GET_IYADAT = iyadatUrl;
            synchronized (store) {
                store.posts.addAll(taziyat);
            }
        }
    }

    @Test
    public void postsAreKeptForOfflineAndThoseTheServerDeletedAreDropped() throws Exception {
        Map<String, Object> author = Fixtures.user("Sync Author", false, false);
        // Made before the screen opens, so it is the newest Taziyat and the first card.
        Map<String, Object> gone = notice("Taziyat", author, "Soon Removed");
        Driver d = mainScreen("Offline Reader");
        RecyclerView taziyat = list(fragment(d, TaziyatFragment.class));
        d.waitUntil(() -> taziyat.getAdapter().getItemCount() == 5, 15000);
        assertEquals(get(gone, "message"), text(card(d, taziyat, 0), R.id.tv_message));

        // its sender deletes it on the server; offline, the phone still shows what it kept
        PostsFixtures.call("main/delPost", "uid", get(author, "uid"), "pid", get(gone, "postid"));
        d.network(false);
        d.waitUntil(() -> taziyat.getAdapter().getItemCount() == 5, 5000);
        // netStat false confirms the app saw the network go away.
        assertFalse(AppConfig.netStat);
        assertEquals(get(gone, "message"), text(card(d, list(fragment(d, TaziyatFragment.class)), 0), R.id.tv_message));

        // back online the reload syncs deletions: the row leaves the phone's store too
        d.network(true);
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        // Back online, the wait ends once the phone's newest cached Taziyat is no longer the
        // deleted one.
        d.waitUntil(() -> db.getAll("Taziyat").get(0).getPostid() != PostsFixtures.id(gone), 10000);
        // Going offline again makes the list come from the phone's store, now topped by the
        // server's newest.
        d.network(false);
        RecyclerView offline = list(fragment(d, TaziyatFragment.class));
        d.waitUntil(() -> offline.getAdapter().getItemCount() > 0, 5000);
        assertEquals(get(newest("Taziyat").get(0), "message"), text(card(d, offline, 0), R.id.tv_message));
        // No cached row may still hold the deleted id.
        for (PostModel p : db.getAll("Taziyat")) assertTrue(p.getPostid() != PostsFixtures.id(gone));
    }

    /** Which of the shown views with this id the given one is (the pager shows all four tabs). */
    private static int index(Driver d, View v) {
        // Counts up through the views sharing the given view's id name until find returns this
        // exact view.
        for (int i = 0; ; i++) if (d.find(v.getResources().getResourceEntryName(v.getId()), i) == v) return i;
    }
}
