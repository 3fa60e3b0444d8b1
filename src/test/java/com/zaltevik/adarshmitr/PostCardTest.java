/*
 * Checks the notice cards in the main screen's feeds and the bottom sheet a user gets on their own
 * notice. Each test seeds notices with PostsFixtures.notice, signs a user in through mainScreen,
 * and waits until the fragment's RecyclerView holds five cards; the newest notice sits at position
 * 0. Cards are looked up again with card() after each action, because a rebind can put a new view
 * at a position. Outcomes are checked on screen and in the stored post read through get(), so
 * every change must have reached the server.
 */
package com.zaltevik.adarshmitr;

import static com.zaltevik.adarshmitr.PostsFixtures.card;
import static com.zaltevik.adarshmitr.PostsFixtures.fragment;
import static com.zaltevik.adarshmitr.PostsFixtures.get;
import static com.zaltevik.adarshmitr.PostsFixtures.list;
import static com.zaltevik.adarshmitr.PostsFixtures.notice;
import static com.zaltevik.adarshmitr.PostsFixtures.tap;
import static com.zaltevik.adarshmitr.PostsFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** A post card of the feeds and the sheet on one's own posts. */
@RunWith(AppTestRunner.class)
public class PostCardTest {

    /**
     * Signs in before the Driver is built and MainActivity started, so the screen opens as that
     * user.
     */
    private static Driver mainScreen(Map<String, Object> user) {
        Fixtures.signIn(user);
        Driver d = new Driver();
        d.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        return d;
    }

    @Test
    public void cardShowsThePostAndLikeShareCommentPictureAndSenderWork() throws Exception {
        Map<String, Object> author = Fixtures.user("Card Author", false, false);
        Map<String, Object> post = notice("Taziyat", author, "Pictured Elder");
        synchronized (Fixtures.store()) {
            // A picture makes the card show its picture frame and lets a share attach the image.
            post.put("picture", PostsFixtures.picture());
        }
        Driver d = mainScreen(Fixtures.user("Card Reader", false, false));
        RecyclerView rv = list(fragment(d, TaziyatFragment.class));
        d.waitUntil(() -> rv.getAdapter().getItemCount() == 5, 15000);
        View c = card(d, rv, 0);
        // The header reads "<author> posted <type>".
        assertEquals("Card Author posted Taziyat", text(c, R.id.tv_username));
        assertEquals(d.current().getString(R.string.Taziyat_title), text(c, R.id.tv_title));
        assertEquals(get(post, "message"), text(c, R.id.tv_message));
        // A fresh post shows the new badge; the like count stays hidden while it is zero, and the
        // caret stays hidden for a reader who is not the author.
        assertEquals(View.VISIBLE, c.findViewById(R.id.tvNew).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.tvLikeCounts).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.ivCaret).getVisibility());
        assertEquals(View.VISIBLE, c.findViewById(R.id.Fl1).getVisibility());

        tap(d, c, R.id.button);
        // Three things together confirm the like: the server count is "1", the toggle is checked
        // and the count is shown.
        d.waitUntil(() -> "1".equals(get(post, "likes")) && ((ToggleButton) card(d, rv, 0).findViewById(R.id.button)).isChecked()
                && card(d, rv, 0).findViewById(R.id.tvLikeCounts).getVisibility() == View.VISIBLE, 10000);
        assertEquals("1", text(card(d, rv, 0), R.id.tvLikeCounts));

        ImageView picture = card(d, rv, 0).findViewById(R.id.imageView);
        // The share is tested only after the picture has loaded, since the share carries it as a
        // stream.
        d.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 10000);
        tap(d, card(d, rv, 0), R.id.button3);
        // The host request wraps a chooser; the actual ACTION_SEND intent sits in its
        // EXTRA_INTENT.
        Intent share = d.hostRequests.get(d.hostRequests.size() - 1).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text holds the message and ends with the notice's share link, built from its
        // type and postid.
        assertTrue(shared, shared.contains(get(post, "message")) && shared.endsWith("/sharer/share/taziyat/" + get(post, "postid")));
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(d, card(d, rv, 0), R.id.imageView);
        assertEquals(PictureDetailActivity.class, d.current().getClass());
        assertEquals(get(post, "message"), d.current().getIntent().getStringExtra("title"));
        assertTrue(d.current().getIntent().getStringExtra("image").endsWith(get(post, "picture")));
        d.back();
        // Waits for MainActivity to be in front again before the next tap.
        d.waitUntil(() -> d.current() instanceof MainActivity, 5000);

        tap(d, card(d, rv, 0), R.id.tv_username);
        assertEquals(UserProfile.class, d.current().getClass());
        // The stored uid is text, so it is parsed to compare with the int profileID extra.
        assertEquals(Integer.parseInt(get(author, "uid")), d.current().getIntent().getIntExtra("profileID", 0));
        d.back();
        d.waitUntil(() -> d.current() instanceof MainActivity, 5000);

        tap(d, card(d, rv, 0), R.id.button2);
        assertEquals(PostDetailActivity.class, d.current().getClass());
        assertEquals(PostsFixtures.id(post), d.current().getIntent().getIntExtra("postid", 0));
        // The comment button opens the detail with this post's id and an index extra of 2.
        assertEquals(2, d.current().getIntent().getIntExtra("index", 0));
        d.back();
        d.waitUntil(() -> d.current() instanceof MainActivity, 5000);

        // offline a Like is taken back and nothing is sent
        d.network(false);
        // The list is fetched again after the network is turned off.
        RecyclerView offline = list(fragment(d, TaziyatFragment.class));
        ToggleButton like = card(d, offline, 0).findViewById(R.id.button);
        boolean before = like.isChecked();
        like.performClick();
        // The short wait gives the app time to take the toggle back; the unchanged server count
        // shows that no request went out.
        d.waitFor(300);
        assertEquals(before, like.isChecked());
        assertEquals("1", get(post, "likes"));
    }

    @Test
    public void ownPostSheetSetsTheLatestUpdateAndDeletes() {
        Map<String, Object> me = Fixtures.user("Sheet Owner", false, false);
        Map<String, Object> mine = notice("Iyadat", me, "Own Patient");
        // Both notices belong to the signed-in user, one per feed.
        notice("Taziyat", me, "Own Elder");
        Driver d = mainScreen(me);
        RecyclerView rv = list(fragment(d, IyadatFragment.class));
        RecyclerView tz = list(fragment(d, TaziyatFragment.class));
        d.waitUntil(() -> rv.getAdapter().getItemCount() == 5 && tz.getAdapter().getItemCount() == 5, 15000);
        // Card 1 is not the user's own, so it shows no caret.
        assertEquals(View.GONE, card(d, rv, 1).findViewById(R.id.ivCaret).getVisibility());

        tap(d, card(d, rv, 0), R.id.ivCaret);
        d.tap("bottom_sheet_update");
        assertEquals(get(mine, "message"), ((TextView) d.find("tvMessage")).getText().toString());
        d.tap("btnUpdate");
        // Updating with nothing picked gives a prompt toast and sends nothing.
        assertEquals(d.current().getString(R.string.select_latest_update), ShadowToast.getTextOfLatestToast());
        d.pick("spUpdate", "Serious (गंभीर है)");
        d.tap("btnUpdate");
        // The chosen label itself is stored as latestUpdate, and the sheet's dialog closes.
        d.waitUntil(() -> "Serious (गंभीर है)".equals(get(mine, "latestUpdate")) && d.dialogs().isEmpty(), 10000);

        tap(d, card(d, rv, 0), R.id.ivCaret);
        d.tap("bottom_sheet_update");
        // Picking "Other" makes the typed text be stored in place of a label.
        d.pick("spUpdate", "Other");
        d.type("etLatestUpdate", "Back home, resting");
        d.tap("btnUpdate");
        d.waitUntil(() -> "Back home, resting".equals(get(mine, "latestUpdate")) && d.dialogs().isEmpty(), 10000);

        // the detail shows it, and back on the list the card is read again
        tap(d, card(d, rv, 0), R.id.card_view);
        d.waitUntil(() -> d.isShown("tvLatestUpdate"), 10000);
        assertEquals("Back home, resting", ((TextView) d.find("tvLatestUpdate")).getText().toString());
        d.back();
        // The list card shows the update block only after reading the post again.
        d.waitUntil(() -> card(d, rv, 0).findViewById(R.id.llLatestUpdate).getVisibility() == View.VISIBLE, 10000);
        assertEquals("Back home, resting", text(card(d, rv, 0), R.id.tvLatestUpdate));

        tap(d, card(d, rv, 0), R.id.ivCaret);
        d.tap("bottom_sheet_edit");
        // Edit is checked only for the toast text it shows.
        assertEquals("Hello0", ShadowToast.getTextOfLatestToast());
        d.tap("bottom_sheet_delete");
        ((AlertDialog) d.dialogs().get(d.dialogs().size() - 1)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        d.settle();
        assertEquals(5, rv.getAdapter().getItemCount());
        tap(d, card(d, rv, 0), R.id.ivCaret);
        d.tap("bottom_sheet_delete");
        // button1 is the dialog's positive button; the card leaves the list at once, before the
        // server confirms the delete.
        d.tap("button1");
        assertEquals(4, rv.getAdapter().getItemCount());
        d.waitUntil(() -> !PostsFixtures.exists(mine), 10000);

        // a Taziyat notice offers no latest update
        tap(d, card(d, tz, 0), R.id.ivCaret);
        // A Taziyat notice still gets the bottom sheet, but without the update entry.
        assertTrue(d.dialogs().get(d.dialogs().size() - 1) instanceof BottomSheetDialog);
        assertTrue(d.isShown("bottom_sheet_delete"));
        assertFalse(d.isShown("bottom_sheet_update"));
    }
}
