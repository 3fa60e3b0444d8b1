/*
 * Set-up and helpers shared by the Rifaqat tests: a signed-in reader held in me, builders that add
 * posts and comments to the shared Store, and small lookups over the driver's views. setUp signs
 * in a copy of me before each test, and tearDown puts back the Rifaqat URL a test may change.
 * Every helper that touches the Store holds its lock, since the app's requests may read it at the
 * same time.
 */
package com.zaltevik.adarshmitr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/**
 * Set-up and server data shared by the Rifaqat tests: a signed-in reader, posts and comments on the stand-in
 * server, and the Rifaqat tab opened from MainActivity.
 */
abstract class RifaqatTestBase {

    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Taken when the test object is built, before any test changes it, so tearDown can restore it.
     */
    final String rifaqatUrl = AppConfig.GET_RIFAQT;
    Driver d;
    Map<String, Object> me;

    @Before
    public void setUp() {
        me = Fixtures.user("Rifaqat Reader", false, false);
        // As the login reply leaves it: no avatar rather than an empty one (Picasso refuses "").
        Map<String, Object> signedIn = new LinkedHashMap<>(me);
        signedIn.remove("avatar");
        Fixtures.signIn(signedIn);
        d = new Driver();
    }

    @After
    public void tearDown() {
        AppConfig.GET_RIFAQT = rifaqatUrl;
    }

    static Store store() {
        return Fixtures.store();
    }

    /** A post on the server, as the operator or a reader's published or pending post would be kept. */
    static Map<String, Object> post(Map<String, Object> author, String title, int status, String body) {
        synchronized (store()) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("postid", store().nextId("rifaqat"));
            // A null author gives uid "0" and a fixed poster name; otherwise the author's uid and
            // name are used.
            p.put("uid", author == null ? "0" : author.get("uid"));
            p.put("title", title);
            p.put("datetime", "01 Mar 2026, 10:00 AM");
            p.put("body", body);
            p.put("category", "Article");
            p.put("postBy", author == null ? "Adarsh MITR Team" : author.get("name"));
            p.put("image", "");
            p.put("commentCount", 0);
            p.put("postStatus", status);
            // Only status 1 gets an empty message; every other status carries the review notice.
            p.put("postMessage", status == 1 ? "" : "Waiting for review");
            p.put("comments", new ArrayList<Map<String, Object>>());
            store().rifaqat.add(p);
            return p;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> comments(Map<String, Object> post) {
        synchronized (store()) {
            // A copy taken under the lock, so callers read a fixed list while the app may be
            // changing the original.
            return new ArrayList<>((List<Map<String, Object>>) post.get("comments"));
        }
    }

    @SuppressWarnings("unchecked")
    static void comment(Map<String, Object> post, Map<String, Object> by, String text) {
        synchronized (store()) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("cid", store().nextId("rifaqatComment"));
            c.put("uid", by.get("uid"));
            c.put("comment", text);
            c.put("created", System.currentTimeMillis());
            ((List<Map<String, Object>>) post.get("comments")).add(c);
            // Keeps commentCount in step with the list, since cards and views read the count.
            post.put("commentCount", (Integer) post.get("commentCount") + 1);
        }
    }

    int visibleCount() {
        synchronized (store()) {
            int n = 0;
            for (Map<String, Object> p : store().rifaqat) {
                // Counts what the reader should see: every published post and own posts in any
                // status. For one published post, one own pending post and another user's pending
                // post, n is 2.
                if ((Integer) p.get("postStatus") == 1 || me.get("uid").equals(p.get("uid"))) n++;
            }
            return n;
        }
    }

    void openRifaqatTab() {
        d.start(new Intent(app, MainActivity.class));
        d.tap("tvRF_Tab");
        // Returns once any of the three end states shows: cards, no connection, or no records.
        d.waitUntil(() -> d.isShown("rfCard") || d.isShown("lyt_no_conn") || d.isShown("lyt_no_rcrd"), 15000);
    }

    RecyclerView list() {
        return d.find("recycler_view");
    }

    String text(String id, int n) {
        return ((TextView) d.find(id, n)).getText().toString();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String dialogMessage() {
        // Takes the latest dialog as an AlertDialog and reads its message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    int countShown(String id) {
        int n = 0;
        // Asks for index 0, 1, 2 and so on until find throws IllegalArgumentException; with no
        // match it returns 0.
        while (true) {
            try {
                d.find(id, n);
                n++;
            } catch (IllegalArgumentException e) {
                return n;
            }
        }
    }
}
