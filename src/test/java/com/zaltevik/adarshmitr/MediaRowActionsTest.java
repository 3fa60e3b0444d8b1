/*
 * Exercises the media feed rows as a freshly signed-in user and checks both the row on screen and
 * the item in the stub store after each action. Each test seeds items with addItem, opens the feed
 * through the Driver, clicks a view in a row and then waits with waitUntil, because a row changes
 * only once the server has answered. setUp signs in before building the Driver, so uid is the id
 * that ownership checks and likedBy lists are compared against. Store maps are read and written
 * while holding the lock on Fixtures.store().
 */
package com.zaltevik.adarshmitr;

import static com.zaltevik.adarshmitr.MediaFeedTest.addItem;
import static com.zaltevik.adarshmitr.MediaFeedTest.id;
import static com.zaltevik.adarshmitr.MediaFeedTest.openFeed;
import static com.zaltevik.adarshmitr.MediaFeedTest.row;
import static com.zaltevik.adarshmitr.MediaFeedTest.rows;
import static com.zaltevik.adarshmitr.MediaFeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Models.MediaModel;
import com.zaltevik.adarshmitr.Views.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What a user does on a feed row: like, delete their own item, download a document, open pictures and papers. */
@RunWith(AppTestRunner.class)
public class MediaRowActionsTest {

    /**
     * One Driver per test, built after signIn; every helper call in the test goes through it.
     */
    private Driver d;
    /**
     * The signed-in user's id as text; passed to addItem as the owner to make an item the user's
     * own, and looked for in likedBy lists.
     */
    private String uid;

    @Before
    public void setUp() {
        Map<String, Object> user = Fixtures.user("Row User", false, false);
        // String.valueOf gives the text form that the String entries of likedBy are compared with.
        uid = String.valueOf(user.get("uid"));
        Fixtures.signIn(user);
        d = new Driver();
    }

    @SuppressWarnings("unchecked")
    private static List<String> likedBy(Map<String, Object> item) {
        synchronized (Fixtures.store()) {
            return new ArrayList<>((List<String>) item.getOrDefault("likedBy", new ArrayList<String>()));
        }
    }

    /**
     * Robolectric's shadow reports which drawable resource the ImageView was built from, so
     * ic_liked and ic_like can be told apart without comparing bitmaps.
     */
    private static int imageRes(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeAndUnlikeFollowTheServer() {
        // Owner "0" is not the signed-in user, which is what hides the owner menu in the delete
        // test.
        Map<String, Object> news = addItem(1, "Like me", "0");
        Map<String, Object> video = addItem(2, "Like my clip", "0");
        // One other liker is seeded so the user's like must add to an existing count: the label
        // goes from "1 like" to "2 likes", which also checks the singular form.
        synchronized (Fixtures.store()) {
            List<String> others = new ArrayList<>();
            others.add(String.valueOf(Fixtures.user("Other Liker", false, false).get("uid")));
            video.put("likedBy", others);
        }
        openFeed(d);

        // The click only sends a request, so the test waits for the count text rather than
        // asserting straight away.
        row(d, id(news)).findViewById(R.id.btnLike).performClick();
        d.waitUntil(() -> text(row(d, id(news)), R.id.lltv_NLike).equals("1"), 10000);
        assertEquals(R.drawable.ic_liked, imageRes(row(d, id(news)), R.id.ivLikeHndl));
        // The store must hold exactly the user's uid, not a duplicate entry.
        assertEquals(List.of(uid), likedBy(news));
        row(d, id(news)).findViewById(R.id.btnLike).performClick();
        d.waitUntil(() -> text(row(d, id(news)), R.id.lltv_NLike).equals("0"), 10000);
        assertEquals(R.drawable.ic_like, imageRes(row(d, id(news)), R.id.ivLikeHndl));
        assertTrue(likedBy(news).isEmpty());

        // Video rows use medLike and a worded label ("1 like"), while news rows use btnLike and a
        // bare number.
        assertEquals("1 like", text(row(d, id(video)), R.id.likes));
        row(d, id(video)).findViewById(R.id.medLike).performClick();
        d.waitUntil(() -> text(row(d, id(video)), R.id.likes).equals("2 likes"), 10000);
        assertTrue(likedBy(video).contains(uid));
        // A redrawn row keeps what the server answered.
        MediaFeedTest.feed(d).getAdapter().notifyDataSetChanged();
        // settle lets the rebind finish before the rebuilt views are read.
        d.settle();
        assertTrue(((ToggleButton) row(d, id(video)).findViewById(R.id.medLike)).isChecked());
        assertEquals("2 likes", text(row(d, id(video)), R.id.likes));
    }

    @Test
    public void ownerDeletesTheirItemOthersHaveNoMenu() {
        // Owned by uid, so this is the only row of the two that shows ivME_More.
        Map<String, Object> mine = addItem(3, "My photo", uid);
        Map<String, Object> theirs = addItem(3, "Their photo", "0");
        openFeed(d);
        assertEquals(View.GONE, row(d, id(theirs)).findViewById(R.id.ivME_More).getVisibility());
        View more = row(d, id(mine)).findViewById(R.id.ivME_More);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        // The popup menu must exist before menu() can choose its delete entry.
        d.settle();
        d.menu("mdt_delete");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this post?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // First the store must drop the item, then no adapter row may still carry its id; null
        // rows are skipped.
        d.waitUntil(() -> MediaFeedTest.stored(id(mine)) == null, 10000);
        d.waitUntil(() -> {
            for (MediaModel m : rows(d)) if (m != null && m.getId() == id(mine)) return false;
            return true;
        }, 5000);
        // Deleting one item leaves the other user's item on the server.
        assertNotNull(MediaFeedTest.stored(id(theirs)));
    }

    @Test
    public void documentDownloadsThenOpensAsPdf() {
        Map<String, Object> doc = addItem(7, "Circular to download", "0");
        Map<String, Object> missing = addItem(7, "Circular gone", "0");
        synchronized (Fixtures.store()) {
            // The regex swaps only the last path segment, so the item points at the same server
            // folder but at a file that is not there, e.g. ".../docs/a.pdf" becomes
            // ".../docs/no-such-file.pdf".
            missing.put("url", String.valueOf(doc.get("url")).replaceAll("/[^/]+$", "/no-such-file.pdf"));
        }
        openFeed(d);

        View button = row(d, id(doc)).findViewById(R.id.btnDownload);
        assertEquals("Download", text(row(d, id(doc)), R.id.btnDownload));
        button.performClick();
        // The label turns from Download to Open once the file has been saved.
        d.waitUntil(() -> text(row(d, id(doc)), R.id.btnDownload).equals("Open"), 10000);
        String name = Uri.parse(String.valueOf(doc.get("url"))).getLastPathSegment();
        // The saved copy is named after the URL's last segment, under AdarshMITR/documents on
        // external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "AdarshMITR/documents/" + name);
        assertTrue(file.length() > 0);
        assertEquals(View.GONE, row(d, id(doc)).findViewById(R.id.pgDownloadProg).getVisibility());

        row(d, id(doc)).findViewById(R.id.btnDownload).performClick();
        d.settle();
        // The newest host request is the one raised by this click.
        Driver.HostRequest open = d.hostRequests.get(d.hostRequests.size() - 1);
        assertEquals("application/pdf", open.intent.getType());
        assertTrue(open.intent.getData().toString().endsWith("/AdarshMITR/documents/" + name));

        // With activity checking on, starting an intent that no activity resolves fails, and the
        // app must answer with its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(d, id(doc)).findViewById(R.id.btnDownload).performClick();
        d.settle();
        assertEquals("No Application available to view pdf", ShadowToast.getTextOfLatestToast());

        // A failed download leaves no file and offers the download again.
        row(d, id(missing)).findViewById(R.id.btnDownload).performClick();
        d.waitUntil(() -> text(row(d, id(missing)), R.id.btnDownload).equals("Download"), 10000);
        // The file named in the missing item's URL must not be left behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AdarshMITR/documents/no-such-file.pdf").exists());
    }

    @Test
    public void photoAndSlideOpenThePictureAndAPaperCardItsScreen() {
        Map<String, Object> photo = addItem(3, "Tap my photo", "0");
        Map<String, Object> slider = addItem(4, "Tap my slide", "0");
        Map<String, Object> paper = addItem(5, "Weekly paper", "0");
        openFeed(d);

        // A photo row opens PictureDetailActivity with the item's picture URL as the image extra.
        row(d, id(photo)).findViewById(R.id.ivME_MainImage).performClick();
        d.settle();
        assertEquals(PictureDetailActivity.class, d.current().getClass());
        assertEquals(String.valueOf(photo.get("picture")), d.current().getIntent().getStringExtra("image"));
        // Back returns to the feed before the next row is tapped.
        d.back();

        SliderLayout slides = row(d, id(slider)).findViewById(R.id.slSlider);
        // The click goes to the view of the slide currently shown, whose caption becomes the title
        // extra.
        slides.getCurrentSlider().getView().performClick();
        d.settle();
        assertEquals(PictureDetailActivity.class, d.current().getClass());
        assertEquals("Students receiving their scholarships", d.current().getIntent().getStringExtra("title"));
        d.back();

        // A paper card opens its own screen, and btnOpenPaper sends the paper URL out as the
        // intent data.
        row(d, id(paper)).findViewById(R.id.rlNwsCard).performClick();
        d.settle();
        assertEquals(NewsPaperActivity.class, d.current().getClass());
        assertEquals("Weekly paper", d.<TextView>find("tvNwsTitle").getText().toString());
        d.tap("btnOpenPaper");
        assertEquals(String.valueOf(paper.get("url")), d.hostRequests.get(d.hostRequests.size() - 1).intent.getDataString());
    }
}
