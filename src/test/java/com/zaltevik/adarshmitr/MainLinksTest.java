/*
 * Starts the app through three kinds of entry point: the toolbar search view, ACTION_VIEW share
 * links, and notification intents that carry gcmID, uid, postid and posttype. Each start uses a
 * new Driver after Fixtures.signIn. The waits poll until content from the test server store is on
 * screen. In a link, the path segment after share names the kind (iyadat, taziyat, media,
 * rifaqat), and the last segment is the item id. Both http and https work, as do both hosts used
 * here. Signing out before a start checks that the app leads to its start screens and not to the
 * item.
 */
package com.zaltevik.adarshmitr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zaltevik.adarshmitr.library.SessionManager;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The main screen's search bar, deep links and notification launches. */
@RunWith(AppTestRunner.class)
public class MainLinksTest {

    /**
     * Uses contains rather than equals, so the view may show the value with other text around it.
     * The result serves as the condition that waitUntil polls.
     */
    private static boolean shows(Driver d, String id, String text) {
        return d.isShown(id) && ((TextView) d.find(id)).getText().toString().contains(text);
    }

    @Test
    public void searchBarSuggestsAndOpensTheSearch() {
        Driver d = MainScreenTest.main(Fixtures.user("Searcher", false, false));
        d.menu("action_search");
        assertTrue(d.isShown("searchview"));
        // Typing fills the suggestion list with three rows per term, in the order People,
        // Community, District; each row is found by the shared text1 id and its index.
        d.type("searchview", "Kota");
        assertEquals("People: Kota", ((TextView) d.find("text1", 0)).getText().toString());
        assertEquals("Community: Kota", ((TextView) d.find("text1", 1)).getText().toString());
        assertEquals("District: Kota", ((TextView) d.find("text1", 2)).getText().toString());
        d.tap("text1", 2);
        assertTrue(d.current() instanceof SearchActivity);
        // Picking a suggestion passes the term with a ~ prefix: row 2, District: Kota, gives
        // ~Kota. The IME action below passes the typed text without a prefix.
        assertEquals("~Kota", d.current().getIntent().getStringExtra("term"));
        d.back();
        // the IME search action searches the text as typed
        d.menu("action_search");
        d.type("searchview", "Indore");
        d.enter("searchview");
        assertEquals("Indore", d.current().getIntent().getStringExtra("term"));
        d.back();
        // Coming back from the search also closes the search view.
        assertTrue(!d.isShown("searchview"));
    }

    @Test
    public void deepLinksAndNotificationsOpenTheirItem() {
        Map<String, Object> u = Fixtures.user("Link Follower", false, false);
        Fixtures.signIn(u);
        Map<String, Object> media;
        Map<String, Object> rifaqat;
        // Reads the store under the same lock that Fixtures uses when it writes users.
        synchronized (Fixtures.store()) {
            media = Fixtures.store().media.get(0);
            rifaqat = Fixtures.store().rifaqat.get(0);
        }
        Driver d = new Driver();
        // Iyadat post 1 opens PostDetailActivity with postid 1 as an int extra; the wait lasts
        // until the sender text has loaded.
        d.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/sharer/share/iyadat/1")));
        assertTrue(d.current() instanceof PostDetailActivity);
        assertEquals(1, d.current().getIntent().getIntExtra("postid", 0));
        d.waitUntil(() -> shows(d, "tv_Sender", "Imran Khan"), 5000);

        // The media and rifaqat links use ids read from the store, so they follow whichever item
        // is first in each list.
        d.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/sharer/share/media/" + media.get("id"))));
        assertTrue(d.current() instanceof MediaActivity);
        d.waitUntil(() -> shows(d, "tvME_Title", String.valueOf(media.get("title"))), 5000);

        d.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://posts.example/sharer/share/rifaqat/" + rifaqat.get("postid"))));
        assertTrue(d.current() instanceof RifaqatViewActivity);
        d.waitUntil(() -> shows(d, "tvRF_Title", String.valueOf(rifaqat.get("title"))), 5000);

        // The notification intent names MainActivity explicitly. With a session, MainActivity
        // passes straight on to the post's detail screen and keeps postid and posttype.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("gcmID", "push").putExtra("uid", String.valueOf(u.get("uid")))
                .putExtra("postid", 1).putExtra("posttype", "Iyadat");
        Driver notified = new Driver();
        notified.start(push);
        assertTrue(notified.current() instanceof PostDetailActivity);
        assertEquals(1, notified.current().getIntent().getIntExtra("postid", 0));
        assertEquals("Iyadat", notified.current().getIntent().getStringExtra("posttype"));

        // signed out: a notification goes back to the splash screen
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(false);
        Driver out = new Driver();
        out.start(push);
        assertTrue(out.current() instanceof SplashScreen || out.current() instanceof PermissionActivity);
    }

    @Test
    public void deepLinksWithoutAnIdOrWithAWordForANoticeId_openOnlyTheMainScreen() {
        Fixtures.signIn(Fixtures.user("Odd Links", false, false));
        // An empty id and a non-numeric id each open no detail screen, and MainActivity stays on
        // top.
        for (String link : new String[]{"http://share.example/sharer/share/iyadat/", "http://share.example/sharer/share/taziyat/abc"}) {
            Driver d = new Driver();
            d.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            assertTrue(link, d.current() instanceof MainActivity);
            // Each run's activity is finished and the looper settled before the next Driver
            // starts, so the second link is not checked against the first link's screen.
            d.current().finish();
            d.settle();
        }
        // signed out, with no stored user, a link leads to the start and opens no feed or notice
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(false);
        // Clearing the user row as well sets this case apart from the notification case above,
        // where the row remained. Here the link ends on WelcomeActivity or PermissionActivity
        // after a 3 s wait.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).deleteUsers();
        Driver out = new Driver();
        out.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/sharer/share/iyadat/1")));
        out.waitFor(3000);
        assertTrue(out.activities().toString(), out.current() instanceof WelcomeActivity || out.current() instanceof PermissionActivity);
    }
}
