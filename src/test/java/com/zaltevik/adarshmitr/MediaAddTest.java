/*
 * Covers MediaAddActivity, reached from the Media tab's add button: posting news with a picture,
 * posting a photo with a caption, validation, discard confirmation and retry after a failed
 * upload. Each test signs in an editor and drives the screens through Driver. It then checks both
 * the UI and the media list in the shared fixture store, filtered by the editor's uid. The static
 * helpers are shared with other tests.
 */
package com.zaltevik.adarshmitr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Adding news and a photo with caption (MediaAddActivity), from the Media tab's add button. */
@RunWith(AppTestRunner.class)
public class MediaAddTest {

    private Driver d;
    /**
     * Set by openAsEditor, or directly in the retry test, and read by mediaBy to find what this
     * editor posted.
     */
    private String uid;

    @Before
    public void setUp() {
        d = new Driver();
    }

    /** Signs in an editor, opens MainActivity and its add-media dialog. */
    static void openAddDialog(Driver d, Map<String, Object> user) {
        Fixtures.signIn(user);
        d.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits up to 10 s for the add button, since it only shows once the main screen has
        // settled.
        d.waitUntil(() -> d.isShown("ftbAddMedia"), 10000);
        d.tap("ftbAddMedia");
    }

    static File picture(int n) {
        // The path is relative to the working directory, so n picks one of the numbered PNG files
        // there.
        return new File("stubs/server/channels/" + n + ".png").getAbsoluteFile();
    }

    /** The texts of the Media tab's first item. */
    static String topItem(Driver d) {
        // Returns an empty string when position 0 has no view holder yet, for example before the
        // list is laid out.
        RecyclerView list = d.find("recycler_view");
        RecyclerView.ViewHolder top = list.findViewHolderForAdapterPosition(0);
        StringBuilder sb = new StringBuilder();
        if (top != null) texts(top.itemView, sb);
        return sb.toString();
    }

    /**
     * Walks the view tree depth-first and appends each TextView's text followed by a newline, so
     * the result can be searched with contains.
     */
    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The media items the server stored for this author, newest first. */
    static List<Map<String, Object>> mediaBy(String uid) {
        synchronized (Fixtures.store()) {
            List<Map<String, Object>> list = new ArrayList<>();
            // Filtering happens under the store lock so the list is not changed while it is
            // iterated; authorID is compared as a String.
            for (Map<String, Object> m : Fixtures.store().media) if (uid.equals(m.get("authorID"))) list.add(m);
            return list;
        }
    }

    private void openAsEditor() {
        Map<String, Object> user = Fixtures.user("Editor", false, true);
        uid = String.valueOf(user.get("uid"));
        openAddDialog(d, user);
    }

    private boolean showing(Class<?> dialogClass) {
        // isInstance also matches subclasses of the given dialog class.
        for (Dialog dialog : d.dialogs()) if (dialogClass.isInstance(dialog)) return true;
        return false;
    }

    @Test
    public void addNewsWithPicture() throws Exception {
        openAsEditor();
        d.tap("mdt_aMedia");
        d.type("etMediaTitle", "Eid milan at the hall");
        d.type("etMediaBody", "All families are invited.\nSunday evening");
        d.tap("addMediaImage");
        d.answer(picture(1));
        d.tap("btnSaveMedia");
        // While the upload runs a progress dialog is open and the save button is disabled; it is
        // enabled again only when the reply arrives.
        assertTrue(showing(ProgressDialog.class));
        assertFalse(d.find("btnSaveMedia").isEnabled());

        // The screen returns to MainActivity, and the new item must be at the top of the Media
        // tab.
        d.waitUntil(() -> d.current() instanceof MainActivity && topItem(d).contains("Eid milan at the hall"), 15000);
        List<Map<String, Object>> mine = mediaBy(uid);
        assertEquals(1, mine.size());
        assertEquals(1, mine.get(0).get("layoutType"));
        // Line breaks are stored as HTML: "invited.\nSunday" arrives as "invited.<br />Sunday".
        assertEquals("All families are invited.<br />Sunday evening", mine.get(0).get("body"));
        assertTrue(String.valueOf(mine.get(0).get("picture")).contains("/uploads/"));
    }

    @Test
    public void newsNeedsTitleAndBodyAndAsksBeforeDiscarding() {
        openAsEditor();
        d.tap("mdt_aMedia");
        d.type("etMediaTitle", "Only a title");
        // A title without a body is rejected with a toast, and no upload starts.
        d.tap("btnSaveMedia");
        assertEquals("Please fill Title and Body section.", ShadowToast.getTextOfLatestToast());
        assertFalse(showing(ProgressDialog.class));

        d.type("etMediaBody", "and a body");
        // Cancelling with filled fields asks first; the negative answer keeps the form open.
        d.tap("btnCanceMedia");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Are you sure?", shadowTitle(ask));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        d.settle();
        assertTrue(d.current() instanceof MediaAddActivity);

        // Back asks the same question, and the positive answer discards the post, so nothing is
        // stored.
        d.back();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        d.settle();
        assertTrue(d.current() instanceof MainActivity);
        assertTrue(mediaBy(uid).isEmpty());
    }

    private static String shadowTitle(AlertDialog dialog) {
        return String.valueOf(Shadows.shadowOf(dialog).getTitle());
    }

    @Test
    public void aFailedReplyLetsTheEditorRetryAndAFalsePhotoExtraPostsNews() {
        Map<String, Object> user = Fixtures.user("Editor", false, true);
        uid = String.valueOf(user.get("uid"));
        Fixtures.signIn(user);
        // The activity is started directly with photo=false, which opens the news form without the
        // add dialog.
        d.start(new Intent(RuntimeEnvironment.getApplication(), MediaAddActivity.class).putExtra("photo", false));
        d.type("etMediaTitle", "Quiz night");
        d.type("etMediaBody", "At the library");
        String hook = AppConfig.mHOOK_ADD_MEDIA;
        // "[]" (no such media item), then an empty reply (no such page)
        for (String failing : new String[]{"main/getMediaByID/999999", "main/noSuchHook"}) {
            // Both endpoints answer without a success, one with "[]" and one with an empty reply.
            // Each time the save button is enabled again, the progress dialog closes and the same
            // toast shows. The finally block restores the hook even if the wait times out.
            AppConfig.mHOOK_ADD_MEDIA = AppConfig.mainServer + failing;
            try {
                d.tap("btnSaveMedia");
                d.waitUntil(() -> d.find("btnSaveMedia").isEnabled(), 15000);
            } finally {
                AppConfig.mHOOK_ADD_MEDIA = hook;
            }
            assertFalse(showing(ProgressDialog.class));
            assertEquals("No Connection Made to Server", ShadowToast.getTextOfLatestToast());
        }
        // With the real hook back, the same filled form posts exactly one news item, layoutType 1.
        d.tap("btnSaveMedia");
        d.waitUntil(() -> mediaBy(uid).size() == 1, 15000);
        assertEquals(1, mediaBy(uid).get(0).get("layoutType"));
    }

    @Test
    public void addPhotoWithCaption() throws Exception {
        openAsEditor();
        d.tap("mdt_aPhoto");
        // Choosing a photo opens the system picker through ACTION_GET_CONTENT, recorded as the
        // latest host request.
        assertEquals(Intent.ACTION_GET_CONTENT, d.hostRequests.get(d.hostRequests.size() - 1).intent.getAction());
        d.answer(picture(2));
        // In photo mode the title field is hidden and only the caption is asked for.
        assertFalse(d.isShown("etMediaTitle"));
        d.type("etCaption", "Children at the annual day");
        // The send button appears only once the caption has text.
        d.waitUntil(() -> d.isShown("ibSendCap"), 3000);
        d.tap("ibSendCap");

        d.waitUntil(() -> d.current() instanceof MainActivity && topItem(d).contains("Children at the annual day"), 15000);
        List<Map<String, Object>> mine = mediaBy(uid);
        // A photo item has layoutType 3 and an empty title.
        assertEquals(3, mine.get(0).get("layoutType"));
        assertEquals("", mine.get(0).get("title"));
        assertTrue(String.valueOf(mine.get(0).get("picture")).contains("/uploads/"));
    }

    @Test
    public void photoPickerCancelClosesAndLongCaptionWarns() throws Exception {
        openAsEditor();
        d.tap("mdt_aPhoto");
        // Answering the picker with null, a cancelled pick, closes the add screen and returns to
        // MainActivity.
        d.answer(null);
        assertTrue(d.current() instanceof MainActivity);

        d.tap("ftbAddMedia");
        d.tap("mdt_aPhoto");
        d.answer(picture(2));
        // new char[253] is all '\0'; replacing it gives 253 'a' characters, which is still under
        // the limit.
        d.type("etCaption", new String(new char[253]).replace('\0', 'a'));
        assertFalse("Max character limit reached.".equals(ShadowToast.getTextOfLatestToast()));
        // At 254 characters the warning toast shows, yet the field keeps all 254.
        d.type("etCaption", new String(new char[254]).replace('\0', 'a'));
        assertEquals("Max character limit reached.", ShadowToast.getTextOfLatestToast());
        assertEquals(254, ((TextView) d.find("etCaption")).getText().length());
    }
}
