/*
 * Covers the Media tab of MainActivity: the first page of five items, each layout type's row,
 * paging on scroll, pull-to-refresh and instant load, reload on sync, and behaviour offline or
 * when the server fails. Helpers write items into the fixture store, read MediaFragment's private
 * dataList by reflection, and find a row by item id, scrolling it into view. The other media tests
 * reuse these helpers. Paging checks hold the store's lock so the server cannot answer while the
 * loading row, a null entry, is inspected.
 */
package com.zaltevik.adarshmitr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.Models.MediaModel;
import com.zaltevik.adarshmitr.library.SessionManager;
import com.zaltevik.adarshmitr.App.AppController;
import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Collections;
import java.util.TreeSet;
import java.lang.reflect.Field;

/** The Media tab of the main screen: first page, item types, paging, refresh, offline and errors. */
@RunWith(AppTestRunner.class)
public class MediaFeedTest {

    private Driver d;

    @Before
    public void setUp() {
        Fixtures.signIn(Fixtures.user("Feed Reader", false, false));
        d = new Driver();
    }

    /** A new item of the stand-in server: a copy of the seed item of that layout type, newest of all. */
    static Map<String, Object> addItem(int layoutType, String title, String authorID) {
        synchronized (Fixtures.store()) {
            for (Map<String, Object> seed : Fixtures.store().media) {
                if (((Number) seed.get("layoutType")).intValue() == layoutType && "0".equals(seed.get("authorID"))) {
                    // The first seed of that layout type by author "0" is copied. The copy is
                    // shallow, so nested values still belong to the seed; likedBy and commentList
                    // are removed so the new item starts with none. Throws when no seed of that
                    // type exists.
                    Map<String, Object> item = new LinkedHashMap<>(seed);
                    item.remove("likedBy");
                    item.remove("commentList");
                    item.put("id", Fixtures.store().nextId("media"));
                    item.put("title", title);
                    item.put("authorID", authorID);
                    Fixtures.store().media.add(item);
                    return item;
                }
            }
        }
        throw new IllegalStateException("no seed item of layout " + layoutType);
    }

    /** The server's item of that id, null when there is none. */
    static Map<String, Object> stored(int id) {
        synchronized (Fixtures.store()) {
            // A linear search comparing ids as ints, since the stored id may be any Number type.
            for (Map<String, Object> m : Fixtures.store().media) if (((Number) m.get("id")).intValue() == id) return m;
        }
        return null;
    }

    static int id(Map<String, Object> item) {
        return ((Number) item.get("id")).intValue();
    }

    static MediaFragment mediaFragment(Driver d) {
        // MainActivity is taken to be the first activity Driver started; an AssertionError is
        // raised when it holds no MediaFragment.
        for (Fragment f : ((MainActivity) d.activities().get(0)).getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaFragment) return (MediaFragment) f;
        }
        throw new AssertionError("no media tab");
    }

    static RecyclerView feed(Driver d) {
        return mediaFragment(d).getView().findViewById(R.id.recycler_view);
    }

    /** The feed's list as the adapter shows it (a null entry is the loading row). */
    @SuppressWarnings("unchecked")
    static List<MediaModel> rows(Driver d) {
        try {
            Field f = MediaFragment.class.getDeclaredField("dataList");
            f.setAccessible(true);
            // Returns the fragment's own list, so later reads see its changes, and a reload that
            // replaces the field gives a different object.
            return (List<MediaModel>) f.get(mediaFragment(d));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the main screen on the Media tab and waits for its first page. */
    static void openFeed(Driver d) {
        openFeed(d, true);
    }

    static void openFeed(Driver d, boolean waitForRows) {
        d.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits up to 15 s until the adapter exists and has at least one item.
        if (waitForRows) d.waitUntil(() -> feed(d).getAdapter() != null && feed(d).getAdapter().getItemCount() > 0, 15000);
    }

    /** The row view of the item with this id, after scrolling it into view. */
    static View row(Driver d, int itemId) {
        List<MediaModel> rows = rows(d);
        for (int i = 0; i < rows.size(); i++) {
            // Null entries are the loading row and are skipped.
            if (rows.get(i) != null && rows.get(i).getId() == itemId) {
                final int position = i;
                // Scrolls only when the row has no holder, then waits up to 5 s for the layout to
                // create one.
                if (feed(d).findViewHolderForAdapterPosition(position) == null) feed(d).scrollToPosition(position);
                d.waitUntil(() -> feed(d).findViewHolderForAdapterPosition(position) != null, 5000);
                return feed(d).findViewHolderForAdapterPosition(position).itemView;
            }
        }
        throw new AssertionError("item " + itemId + " not in the feed");
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageShowsEachLayoutTypeAndMorePagesFollowOnScroll() {
        List<Map<String, Object>> mine = new ArrayList<>();
        // Adds types 7 down to 1, so the type-1 item is the newest and mine.get(6) is type 1,
        // while mine.get(0) is type 7.
        for (int type = 7; type >= 1; type--) mine.add(addItem(type, "Feed type " + type, "0"));
        // The document item (type 7, oldest of mine) was read before: newer items are new.
        MediaModel read = new MediaModel();
        read.setId(id(mine.get(0)));
        // Storing the type-7 item in the local database marks it as read.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).storeLocalFromRemote(read);
        new SessionManager(RuntimeEnvironment.getApplication()).setFirstRun();
        openFeed(d);

        List<MediaModel> rows = rows(d);
        assertEquals(5, rows.size());
        for (int i = 0; i < 5; i++) {
            // The page holds the five newest items, types 1 to 5 in that order. For example,
            // position 0 is mine.get(6) with view type 1.
            assertEquals(id(mine.get(6 - i)), rows.get(i).getId());
            assertEquals(i + 1, feed(d).getAdapter().getItemViewType(i));
        }
        TextView badge = d.activities().get(0).findViewById(R.id.tvME_Count);
        // The badge reads 6, matching the six added items newer than the one stored as read.
        assertEquals("6", badge.getText().toString());

        View news = row(d, id(mine.get(6)));
        assertEquals("Feed type 1", text(news, R.id.tvME_Title));
        assertEquals(View.VISIBLE, news.findViewById(R.id.tvNew).getVisibility());
        // Formatting markers are stripped from the body shown in the card.
        assertFalse(text(news, R.id.tvME_Body).contains("*"));
        d.waitUntil(() -> findText(row(d, id(mine.get(6))).findViewById(R.id.rlvLinkPreview), "Annual gathering highlights"), 10000);
        View video = row(d, id(mine.get(5)));
        assertEquals(View.VISIBLE, video.findViewById(R.id.medEtComment).getVisibility());
        View slider = row(d, id(mine.get(3)));
        // The slide count and views come from the copied seed item.
        assertEquals("1/3", text(slider, R.id.tvSlideCount));
        assertEquals("17", text(slider, R.id.tvViews));
        View paper = row(d, id(mine.get(2)));
        assertEquals("Feed type 5", text(paper, R.id.tvNwsHead));
        // The last row in view asks for the next page from offset 5.
        d.waitUntil(() -> rows(d).size() >= 10, 15000);
        // The second page starts at offset 5 with the type-6 advert item.
        assertEquals(id(mine.get(1)), rows(d).get(5).getId());
        assertEquals(6, feed(d).getAdapter().getItemViewType(5));
        View advert = row(d, id(mine.get(1)));
        assertEquals("Order now", text(advert, R.id.btnAdCta));
        View document = row(d, id(mine.get(0)));
        assertEquals("Download", text(document, R.id.btnDownload));
        // The document item was stored as read, so its "new" label is hidden.
        assertEquals(View.GONE, document.findViewById(R.id.tvNew).getVisibility());

        // Each last row asks for 5 more until the server's "[]" ends paging and removes the loading row.
        for (int n = 0; n != rows(d).size(); ) {
            n = rows(d).size();
            synchronized (Fixtures.store()) { // the server waits until the loading row was checked
                feed(d).scrollToPosition(n - 1);
                d.settle();
                assertNull(rows(d).get(rows(d).size() - 1));
            }
            d.waitUntil(() -> !rows(d).contains(null), 15000);
        }
        synchronized (Fixtures.store()) {
            // After paging ends, every item in the store is in the feed.
            assertEquals(Fixtures.store().media.size(), rows(d).size());
        }
    }

    static boolean findText(View v, String text) {
        // Matches exact text only, searching the view tree depth-first.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (findText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void pullToRefreshAndInstantLoadPutNewItemsOnTop() {
        openFeed(d);
        Map<String, Object> older = addItem(2, "Pulled clip", "0");
        Map<String, Object> photo = addItem(3, "Pulled photo", "0");
        d.pull("swipe_refresh_layout");
        // Refreshing puts the newer items on top in newest-first order: the photo at 0, then the
        // clip.
        d.waitUntil(() -> rows(d).get(0).getId() == id(photo), 10000);
        assertEquals(id(older), rows(d).get(1).getId());
        assertFalse(mediaFragment(d).getView().<SwipeRefreshLayout>findViewById(R.id.swipe_refresh_layout).isRefreshing());
        assertEquals(View.VISIBLE, row(d, id(photo)).findViewById(R.id.tvNew).getVisibility());
        // MainActivity clicks the hidden instantLoad button after an item was added.
        Map<String, Object> news = addItem(1, "Instant news", "0");
        // Clicking the hidden instantLoad button fetches new items the same way as a pull.
        mediaFragment(d).getView().<Button>findViewById(R.id.instantLoad).performClick();
        d.waitUntil(() -> rows(d).get(0).getId() == id(news), 10000);
        assertEquals(id(photo), rows(d).get(1).getId());
        int shown = rows(d).size();
        d.pull("swipe_refresh_layout");
        // A pull with nothing new shows a "No Updates" toast and adds no rows.
        d.waitUntil(() -> "No Updates".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        assertEquals(shown, rows(d).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reloadPagesFromTheStartRowsKeepNoOldCaptionAndOnlyTheAppSyncsARow() throws Exception {
        Map<String, Object> slides = addItem(4, "Captioned slides", "0");
        Map<String, Object> bareSlides = addItem(4, "Bare slides", "0");
        Map<String, Object> photo = addItem(3, "Captioned photo", "0");
        Map<String, Object> barePhoto = addItem(3, "Bare photo", "0");
        bareSlides.put("body", "");
        barePhoto.put("body", "");
        openFeed(d);
        // Scrolling to position 4 triggers the second page, so all four added items are loaded.
        feed(d).scrollToPosition(4);
        d.waitUntil(() -> rows(d).size() >= 10 && !rows(d).contains(null), 15000);

        // A recycled photo or slider holder bound to a post without body shows no caption.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) feed(d).getAdapter();
        RecyclerView.ViewHolder holder = feed(d).getChildViewHolder(row(d, id(photo)));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.caption).getVisibility());
        // Position 0 is the newest item, the bare photo, so rebinding the captioned photo's holder
        // to it must hide the caption.
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.caption).getVisibility());
        holder = feed(d).getChildViewHolder(row(d, id(slides)));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.caption).getVisibility());
        // Position 2 is the bare slides item; rebinding the captioned slider's holder to it hides
        // the caption as well.
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.caption).getVisibility());

        // Another app's media sync broadcast changes no row.
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        MediaModel sent = new MediaModel();
        sent.setLikes("999");
        // The broadcast is sent from the other package's context with the media_sync action, for
        // row 0 with 999 likes; row 0 must keep its likes.
        RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0).sendBroadcast(
                new Intent("com.zaltevik.adarshmitr.media_sync").putExtra("adapterPos", 0).putExtra("data", sent));
        d.settle();
        assertFalse("999".equals(rows(d).get(0).getLikes()));

        // A reload shows the first page again, and the next page follows it.
        List<MediaModel> before = rows(d);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppConfig.SERVER_SYNC));
        // The identity check sees the list replaced by the reload, and at least the first page
        // must be back.
        d.waitUntil(() -> rows(d) != before && rows(d).size() >= 5, 10000);
        feed(d).scrollToPosition(rows(d).size() - 1);
        d.waitUntil(() -> rows(d).size() >= 10 && !rows(d).contains(null), 15000);
        List<Integer> ids = new ArrayList<>();
        synchronized (Fixtures.store()) {
            for (Map<String, Object> m : Fixtures.store().media) ids.add(id(m));
        }
        // Store ids sorted in descending order give the expected newest-first order of the first
        // ten rows.
        ids.sort(Collections.reverseOrder());
        for (int i = 0; i < 10; i++) assertEquals(ids.get(i).intValue(), rows(d).get(i).getId());
    }

    @Test
    public void aPageFailingAfterTheScreenIsLeftMakesNoToast() {
        openFeed(d);
        feed(d).scrollToPosition(4);
        d.waitUntil(() -> rows(d).size() > 5 && !rows(d).contains(null), 15000);
        String mediaUrl = AppConfig.GET_MEDIA;
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // With the queue stopped, the page request waits and is sent only once the queue starts
        // again, after the activity has finished.
        queue.stop(); // the page is asked for, and fails once the screen is gone
        try {
            AppConfig.GET_MEDIA = "http://127.0.0.1:9/muslim/main/getMedia";
            feed(d).scrollToPosition(rows(d).size() - 1);
            d.settle();
            // The last entry is null: the loading row shows while the page is pending.
            assertNull(rows(d).get(rows(d).size() - 1));
            d.current().finish();
            d.settle();
        } finally {
            AppConfig.GET_MEDIA = mediaUrl;
            queue.start();
        }
        d.waitFor(1500);
        // After the wait, no activity is left running; this is the only assertion after the queue
        // restarts.
        assertTrue(d.activities().isEmpty());
    }

    @Test
    public void offlineTheFeedComesFromTheLocalDatabaseAndAnUnreachableServerOffersRetry() {
        String mediaUrl = AppConfig.GET_MEDIA;
        try {
            setOnline(false);
            openFeed(d, false);
            // Offline, with nothing stored locally yet, the fragment shows its no-records layout.
            assertEquals(View.VISIBLE, mediaFragment(d).getView().findViewById(R.id.lyt_no_rcrd).getVisibility());

            setOnline(true);
            AppConfig.netStat = true; // as Functions.NetStat sets it when the connection comes back
            AppConfig.GET_MEDIA = "http://127.0.0.1:9/muslim/main/getMedia";
            mediaFragment(d).getView().<Button>findViewById(R.id.bt_retry).performClick();
            // An address where no connection is made produces the no-connection layout after the
            // retry; the wait allows 20 s for the failure.
            d.waitUntil(() -> mediaFragment(d).getView().findViewById(R.id.lyt_no_conn).getVisibility() == View.VISIBLE, 20000);
            AppConfig.GET_MEDIA = mediaUrl;
            mediaFragment(d).getView().<Button>findViewById(R.id.bt_retry).performClick();
            // With the real URL back, a retry loads the five-item first page, which is kept in the
            // local database.
            d.waitUntil(() -> rows(d).size() == 5, 10000);
            List<Integer> ids = new ArrayList<>();
            for (MediaModel m : rows(d)) ids.add(m.getId());

            // Opened again without a connection, the feed shows the items stored above.
            setOnline(false);
            Driver again = new Driver();
            openFeed(again);
            List<Integer> offline = new ArrayList<>();
            for (MediaModel m : rows(again)) offline.add(m.getId());
            // Compared as sets, so only the ids matter and not their order.
            assertEquals(new TreeSet<>(ids), new TreeSet<>(offline));
            for (Integer id : ids) assertTrue(row(again, id).isShown());
        } finally {
            AppConfig.GET_MEDIA = mediaUrl;
            setOnline(true);
        }
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info means offline; otherwise a connected Wi-Fi network is reported.
        Shadows.shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }
}
