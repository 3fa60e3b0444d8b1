/*
 * Drives the Iyadat and Taziyat forms field by field, opening each form directly by Intent after
 * signing in a test user, and checks that submit reports one validation message at a time in a
 * fixed order. Each step taps submit, compares the newest toast with the expected string resource,
 * then fixes only that field, so the next message proves the order. Other tests check the server
 * lookups under Hindi and the OTP dialog's wrong-code error and countdown. setUp reuses
 * PostNoticeTest's output capture, which fills the shared SMS map, and tearDown puts back the
 * System.out it saved.
 */
package com.zaltevik.adarshmitr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltevik.adarshmitr.library.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rules the posting forms rest on: the validations in order with their messages (each seen once on a wrong
 * field), the bank dialog, the lookups by parent and language, and the OTP dialog's errors and countdown.
 */
@RunWith(AppTestRunner.class)
public class PostNoticeRulesTest {

    /**
     * Created afresh in setUp, so no screen or dialog carries over between tests.
     */
    private Driver d;

    @Before
    public void setUp() {
        // Installed before the Driver is made, so every line printed during the test passes
        // through the capture.
        PostNoticeTest.captureSms();
        d = new Driver();
    }

    @After
    public void tearDown() {
        // Without this, each test's capture would wrap the previous one, because captureSms saves
        // whatever System.out is at that moment.
        System.setOut(PostNoticeTest.systemOut);
    }

    /**
     * Sign-in comes before start so the session exists when the form opens; waitForLookups then
     * holds until the four spinners filled from the server have more than their header.
     */
    private void open(Class<?> form) {
        Fixtures.signIn(Fixtures.user("Checker", true, false));
        d.start(new Intent(RuntimeEnvironment.getApplication(), form));
        PostNoticeTest.waitForLookups(d);
    }

    /** Taps the button and expects the message, shown as the latest toast. */
    private void expect(String button, int message) {
        // The expected text is looked up from the resource id, so the check follows the app's
        // current strings.
        d.tap(button);
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Collects every adapter entry as text, header included, so whole spinner lists can be
     * compared; String.valueOf turns a null item into the text null.
     */
    private static List<String> items(Spinner s) {
        List<String> list = new ArrayList<>();
        Adapter a = s.getAdapter();
        for (int i = 0; i < a.getCount(); i++) list.add(String.valueOf(a.getItem(i)));
        return list;
    }

    @Test
    public void iyadatValidationsInOrderAndTheBankDialog() {
        open(PostIyadatActivity.class);
        // More than two entries means the header plus at least two requirements, such as Other and
        // Economic Help, have arrived.
        d.waitUntil(() -> d.<Spinner>find("spRequire").getAdapter().getCount() > 2, 10000);
        expect("idt_submit", R.string.select_date);
        // button1 is the platform id of a dialog's positive button; confirming the dialog here
        // clears the date error so the age message comes next.
        d.tap("button1");
        expect("idt_submit", R.string.enter_age);
        // The age field also carries the same text as its error, not only the toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_age), d.<TextView>find("idt_age").getError());
        d.type("idt_age", "62");
        expect("idt_submit", R.string.enter_name);
        d.type("idt_name", "Rashid Ali");
        expect("idt_submit", R.string.enter_relative_name);
        // The relative's name stays disabled until a relation is picked, which is why spRelation
        // is picked before typing.
        assertFalse(d.find("idt_reName").isEnabled());
        d.pick("spRelation", "S/o");
        d.type("idt_reName", "Salim Ali");
        expect("idt_submit", R.string.enter_address);
        d.type("idt_add", "12 Station Road");
        expect("idt_submit", R.string.select_community);
        d.pick("spCommunity", "Other");
        expect("idt_submit", R.string.enter_community);
        d.type("idt_community", "Pathan");
        expect("idt_submit", R.string.select_admitted);
        // The hospital spinner stays hidden until the patient is marked Admitted.
        assertFalse(d.isShown("spHospital"));
        d.pick("spAdmit", "Admitted");
        expect("idt_submit", R.string.select_hospital);
        d.pick("spHospital", "Other");
        expect("idt_submit", R.string.enter_hospital);
        d.type("idt_hospital", "Civil Hospital");
        expect("idt_submit", R.string.enter_disease);
        d.type("idt_disease", "Dengue");
        expect("idt_submit", R.string.select_requirement);
        d.pick("spRequire", "Other");
        // A free-text requirement of Other does not show the bank button.
        assertFalse(d.isShown("bankDetail"));
        expect("idt_submit", R.string.enter_requirement);
        // After ibReqMore the list can be picked again: Blood Donation shows neither the bank nor
        // the doctor section, Economic Help shows both.
        d.tap("ibReqMore");
        d.pick("spRequire", "Blood Donation");
        assertFalse(d.isShown("bankDetail") || d.isShown("llDocInfo"));
        d.pick("spRequire", "Economic Help");
        assertTrue(d.isShown("bankDetail") && d.isShown("llDocInfo"));

        // The bank dialog checks its own fields in order on btnBankSave, each message again read
        // from the latest toast.
        d.tap("bankDetail");
        expect("btnBankSave", R.string.enter_bank_name);
        d.type("etBankName", "State Bank");
        expect("btnBankSave", R.string.enter_account_name);
        d.type("etBankAcName", "Rashid Ali");
        expect("btnBankSave", R.string.enter_acc_number);
        d.type("etBankAcNum", "1234567890");
        expect("btnBankSave", R.string.select_acc_type);
        d.pick("spBankAcType", "Current Account");
        expect("btnBankSave", R.string.enter_ifsc);
        d.type("etBankIFSC", "SBIN0000001");
        expect("btnBankSave", R.string.enter_micr);
        d.type("etBankMICR", "302002001");
        d.tap("btnBankSave");
        // Saving closes the dialog; reopening it shows the saved account type and MICR, so the
        // values are kept rather than cleared.
        assertFalse(d.isShown("etBankName"));
        d.tap("bankDetail");
        assertEquals("Current Account", d.<Spinner>find("spBankAcType").getSelectedItem());
        assertEquals("302002001", d.<TextView>find("etBankMICR").getText().toString());
        d.tap("btnBankCancel");

        expect("idt_submit", R.string.doc_name);
        d.type("idt_docName", "Dr Mehta");
        expect("idt_submit", R.string.enter_doctor_contact);
        // Five digits pass the empty check but fail enter_valid_contact; a ten-digit number
        // starting with 9 passes.
        d.type("idt_docCont", "12345");
        expect("idt_submit", R.string.enter_valid_contact);
        d.type("idt_docCont", "9811111111");
        expect("idt_submit", R.string.enter_khair);
        d.type("idt_from", "Ali family");
        expect("idt_submit", R.string.select_state);
        d.pick("spState", "Rajasthan");
        d.waitUntil(() -> d.<Spinner>find("spCity").getAdapter().getCount() > 1, 10000);
        expect("idt_submit", R.string.select_district);
        d.pick("spCity", "Jaipur");
        d.waitUntil(() -> d.<Spinner>find("spTehsil").getAdapter().getCount() > 2, 10000);
        expect("idt_submit", R.string.select_tehsil);
        d.pick("spTehsil", "Other");
        expect("idt_submit", R.string.enter_tehsil);
        d.type("tehOther", "Bassi");
        expect("idt_submit", R.string.enter_sender_name);
        d.type("idt_senderName", "Imran Ali");
        expect("idt_submit", R.string.sndRelationWarn);
        d.pick("spSNDRelation", "Son");
        expect("idt_submit", R.string.enter_sender_contact);
        d.type("idt_senderCont", "12345");
        expect("idt_submit", R.string.enter_valid_contact);
        d.type("idt_senderCont", "9822221111");
        expect("idt_submit", R.string.enter_witness_name);
        d.type("idt_witnessName", "Farhan Ali");
        expect("idt_submit", R.string.sndRelationWarn);
        d.pick("spWTNRelation", "Son");
        expect("idt_submit", R.string.enter_witness_contact);
        d.type("idt_witnessCont", "98");
        expect("idt_submit", R.string.enter_valid_contact);
        d.type("idt_witnessCont", "9822221111");
        // A witness number equal to the sender's, 9822221111, gives eVitoError.
        expect("idt_submit", R.string.eVitoError);
        d.type("idt_witnessCont", "9833331111");
        // A different number still gives eVitoError while both relations are Son; changing the
        // witness to Friend lets the submit through to the review.
        expect("idt_submit", R.string.eVitoError);
        d.pick("spWTNRelation", "Friend");
        d.tap("idt_submit");
        // The review echoes the free-text tehsil, Bassi, and shows both the hospital and the
        // doctor sections chosen above.
        assertEquals("PostReviewActivity", d.current().getClass().getSimpleName());
        assertEquals("Bassi", d.<TextView>find("tehsil").getText().toString());
        assertTrue(d.isShown("llHospitalHolder") && d.isShown("llDocInfo"));
    }

    @Test
    public void taziyatValidationsInOrder() {
        open(PostTaziyatActivity.class);
        expect("idt_submit", R.string.select_date);
        d.tap("button1");
        // A Taziyat notice also needs the time of death, confirmed with the same positive button.
        expect("idt_submit", R.string.select_death_time);
        d.tap("button1");
        expect("idt_submit", R.string.enter_age);
        d.type("idt_age", "80");
        expect("idt_submit", R.string.enter_name);
        d.type("idt_name", "Abdul Karim");
        expect("idt_submit", R.string.enter_relative_name);
        d.pick("spRelation", "S/o");
        d.type("idt_reName", "Abdul Rahim");
        expect("idt_submit", R.string.enter_address);
        d.type("idt_add", "5 Lake Road");
        expect("idt_submit", R.string.select_community);
        d.pick("spCommunity", "Other");
        expect("idt_submit", R.string.enter_community);
        // ibComMore returns the community from free text to the list, so Ansari can be picked
        // instead of typing one.
        d.tap("ibComMore");
        d.pick("spCommunity", "Ansari");
        expect("idt_submit", R.string.enter_death_reason);
        d.type("taz_reason", "Heart attack");
        expect("idt_submit", R.string.enter_tadfeen);
        d.type("taz_tadfeen", "Kota Qabristan");
        // The four janaza and taziyat dates and times are required in this order; confirming the
        // dialog after each message moves on to the next.
        for (int message : new int[]{R.string.select_janaza_date, R.string.select_janaza_time,
                R.string.select_taziyat_date, R.string.select_taziyat_time}) {
            expect("idt_submit", message);
            d.tap("button1");
        }
        expect("idt_submit", R.string.enter_ghamzada);
        d.type("idt_from", "Karim family");
        expect("idt_submit", R.string.select_state);
        d.pick("spState", "Rajasthan");
        d.waitUntil(() -> d.<Spinner>find("spCity").getAdapter().getCount() > 1, 10000);
        expect("idt_submit", R.string.select_district);
        d.pick("spCity", "Ajmer");
        // Ajmer's tehsils hold only the header and Other, so the wait is on the spinner being
        // enabled rather than on its count.
        d.waitUntil(() -> d.find("spTehsil").isEnabled(), 10000);
        assertEquals(Arrays.asList("Select Tehsil", "Other"), items(d.find("spTehsil")));
        expect("idt_submit", R.string.select_tehsil);
        d.pick("spTehsil", "Other");
        expect("idt_submit", R.string.enter_tehsil);
        d.type("tehOther", "Kishangarh");
        expect("idt_submit", R.string.enter_sender_name);
        d.type("idt_senderName", "Yusuf Karim");
        expect("idt_submit", R.string.sndRelationWarn);
        d.pick("spSNDRelation", "Son");
        expect("idt_submit", R.string.enter_sender_contact);
        // Ten digits starting with 5 still fail enter_valid_contact, while the same length
        // starting with 9 passes.
        d.type("idt_senderCont", "5822221111");
        expect("idt_submit", R.string.enter_valid_contact);
        d.type("idt_senderCont", "9822221112");
        expect("idt_submit", R.string.enter_witness_name);
        d.type("idt_witnessName", "Zaid Khan");
        expect("idt_submit", R.string.sndRelationWarn);
        d.pick("spWTNRelation", "Friend");
        expect("idt_submit", R.string.enter_witness_contact);
        // Here the relations differ (Son and Friend), so the same number on both is enough for
        // eVitoError.
        d.type("idt_witnessCont", "9822221112");
        expect("idt_submit", R.string.eVitoError);
        d.type("idt_witnessCont", "9833331112");
        d.tap("idt_submit");
        assertEquals("PostReviewActivity", d.current().getClass().getSimpleName());
        // The review shows the death section and hides the Iyadat one.
        assertTrue(d.isShown("llDeath") && !d.isShown("llIDT"));
    }

    @Test
    public void lookupsFollowTheParentAndTheLanguage() {
        // Set before opening, so the form asks for its lookups under Hindi from the start.
        new SessionManager(RuntimeEnvironment.getApplication()).setLanguage("hi");
        open(PostIyadatActivity.class);
        d.waitUntil(() -> d.<Spinner>find("spRequire").getAdapter().getCount() > 2, 10000);
        // Relations come back in Hindi, five after the header for the sender and seven for the
        // witness, while the headers stay English.
        assertEquals(Arrays.asList("Select Relation", "बेटा", "बेटी", "भाई", "बहन", "पति"), items(d.find("spSNDRelation")));
        assertEquals(Arrays.asList("Select Relation", "बेटा", "बेटी", "भाई", "बहन", "रिश्तेदार", "पड़ोसी", "दोस्त"),
                items(d.find("spWTNRelation")));
        // Community, requirement, district and tehsil lists stay in English, with Other right
        // after each header where it appears.
        assertEquals("Other", items(d.find("spCommunity")).get(1));
        assertEquals(Arrays.asList("Select Requirement", "Other", "Economic Help"), items(d.find("spRequire")).subList(0, 3));
        // Districts stay disabled until a state is picked.
        assertFalse(d.find("spCity").isEnabled());
        d.pick("spState", "Madhya Pradesh");
        d.waitUntil(() -> d.<Spinner>find("spCity").getAdapter().getCount() > 1, 10000);
        assertEquals(Arrays.asList("Select District", "Bhopal", "Indore"), items(d.find("spCity")));
        d.pick("spCity", "Bhopal");
        d.waitUntil(() -> d.<Spinner>find("spTehsil").getAdapter().getCount() > 2, 10000);
        assertEquals(Arrays.asList("Select Tehsil", "Other", "Huzur", "Berasia"), items(d.find("spTehsil")));
        d.pick("spAdmit", "Admitted");
        assertEquals("Other", items(d.find("spHospital")).get(1));
        // Header, Other and four hospitals make six entries.
        assertEquals(6, d.<Spinner>find("spHospital").getAdapter().getCount());

        // A district picked from the old list while the new state's districts are on their way.
        synchronized (Fixtures.store()) {
            // Holding the store's monitor keeps any code that locks the same store waiting until
            // both picks are done, so Indore is picked from Madhya Pradesh's list after Rajasthan
            // is already chosen.
            d.pick("spState", "Rajasthan");
            d.pick("spCity", "Indore");
        }
        // Once released, the district list must still turn into Rajasthan's, so the stale pick
        // does not keep the old districts.
        d.waitUntil(() -> items(d.find("spCity")).contains("Jaipur"), 10000);
    }

    @Test
    public void otpDialogNeedsBothRightCodesAndClosesOnlyAfterTheCountdown() {
        open(PostTaziyatActivity.class);
        // Confirms all six date and time pickers in turn, leaving only the shared and Taziyat text
        // fields to fill.
        for (String picker : new String[]{"idt_date", "taz_time", "taz_janazaDate", "taz_janazaTime", "taz_taziyatDate", "taz_taziyatTime"}) {
            d.tap(picker);
            d.tap("button1");
        }
        PostNoticeTest.fillCommon(d, "9822223333", "9833334444");
        d.pick("spCommunity", "Ansari");
        d.type("taz_reason", "Old age");
        d.type("taz_tadfeen", "Jaipur Qabristan");
        d.type("idt_from", "Ali family");
        d.tap("idt_submit");
        d.tap("ok");
        d.tap("chkAgree");
        d.tap("btnNext");
        d.waitUntil(() -> PostNoticeTest.SMS.containsKey("9833334444"), 10000);
        d.type("inputOTP1", PostNoticeTest.SMS.get("9822223333"));
        // With only the sender's code typed, verify answers with enter_otp.
        expect("btnVerify", R.string.enter_otp);
        // Chooses a code sure to be wrong: 111111 if the witness was actually sent 000000,
        // otherwise 000000.
        d.type("inputOTP2", "000000".equals(PostNoticeTest.SMS.get("9833334444")) ? "111111" : "000000");
        d.tap("btnVerify");
        d.waitUntil(() -> "Invalid OTP, please check the codes".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The OTP dialog is the first one open; Back while its countdown runs leaves it showing.
        Dialog otp = d.dialogs().get(0);
        d.back();
        assertTrue(otp.isShowing());
        // Advancing the main looper 61 seconds runs the countdown from 1:00 down to 0:00, after
        // which Back closes the dialog and leaves the Taziyat form on top.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("0:00", d.<TextView>find("tvCountDown").getText().toString());
        d.back();
        assertFalse(otp.isShowing());
        assertEquals("PostTaziyatActivity", d.current().getClass().getSimpleName());
    }
}
