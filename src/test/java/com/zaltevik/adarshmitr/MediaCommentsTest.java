/*
 * Covers the comments and likers dialog of a media item and the inline comment box of a video row
 * in the Media feed. Items and comments are written straight into the fixture store with helpers
 * from MediaFeedTest, the feed is opened, and the results are checked twice. In the store, each
 * comment reads as "uid:comment" in list order; on screen, the checks look at the dialog's lists
 * and the row's counters. Two users are set up: the signed-in writer and another reader used as
 * liker, commenter or owner.
 */
package com.zaltevik.adarshmitr;

import static com.zaltevik.adarshmitr.MediaFeedTest.addItem;
import static com.zaltevik.adarshmitr.MediaFeedTest.id;
import static com.zaltevik.adarshmitr.MediaFeedTest.openFeed;
import static com.zaltevik.adarshmitr.MediaFeedTest.row;
import static com.zaltevik.adarshmitr.MediaFeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The comments and likers dialog of a media item, and the comment box of a video row. */
@RunWith(AppTestRunner.class)
public class MediaCommentsTest {

    private Driver d;
    private String uid;
    /**
     * A second user who is never signed in.
     */
    private Map<String, Object> other;

    @Before
    public void setUp() {
        Map<String, Object> user = Fixtures.user("Comment Writer", false, false);
        uid = String.valueOf(user.get("uid"));
        other = Fixtures.user("Other Reader", false, false);
        Fixtures.signIn(user);
        d = new Driver();
    }

    /** Puts a comment of that user on the item, as the server keeps it. */
    @SuppressWarnings("unchecked")
    private static void comment(Map<String, Object> item, Map<String, Object> by, String text) {
        synchronized (Fixtures.store()) {
            Map<String, Object> c = new LinkedHashMap<>();
            // Each comment gets the next id from the store's "mediaComment" counter. Its date and
            // time are fixed, so only the uid and text vary.
            c.put("cid", Fixtures.store().nextId("mediaComment"));
            c.put("uid", String.valueOf(by.get("uid")));
            c.put("comment", text);
            c.put("date", "01 Jan 2026");
            c.put("time", "09:00 AM");
            ((List<Map<String, Object>>) item.computeIfAbsent("commentList", k -> new ArrayList<>())).add(c);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> comments(Map<String, Object> item) {
        List<String> texts = new ArrayList<>();
        synchronized (Fixtures.store()) {
            // An item without a commentList yields an empty list, not an error.
            for (Map<String, Object> c : (List<Map<String, Object>>) item.getOrDefault("commentList", new ArrayList<>())) {
                texts.add(c.get("uid") + ":" + c.get("comment"));
            }
        }
        return texts;
    }

    private int shownRows(String recycler) {
        RecyclerView list = d.find(recycler);
        // Counts the adapter's items, including rows not laid out yet.
        return list.getAdapter().getItemCount();
    }

    @Test
    public void dialogListsCommentsPostsOneAndSlidesToTheLikers() {
        Map<String, Object> video = addItem(2, "Discuss this clip", "0");
        comment(video, other, "First!");
        synchronized (Fixtures.store()) {
            List<String> likers = new ArrayList<>();
            likers.add(String.valueOf(other.get("uid")));
            // Only the other user likes the video, so the likers list has one row.
            video.put("likedBy", likers);
        }
        openFeed(d);

        // medComment opens the dialog for that item; frame1 holds the comments and frame2 the
        // likers.
        row(d, id(video)).findViewById(R.id.medComment).performClick();
        d.waitUntil(() -> d.isShown("mediaCommentRecycler") && shownRows("mediaCommentRecycler") == 1, 10000);
        assertEquals("First!", d.<TextView>find("tvComment").getText().toString());

        d.type("etMedPostComment", "Well done, volunteers");
        d.tap("ibMedPostComment");
        d.waitUntil(() -> shownRows("mediaCommentRecycler") == 2, 10000);
        // The new comment is appended after the existing one, under the signed-in uid, and the
        // input box is cleared.
        assertEquals(List.of(other.get("uid") + ":First!", uid + ":Well done, volunteers"), comments(video));
        assertEquals("", d.<EditText>find("etMedPostComment").getText().toString());

        // Tapping commentBar slides from the comments frame to the likers frame.
        d.tap("commentBar");
        d.waitUntil(() -> d.isShown("frame2") && !d.isShown("frame1"), 5000);
        assertEquals("Other Reader", d.<TextView>find("tvUser").getText().toString());
        // The first Back slides back to the comments; the second closes the dialog.
        d.back();
        d.waitUntil(() -> d.isShown("frame1") && !d.isShown("frame2"), 5000);
        d.back();
        assertTrue(d.dialogs().isEmpty());

        // The feed row took the new counts and last comment from media_sync.
        d.waitUntil(() -> text(row(d, id(video)), R.id.comments).equals("2 comments"), 10000);
        assertEquals("Well done, volunteers", text(row(d, id(video)), R.id.tvComment));
        assertEquals("Comment Writer", text(row(d, id(video)), R.id.tvUser));
    }

    @Test
    public void videoRowCommentBoxSendsOnlyText() {
        Map<String, Object> video = addItem(2, "Quick comment", "0");
        openFeed(d);
        EditText box = row(d, id(video)).findViewById(R.id.medEtComment);
        View send = row(d, id(video)).findViewById(R.id.medIbCommPush);
        // A box holding only spaces keeps the send button disabled.
        box.setText("   ");
        assertFalse(send.isEnabled());
        box.setText("Nice clip");
        assertTrue(send.isEnabled());
        send.performClick();
        // One comment gives the singular "1 comment".
        d.waitUntil(() -> text(row(d, id(video)), R.id.comments).equals("1 comment"), 10000);
        assertEquals(List.of(uid + ":Nice clip"), comments(video));
        assertEquals("", box.getText().toString());
        d.waitUntil(() -> text(row(d, id(video)), R.id.tvComment).equals("Nice clip"), 5000);
        // commentBar is shown once the row has a last comment to display.
        assertEquals(View.VISIBLE, row(d, id(video)).findViewById(R.id.commentBar).getVisibility());
    }

    @Test
    public void writerOrItemOwnerDeletesAComment() {
        // The item belongs to the other user, and neither comment is by the signed-in user, so no
        // row offers the delete caret.
        Map<String, Object> theirs = addItem(3, "Their photo", String.valueOf(other.get("uid")));
        comment(theirs, other, "Owner's note");
        comment(theirs, Fixtures.user("Third Reader", false, false), "Someone else");
        // On the signed-in user's own item the caret shows even on another user's comment.
        Map<String, Object> mine = addItem(3, "My photo", uid);
        comment(mine, other, "Comment on my photo");
        openFeed(d);

        row(d, id(theirs)).findViewById(R.id.medComment).performClick();
        d.waitUntil(() -> d.isShown("mediaCommentRecycler") && shownRows("mediaCommentRecycler") == 2, 10000);
        RecyclerView list = d.find("mediaCommentRecycler");
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.ivCaret).getVisibility());
        }
        d.back();

        row(d, id(mine)).findViewById(R.id.medComment).performClick();
        d.waitUntil(() -> d.isShown("mediaCommentRecycler") && shownRows("mediaCommentRecycler") == 1, 10000);
        d.tap("ivCaret");
        d.menu("mdt_delete");
        assertEquals("Delete Comment", d.<TextView>find("alertTitle").getText().toString());
        // android:button1 is the positive button of the "Delete Comment" confirmation.
        d.tap("android:button1");
        // The comment is removed from the store first, then from the dialog's list.
        d.waitUntil(() -> comments(mine).isEmpty(), 10000);
        d.waitUntil(() -> shownRows("mediaCommentRecycler") == 0, 5000);
        d.back();
        // With no comments left, the row's comment count is hidden.
        d.waitUntil(() -> row(d, id(mine)).findViewById(R.id.comments).getVisibility() == View.GONE, 5000);
    }
}
