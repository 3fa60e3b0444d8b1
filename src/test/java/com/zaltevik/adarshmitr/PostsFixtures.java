/*
 * Helpers for the notice feed tests. They write and read notice records in the test server's
 * Store, find the main screen's fragments and their RecyclerView cards, and send form POSTs to the
 * server as a second client would. Every read or write of store.posts happens while holding the
 * store's monitor, the same lock the test classes take around server data. Notices are ordered by
 * their numeric postid. The view helpers expect the Driver's current activity to be a
 * FragmentActivity, and they settle the app after a tap.
 */
package com.zaltevik.adarshmitr;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import stubserver.Store;
import stubserver.TestServer;

/** Set-up for the Iyadat / Taziyat tests: notices on the stand-in server and the feeds' views. */
final class PostsFixtures {

    private PostsFixtures() {
    }

    /** A notice of the type sent by the user, stored as the notice endpoints store one; the newest of all. */
    static Map<String, Object> notice(String type, Map<String, Object> sender, String name) {
        // The lock covers both taking the id from nextId("post") and adding the record, so the two
        // happen as one step with respect to other holders of the store's lock.
        Store store = Fixtures.store();
        synchronized (store) {
            Map<String, Object> p = new LinkedHashMap<>();
            int id = store.nextId("post");
            // The uid goes through String.valueOf, so it parses whether the sender map holds it as
            // a String or as a number. A non-numeric uid throws NumberFormatException.
            p.put("uid", Integer.parseInt(String.valueOf(sender.get("uid"))));
            p.put("postid", id);
            p.put("posttype", type);
            p.put("name", name);
            // The message combines name, type and id. For example, type "Iyadat" and id 12 give "…
            // (Iyadat notice 12)", so each notice's text is distinct and can be searched for on a
            // card.
            p.put("message", name + " (" + type + " notice " + id + ")");
            // Today's date is formatted day-month-year with Locale.US, so the digits do not depend
            // on the JVM's default locale.
            p.put("datepost", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
            p.put("created_at", Store.now());
            // The remaining fixed fields fill every column a stored notice carries, so the feed's
            // card views have a value for each one.
            p.put("add", "Station Road, Kota");
            p.put("community", "Ansari");
            p.put("state", "Rajasthan");
            p.put("city", "Kota");
            p.put("from", "Family of " + name);
            p.put("sender_name", "Arif");
            p.put("sender_relation", "Son");
            p.put("sender_cont", "9876500101");
            p.put("witness_name", "Zaid");
            p.put("witness_relation", "Friend");
            p.put("witness_cont", "9876500102");
            p.put("admit", false);
            // The map added to the store is the same instance that is returned. Later get() and
            // exists() calls therefore see the live record.
            store.posts.add(p);
            return p;
        }
    }

    /** A picture uploaded to the server, as the path a notice keeps. */
    static String picture() throws Exception {
        // Reads the PNG relative to the working directory and hands its bytes to saveUpload with
        // the extension "png". It returns whatever path saveUpload gives.
        return Fixtures.store().saveUpload(Files.readAllBytes(Paths.get("stubs", "server", "files", "taziyat-photo.png")), "png");
    }

    /** The server's notices of a type, newest first. */
    static List<Map<String, Object>> newest(String type) {
        Store store = Fixtures.store();
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (store) {
            // posttype is compared case-insensitively. A missing posttype becomes "null" and is
            // skipped rather than throwing. The matches are copied under the lock so the sort
            // below works on a snapshot.
            for (Map<String, Object> p : store.posts) if (type.equalsIgnoreCase(String.valueOf(p.get("posttype")))) list.add(p);
        }
        // Comparing (b, a) sorts by postid in descending order. For example, ids 3, 7 and 5 come
        // out as 7, 5, 3.
        list.sort((a, b) -> Integer.compare(id(b), id(a)));
        return list;
    }

    static int id(Map<String, Object> post) {
        // Parsing through String.valueOf accepts a postid stored as an Integer or as a String.
        return Integer.parseInt(String.valueOf(post.get("postid")));
    }

    static String get(Map<String, Object> post, String key) {
        synchronized (Fixtures.store()) {
            // A missing key yields the string "null", not null.
            return String.valueOf(post.get(key));
        }
    }

    static boolean exists(Map<String, Object> post) {
        synchronized (Fixtures.store()) {
            // List.contains compares with equals, so any map with the same entries counts as
            // present. A removed record gives false.
            return Fixtures.store().posts.contains(post);
        }
    }

    /** The fragment of that class the main screen's pager holds. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(Driver d, Class<T> cls) {
        // Returns the first fragment of the current activity's support FragmentManager that is an
        // instance of cls. If none matches, it fails the test with an AssertionError naming the
        // class.
        for (Fragment f : ((FragmentActivity) d.current()).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return (T) f;
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static RecyclerView list(Fragment f) {
        // Assumes the fragment's view has been created, since getView() is used directly.
        return f.getView().findViewById(R.id.recycler_view);
    }

    /** The card at that position, scrolled into view. */
    static View card(Driver d, RecyclerView rv, int position) {
        // Scrolling lays out asynchronously, so the code waits up to 5000 ms for the holder at
        // that position to be bound and then queries it again.
        rv.scrollToPosition(position);
        d.waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View card, int id) {
        // The view with that id must be a TextView inside the card, or the cast fails.
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Taps a view inside a card or screen as a finger would, and lets the app react. */
    static void tap(Driver d, View root, int id) {
        // performClick runs the click listener at once. settle() then lets the work the listener
        // posted run before the test checks anything.
        root.findViewById(id).performClick();
        d.settle();
    }

    /** Another user's phone calls the server (form POST); returns the reply. */
    static String call(String path, String... keyValues) throws Exception {
        // The arguments alternate between key and value, and only the values are URL-encoded. For
        // example, ("uid","5","q","a b") gives "uid=5&q=a+b". An odd count throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // The path is appended to the running test server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing and closing the output stream sends the form body before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the Scanner return the whole stream as one token, and an empty
        // reply gives "". HttpURLConnection throws on an error status instead of returning a body.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
