/*
 * Posts one Iyadat and one Taziyat notice end to end from the main screen, then reads the record
 * the server stored and checks the new card on the matching tab; a third test checks that Back on
 * a form asks before discarding it. OTP codes are taken from standard output: captureSms tees
 * System.out and fills the shared SMS map, which reviewAndVerify reads after tapping through
 * review and agreement. captureSms, waitForLookups, fillCommon, the SMS map and systemOut are
 * static so PostNoticeRulesTest uses the same steps and codes, and tearDown restores the saved
 * stream.
 */
package com.zaltevik.adarshmitr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Shadows;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zaltevik.adarshmitr.Config.AppConfig;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Posting an Iyadat and a Taziyat notice from the main screen's speed dial: form, review, agreement, the sender's
 * and witness's OTPs, submit, and the new notice on top of its tab; Back asks to discard.
 */
@RunWith(AppTestRunner.class)
public class PostNoticeTest {

    /** The codes the stand-in server "sends" (it prints "OTP <mobile> <code>"), by mobile. */
    static final Map<String, String> SMS = new ConcurrentHashMap<>();
    /**
     * The System.out found when the capture was installed; the capture echoes every byte to it and
     * both test classes restore it in tearDown.
     */
    static PrintStream systemOut;

    private Driver d;

    @Before
    public void setUp() {
        // Paired with tearDown, so each test installs exactly one capture over the real output.
        captureSms();
        d = new Driver();
    }

    @After
    public void tearDown() {
        System.setOut(systemOut);
    }

    /** Reads the codes off the server's standard output, as the phones of the sender and witness would get them. */
    static void captureSms() {
        systemOut = System.out;
        // Two digit groups, the mobile and the code: a line "OTP 9822220001 123456" stores 123456
        // under 9822220001.
        final Pattern otp = Pattern.compile("OTP (\\d+) (\\d+)");
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            // Synchronized because the line buffer is shared by every thread that prints; the map
            // itself is concurrent for the test thread reading it.
            @Override
            public synchronized void write(int b) {
                // Every byte goes on to the real output first, so the log is unchanged.
                systemOut.write(b);
                if (b != '\n') {
                    // Each byte is appended as one char, which keeps the ASCII digits and spaces
                    // the pattern needs.
                    line.append((char) b);
                    return;
                }
                Matcher m = otp.matcher(line);
                // find rather than matches allows other text around the pattern, and a later line
                // for the same mobile replaces its code; the buffer is cleared whether or not it
                // matched.
                if (m.find()) SMS.put(m.group(1), m.group(2));
                line.setLength(0);
            }
        }, true));
    }

    /**
     * Goes through the real entry: main screen, tab, speed dial button and its item, then returns
     * the form that opened.
     */
    private Activity openForm(String tab, String dialItem) {
        Fixtures.signIn(Fixtures.user("Poster", true, false));
        d.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        d.pick("tabs", tab);
        d.tap("fabDial");
        d.tap(dialItem);
        waitForLookups(d);
        return d.current();
    }

    /** Waits for the lookups a form asks the server for on opening (states, communities, relations). */
    static void waitForLookups(Driver d) {
        // More than one entry means each spinner has something past its header.
        d.waitUntil(() -> d.<Spinner>find("spSNDRelation").getAdapter().getCount() > 1
                && d.<Spinner>find("spWTNRelation").getAdapter().getCount() > 1
                && d.<Spinner>find("spCommunity").getAdapter().getCount() > 1
                && d.<Spinner>find("spState").getAdapter().getCount() > 1, 10000);
    }

    /** Fills the fields both forms share (state, district and tehsil from the server), all valid. */
    static void fillCommon(Driver d, String sender, String witness) {
        // Values are valid for both forms; Sanganer is a listed tehsil, so no free-text tehsil is
        // needed.
        d.type("idt_age", "62");
        d.type("idt_name", "Rashid Ali");
        d.pick("spRelation", "S/o");
        d.type("idt_reName", "Salim Ali");
        d.type("idt_add", "12 Station Road");
        d.pick("spState", "Rajasthan");
        // Each wait is needed because the district and tehsil lists load from the server only
        // after their parent is picked.
        d.waitUntil(() -> d.<Spinner>find("spCity").getAdapter().getCount() > 1, 10000);
        d.pick("spCity", "Jaipur");
        d.waitUntil(() -> d.<Spinner>find("spTehsil").getAdapter().getCount() > 2, 10000);
        d.pick("spTehsil", "Sanganer");
        d.type("idt_senderName", "Imran Ali");
        d.pick("spSNDRelation", "Son");
        d.type("idt_senderCont", sender);
        d.type("idt_witnessName", "Farhan Ali");
        d.pick("spWTNRelation", "Friend");
        d.type("idt_witnessCont", witness);
    }

    /** Review, agreement, the two codes and submit; returns the review's sender line. */
    private String reviewAndVerify(String sender, String witness) {
        // The map is static and shared across tests, so old codes for these numbers are dropped
        // first; otherwise the wait below could pass on a code from an earlier post.
        SMS.remove(sender);
        SMS.remove(witness);
        d.tap("idt_submit");
        assertEquals("PostReviewActivity", d.current().getClass().getSimpleName());
        // Read before leaving the review, joining the sender and witness lines with " / ".
        String review = d.<TextView>find("sendName").getText() + " / " + d.<TextView>find("witName").getText();
        d.tap("ok");
        // Next without the agreement ticked only shows pleas_agree.
        d.tap("btnNext");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pleas_agree), ShadowToast.getTextOfLatestToast());
        d.tap("chkAgree");
        d.tap("btnNext");
        d.waitUntil(() -> SMS.containsKey(sender) && SMS.containsKey(witness), 10000);
        // The countdown starts at one minute once both codes are out.
        assertEquals("1:00", d.<TextView>find("tvCountDown").getText().toString());
        d.type("inputOTP1", SMS.get(sender));
        d.type("inputOTP2", SMS.get(witness));
        d.tap("btnVerify");
        // Success is detected first by the toast, then by the main screen coming back on top.
        d.waitUntil(() -> "Post Successfull".equals(ShadowToast.getTextOfLatestToast()), 10000);
        d.waitUntil(() -> d.current() instanceof MainActivity, 5000);
        return review;
    }

    private Map<String, Object> storedPost(String uid, String type) {
        // Iterated under the store's lock, which other tests also take when changing posts;
        // returns the first post matching both uid and type, or null, and String.valueOf lets a
        // numeric or text uid match.
        synchronized (Fixtures.store()) {
            for (Map<String, Object> p : Fixtures.store().posts)
                if (uid.equals(String.valueOf(p.get("uid"))) && type.equals(p.get("posttype"))) return p;
        }
        return null;
    }

    /** The message of the first card on the given tab, or "" while the list is empty. */
    private String firstCard(int tab) {
        ViewPager pager = d.find("viewpager");
        // getItem gives the tab's fragment, whose view holds the list.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // An empty list and a first row without tv_message both give "", which keeps a startsWith
        // wait waiting.
        if (list.getChildCount() == 0) return "";
        TextView message = list.getChildAt(0).findViewById(R.id.tv_message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void postIyadatFromTheSpeedDial() throws Exception {
        openForm("Iyadat", "fab_iyadat");
        d.tap("idt_date");
        d.tap("button1");
        // The picked date is written as yyyy-MM-dd.
        assertTrue(d.<TextView>find("idt_date").getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
        fillCommon(d, "9822220001", "9833330001");
        d.pick("spCommunity", "Ansari");
        d.pick("spAdmit", "Admitted");
        d.pick("spHospital", "City Care Hospital");
        d.type("idt_disease", "Dengue");
        d.pick("spRequire", "Economic Help");
        d.type("idt_docName", "Dr Mehta");
        d.type("idt_docCont", "9811111111");
        d.tap("bankDetail");
        d.type("etBankName", "State Bank");
        d.type("etBankAcName", "Rashid Ali");
        d.type("etBankAcNum", "1234567890");
        d.pick("spBankAcType", "Savings Account");
        d.type("etBankIFSC", "SBIN0000001");
        d.type("etBankMICR", "302002001");
        d.tap("btnBankSave");
        d.type("idt_from", "Ali family");
        // The gallery pick and then the crop each need an answer; after the first, the pending
        // request is the crop intent, answered with the same image.
        d.tap("gallery");
        File photo = new File("stubs/server/files/photo.png");
        d.answer(photo);
        assertEquals("com.android.camera.action.CROP", d.hostRequests.get(0).intent.getAction());
        d.answer(photo);
        assertNotNull(d.<CircleImageView>find("profile_image").getDrawable());

        String review = reviewAndVerify("9822220001", "9833330001");
        // Each line is name, relation and mobile.
        assertEquals("Imran Ali Son 9822220001 / Farhan Ali Friend 9833330001", review);

        Map<String, Object> post = storedPost(AppConfig.UID, "Iyadat");
        assertNotNull(post);
        // admit is stored as a boolean, the picked tehsil goes under tehOth, and the uploaded
        // picture is stored as an http address.
        assertEquals(true, post.get("admit"));
        assertEquals("City Care Hospital", post.get("hospital"));
        assertEquals("Economic Help", post.get("require"));
        assertEquals("Savings Account", post.get("bankAcType"));
        assertEquals("Son", post.get("sender_relation"));
        assertEquals("Friend", post.get("witness_relation"));
        assertEquals("Sanganer", post.get("tehOth"));
        assertTrue(String.valueOf(post.get("picture")).startsWith("http://"));

        ViewPager pager = d.find("viewpager");
        // After posting, the pager shows the Iyadat tab at index 1; the new card may arrive only
        // after the list reloads, hence the wait.
        assertEquals(1, pager.getCurrentItem());
        d.waitUntil(() -> firstCard(1).startsWith("Rashid Ali (62 Yr)"), 15000);
    }

    @Test
    public void postTaziyatFromTheSpeedDial() {
        openForm("Taziyat", "fab_taziyat");
        for (String picker : new String[]{"idt_date", "taz_time", "taz_janazaDate", "taz_janazaTime", "taz_taziyatDate", "taz_taziyatTime"}) {
            d.tap(picker);
            d.tap("button1");
        }
        fillCommon(d, "9822220002", "9833330002");
        d.pick("spCommunity", "Other");
        d.type("idt_community", "Pathan");
        d.type("taz_reason", "Heart attack");
        d.type("taz_tadfeen", "Jaipur Qabristan");
        d.type("idt_from", "Ali family");

        String review = reviewAndVerify("9822220002", "9833330002");
        assertEquals("Imran Ali Son 9822220002 / Farhan Ali Friend 9833330002", review);

        Map<String, Object> post = storedPost(AppConfig.UID, "Taziyat");
        assertNotNull(post);
        assertEquals("Pathan", post.get("community"));
        assertEquals("Heart attack", post.get("deathReason"));
        assertEquals("Jaipur Qabristan", post.get("tadfeen"));
        assertTrue(String.valueOf(post.get("janazaDateTime")).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // No photo was picked for this notice, and the stored picture is empty.
        assertEquals("", post.get("picture"));

        ViewPager pager = d.find("viewpager");
        // Taziyat is the tab at index 2.
        assertEquals(2, pager.getCurrentItem());
        d.waitUntil(() -> firstCard(2).startsWith("Rashid Ali (62 Yr)"), 15000);
    }

    @Test
    public void backAsksToDiscardTheForm() {
        String discard = RuntimeEnvironment.getApplication().getString(R.string.discard_post);
        for (Class<?> form : new Class<?>[]{PostIyadatActivity.class, PostTaziyatActivity.class}) {
            // Signed in again for each form so both start the same way.
            Fixtures.signIn(Fixtures.user("Discarder", true, false));
            d.start(new Intent(RuntimeEnvironment.getApplication(), form));
            d.type("idt_name", "Rashid Ali");
            d.back();
            // The newest dialog is the discard question.
            Dialog dialog = d.dialogs().get(d.dialogs().size() - 1);
            assertEquals(discard, Shadows.shadowOf((AlertDialog) dialog).getTitle().toString());
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Negative keeps the form open with its typed name.
            d.settle();
            assertFalse(d.current().isFinishing());
            assertEquals("Rashid Ali", d.<TextView>find("idt_name").getText().toString());
            d.back();
            ((AlertDialog) d.dialogs().get(d.dialogs().size() - 1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            d.settle();
            // Positive leaves the form: either no activity is left or another kind is on top.
            assertTrue(d.current() == null || d.current().getClass() != form);
        }
    }
}
