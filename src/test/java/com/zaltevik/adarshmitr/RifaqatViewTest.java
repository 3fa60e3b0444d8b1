/*
 * Checks RifaqatViewActivity, reached either by tapping a card on the Rifaqat tab or by an
 * ACTION_VIEW link whose path ends with the post id. The first test serves an HTML page from the
 * store's uploads and links to it from the post body, so the activity can build a link preview
 * from the page. The second follows comments through an empty-text check, posting and deleting,
 * where the right to delete depends on who wrote the comment and who wrote the post.
 */
package com.zaltevik.adarshmitr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.view.ViewGroup;

import com.zaltevik.adarshmitr.Config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Map;

/** One Rifaqat, opened from its card or a shared link: the post, its link preview, comments and share. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class RifaqatViewTest extends RifaqatTestBase {

    @Test
    public void cardOpensPostWithLinkPreviewCommentsAndShare() throws Exception {
        Map<String, Object> other = Fixtures.user("Farida", false, false);
        // The page carries a title and an og:description meta tag for the preview to read.
        String page = store().saveUpload(("<html><head><title>Library timings</title>"
                + "<meta property=\"og:description\" content=\"Open on Sundays\"></head></html>").getBytes("UTF-8"), "html");
        String url = AppConfig.mainServer + page;
        Map<String, Object> p = post(null, "Read this", 1, "See <a href=\"" + url + "\">" + url + "</a> today");
        comment(p, other, "Thanks");
        comment(p, me, "Useful");
        openRifaqatTab();
        d.tap("rfCard");
        assertTrue(d.current() instanceof RifaqatViewActivity);
        // Waits for both comments and for the loading layout to go before any view is read.
        d.waitUntil(() -> countShown("tv_comment") == 2 && !d.isShown("rlLoading"), 10000);

        assertEquals("Read this", text("tvRF_Title", 0));
        // The anchor and its text are dropped from the shown body, leaving two spaces behind.
        assertEquals("See  today", text("tvRF_Body", 0));
        // The preview's title is the first child of the second child of rlvTwitter.
        d.waitUntil(() -> ((TextView) ((ViewGroup) ((ViewGroup) d.find("rlvTwitter")).getChildAt(1))
                .getChildAt(0)).getText().toString().equals("Library timings"), 10000);
        // Others' comments on the left, one's own on the right.
        assertEquals("Thanks", text("tv_comment", 0));
        assertEquals("Useful", text("tv_comment", 1));
        int[] left = new int[2];
        int[] right = new int[2];
        d.find("tv_comment", 0).getLocationOnScreen(left);
        d.find("tv_comment", 1).getLocationOnScreen(right);
        // A larger x on screen means the reader's own comment is drawn further right.
        assertTrue(right[0] > left[0]);

        d.tap("rlShare");
        // hostRequests records the intents sent out; the last is the chooser, which wraps the
        // share intent under EXTRA_INTENT.
        Intent chooser = d.hostRequests.get(d.hostRequests.size() - 1).intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/sharer/share/rifaqat/" + p.get("postid")));
    }

    @Test
    public void deepLinkCommentsAreCheckedPostedAndDeletedByTheirAuthorOrThePostAuthor() {
        Map<String, Object> other = Fixtures.user("Farida", false, false);
        Map<String, Object> mine = post(me, "My article", 1, "Text");
        comment(mine, other, "Nice one");
        // Opened by link rather than from the tab, with the post id as the last path segment.
        d.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share-host.example/sharer/share/rifaqat/" + mine.get("postid"))));
        assertTrue(d.current() instanceof RifaqatViewActivity);
        d.waitUntil(() -> d.isShown("tv_comment") && !d.isShown("rlLoading"), 10000);
        assertEquals("My article", text("tvRF_Title", 0));

        // Text of spaces only counts as empty and is refused.
        d.type("etMedPostComment", "   ");
        d.tap("ibMedPostComment");
        assertEquals("Comment couldn't be empty", lastToast());
        d.type("etMedPostComment", "Thank you all");
        d.tap("ibMedPostComment");
        d.waitUntil(() -> countShown("tv_comment") == 2, 10000);
        assertEquals("Thank you all", text("tv_comment", 1));
        // The input is cleared after a comment is posted.
        assertEquals("", text("etMedPostComment", 0));
        assertEquals(2, comments(mine).size());
        assertEquals(me.get("uid"), comments(mine).get(1).get("uid"));
        // The server raised the post's count with the new comment.
        assertEquals(2, mine.get("commentCount"));

        // The post's author may delete another's comment.
        assertEquals(2, countShown("ivMore"));
        // Index 0 is the other user's older comment.
        d.tap("ivMore", 0);
        d.menu("mdt_delete");
        d.tap("button1");
        d.waitUntil(() -> comments(mine).size() == 1, 10000);
        assertEquals("Thank you all", comments(mine).get(0).get("comment"));
        assertEquals("Thank you all", text("tv_comment", 0));

        // On another's post, only one's own comment can be deleted.
        Map<String, Object> theirs = post(other, "Their article", 1, "Text");
        comment(theirs, other, "Mine to keep");
        comment(theirs, me, "Mine to drop");
        d.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share-host.example/sharer/share/rifaqat/" + theirs.get("postid"))));
        d.waitUntil(() -> countShown("tv_comment") == 2, 10000);
        // On another user's post only the reader's own comment has a menu, so the one ivMore
        // belongs to it.
        assertEquals(1, countShown("ivMore"));
        d.tap("ivMore", 0);
        d.menu("mdt_delete");
        d.tap("button1");
        d.waitUntil(() -> comments(theirs).size() == 1, 10000);
        assertEquals("Mine to keep", comments(theirs).get(0).get("comment"));
    }
}
