/*
 * Opens the post detail screen from a feed card and checks what it shows for each notice type,
 * plus bank details, comments, likes, sharing and a post that has been deleted. Each test puts
 * extra fields into the seeded notice while holding the store lock, posts comments through call()
 * as the author, and then signs in a different reader. After an action the tests wait on both the
 * screen and the stored post; going back to the feed checks that the card reloads its counts.
 */
package com.zaltevik.adarshmitr;

import static com.zaltevik.adarshmitr.PostsFixtures.call;
import static com.zaltevik.adarshmitr.PostsFixtures.card;
import static com.zaltevik.adarshmitr.PostsFixtures.fragment;
import static com.zaltevik.adarshmitr.PostsFixtures.get;
import static com.zaltevik.adarshmitr.PostsFixtures.list;
import static com.zaltevik.adarshmitr.PostsFixtures.notice;
import static com.zaltevik.adarshmitr.PostsFixtures.tap;
import static com.zaltevik.adarshmitr.PostsFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.Store;

/** The post detail screen: the notice by type, bank details, comments, like, share and the way back to the card. */
@RunWith(AppTestRunner.class)
public class PostDetailTest {

    /**
     * Signs in a new user with the given name; since that reader is never the author, owner
     * controls such as ivMore stay hidden.
     */
    private static Driver mainScreen(String name) {
        Fixtures.signIn(Fixtures.user(name, false, false));
        Driver d = new Driver();
        d.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        return d;
    }

    /**
     * Text of the TextView found by its id name.
     */
    private static String shown(Driver d, String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    @Test
    public void detailShowsTheNoticeAndTakesCommentsLikesAndShares() throws Exception {
        Map<String, Object> author = Fixtures.user("Detail Author", false, false);
        Map<String, Object> post = notice("Iyadat", author, "Helped Patient");
        Store store = Fixtures.store();
        synchronized (store) {
            post.put("disease", "Kidney failure");
            post.put("admit", true);
            post.put("hospital", "City Hospital");
            post.put("require", "Economic Help");
            post.put("docInfo", "Dr. Rao, 9876500103");
            post.put("latestUpdate", "Stable");
            post.put("bankName", "State Bank");
            post.put("bankAcName", "Helped Patient");
            post.put("bankAcNum", "30012345");
            post.put("bankAcType", "Savings Account");
            post.put("bankIFSC", "SBIN0000001");
            post.put("bankMICR", "110002001");
            // the last comment shown gets an id with a 0 in it
            while (store.nextId("postComment") % 10 != 9) {
                // skip ids
            }
        }
        // The post id is used for comment calls, share links and the delete.
        String pid = get(post, "postid");
        // Posted after the loop, which stops once nextId returns a value ending in 9; this is the
        // one comment the detail shows when it opens.
        call("main/postcomment", "uid", get(author, "uid"), "pid", pid, "comment", "Please pray");

        Driver d = mainScreen("Detail Reader");
        RecyclerView feed = list(fragment(d, IyadatFragment.class));
        d.waitUntil(() -> feed.getAdapter().getItemCount() == 5, 15000);
        tap(d, card(d, feed, 0), R.id.button2);
        // The detail is ready once its main panel is shown and the comment list holds that single
        // comment.
        d.waitUntil(() -> d.isShown("rlPostMain") && ((RecyclerView) d.find("recycler_view")).getAdapter().getItemCount() == 1, 10000);
        assertEquals(d.current().getString(R.string.Iyadat_title), shown(d, "tv_title"));
        assertEquals("Kidney failure", shown(d, "tv_Disease"));
        assertEquals("City Hospital", shown(d, "tv_Admitted"));
        assertEquals("Economic Help", shown(d, "tv_Requirement"));
        assertEquals("Dr. Rao, 9876500103", shown(d, "tv_docInfo"));
        assertEquals("Stable", shown(d, "tvLatestUpdate"));
        assertEquals("Arif\n9876500101 (Son)", shown(d, "tv_Sender"));
        // The Iyadat section is shown, the Taziyat one is not, and without ownership there is no
        // more menu.
        assertTrue(d.isShown("llIyadatHolder"));
        assertFalse(d.isShown("llTaziyatHolder"));
        assertFalse(d.isShown("ivMore"));
        d.tap("tv_BankDetails");
        assertEquals("SBIN0000001", shown(d, "tvBankIFSC"));
        assertEquals("Savings Account", shown(d, "tvBankAcType"));
        // Back closes the bank details and leaves the detail screen open.
        d.back();

        // an empty box hides Send; a comment is posted and the newer ones come with it
        assertFalse(d.isShown("send"));
        d.type("commenttext", "Get well soon");
        assertTrue(d.isShown("send"));
        // The author comments before the reader sends, so the reply brings three comments, with
        // the reader's own last.
        call("main/postcomment", "uid", get(author, "uid"), "pid", pid, "comment", "He is better today");
        d.tap("send");
        RecyclerView comments = d.find("recycler_view");
        d.waitUntil(() -> comments.getAdapter().getItemCount() == 3, 10000);
        assertEquals("3", get(post, "comments"));
        assertEquals("He is better today", text(card(d, comments, 1), R.id.tv_comment));
        assertEquals("Get well soon", text(card(d, comments, 2), R.id.tv_comment));
        // After sending, the box is cleared and Send is hidden again.
        assertEquals("", shown(d, "commenttext"));
        assertFalse(d.isShown("send"));

        // one's own comment can be deleted; the counts follow the server
        tap(d, card(d, comments, 2), R.id.ivMore);
        d.menu("mdt_delete");
        d.tap("button1");
        d.waitUntil(() -> comments.getAdapter().getItemCount() == 2, 10000);
        assertEquals("2", get(post, "comments"));
        // The count on screen matches the server's count after the delete.
        assertEquals("2", shown(d, "tvCommentCounts"));

        d.tap("button");
        d.waitUntil(() -> ((ToggleButton) d.find("button")).isChecked() && d.isShown("tvLikeCounts"), 10000);
        assertEquals("1", shown(d, "tvLikeCounts"));
        assertEquals("1", get(post, "likes"));

        d.tap("button3");
        Intent share = d.hostRequests.get(d.hostRequests.size() - 1).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/sharer/share/iyadat/" + pid));
        // This post has no picture, so the share is plain text, unlike the image share of a card
        // with a picture.
        assertEquals("text/plain", share.getType());

        // back on the feed the card is read again
        d.back();
        // The card is read again after back: one like, two comments, and the like toggle checked.
        d.waitUntil(() -> d.current() instanceof MainActivity
                && "1".equals(text(card(d, feed, 0), R.id.tvLikeCounts)) && "2".equals(text(card(d, feed, 0), R.id.tvCommentCounts)), 10000);
        assertTrue(((ToggleButton) card(d, feed, 0).findViewById(R.id.button)).isChecked());
    }

    @Test
    public void taziyatDetailShowsItsFieldsAndAPostGoneFromTheServerShowsTheErrorPanel() throws Exception {
        Map<String, Object> author = Fixtures.user("Elder Author", false, false);
        Map<String, Object> post = notice("Taziyat", author, "Late Elder");
        synchronized (Fixtures.store()) {
            post.put("deathReason", "Old age");
            post.put("tadfeen", "Old Qabristan");
            post.put("inteqalDateTime", "Today, after Fajr");
            post.put("taziyat", "Family home");
        }
        Driver d = mainScreen("Elder Reader");
        RecyclerView feed = list(fragment(d, TaziyatFragment.class));
        d.waitUntil(() -> feed.getAdapter().getItemCount() == 5, 15000);
        // Tapping the card body also opens the detail.
        tap(d, card(d, feed, 0), R.id.card_view);
        d.waitUntil(() -> d.isShown("rlPostMain"), 10000);
        assertEquals(d.current().getString(R.string.Taziyat_title), shown(d, "tv_title"));
        assertEquals("Old age", shown(d, "tv_DeathReason"));
        assertEquals("Old Qabristan", shown(d, "tv_Tadfeen"));
        assertEquals("Today, after Fajr", shown(d, "tvDeathOn"));
        assertEquals("Family home", shown(d, "tvTaziyatAt"));
        assertFalse(d.isShown("llIyadatHolder"));
        // Taziyat details hide the Iyadat and requirement sections.
        assertFalse(d.isShown("llRequirement"));
        d.back();

        // its sender deletes it while the reader still sees the card
        call("main/delPost", "uid", get(author, "uid"), "pid", get(post, "postid"));
        tap(d, card(d, feed, 0), R.id.card_view);
        // Only the error panel is shown, with neither the content nor the loading panel.
        d.waitUntil(() -> d.isShown("rlError"), 10000);
        assertFalse(d.isShown("rlPostMain"));
        assertFalse(d.isShown("rlLoading"));
    }
}
