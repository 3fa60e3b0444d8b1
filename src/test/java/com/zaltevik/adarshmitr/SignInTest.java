/*
 * Drives the registration and OTP login screens end to end: each test gets a Driver from
 * welcome(), types into views by their id names and taps through the send and verify steps.
 * sendOtp and verify both record the toast count before tapping and wait for it to grow, so each
 * assertion reads the toast from that tap and not an earlier one. The code the server issued is
 * read back through SentOtp.to with the flow name and phone number. The outcome is then checked in
 * the store's user record, the local SQLiteHandler row, AppConfig.UID and SessionManager's
 * logged-in flag.
 */
package com.zaltevik.adarshmitr;

import android.Manifest;
import android.app.Application;
import android.widget.EditText;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.library.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.SentOtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, login and the OTP from SMS, from the welcome sheet. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Grants both storage permissions before starting the launcher so it does not stop on the
     * permission screen, then waits up to 15 s for btnLogin to show.
     */
    private Driver welcome() {
        Fixtures.resetApp();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Driver d = new Driver();
        d.startLauncher();
        d.waitUntil(() -> d.isShown("btnLogin"), 15000);
        return d;
    }

    /**
     * Adds the store's next "testPhone" id to 6000000000, so id 7 gives "6000000007"; each call
     * yields a new ten-digit number as long as nextId keeps rising.
     */
    private static String newNumber() {
        return String.valueOf(6000000000L + Fixtures.store().nextId("testPhone"));
    }

    /**
     * String.valueOf turns a missing toast (null) into the text "null", so the result serves as an
     * assertion message and with contains without a null check.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The count is taken before the tap, so the wait ends only once a new toast appears; toastPart
     * must then be part of that latest toast's text.
     */
    private static void sendOtp(Driver d, String toastPart) {
        int toasts = ShadowToast.shownToastCount();
        d.tap("btnSendOtp");
        d.waitUntil(() -> ShadowToast.shownToastCount() > toasts, 10000);
        assertTrue(toast(), toast().contains(toastPart));
    }

    /**
     * Besides a new toast, the wait needs btnVerify enabled again, so the method returns only when
     * the button can take the next verify or tap.
     */
    private static void verify(Driver d, String otp, String toastPart) {
        d.type("otpView", otp);
        int toasts = ShadowToast.shownToastCount();
        d.tap("btnVerify");
        d.waitUntil(() -> ShadowToast.shownToastCount() > toasts && d.find("btnVerify").isEnabled(), 10000);
        assertTrue(toast(), toast().contains(toastPart));
    }

    @Test
    public void registerNewNumber_storesAndSignsInTheAccount_thenPreferences() {
        Driver d = welcome();
        d.tap("btnRegister");
        String phone = newNumber();
        d.type("etName", "Nadia Rahman");
        d.type("etEmail", phone + "@example.org");
        d.type("etMobile", phone);
        sendOtp(d, "OTP sent");
        // The code is the one the server issued for the "register" flow to this number, not a
        // fixed value.
        d.type("otpView", SentOtp.to("register", phone));
        d.tap("btnVerify");
        // A successful registration lands on SettingActivity, whereas a login lands on
        // MainActivity.
        d.waitUntil(() -> d.current() instanceof SettingActivity, 10000);

        Map<String, Object> server;
        // The record is copied under the store's lock, so the assertions read a snapshot and not a
        // map that may be written from another thread.
        synchronized (Fixtures.store()) {
            server = new HashMap<>(Fixtures.store().userByPhone(phone));
        }
        assertEquals("Nadia Rahman", server.get("name"));
        // The local row, AppConfig.UID and the session flag must all match the server's uid, which
        // shows the account was both stored and signed in.
        HashMap<String, String> row = new SQLiteHandler(app).getUserDetails();
        assertEquals(server.get("uid"), row.get("uid"));
        assertEquals(phone, row.get("phone"));
        assertEquals(server.get("uid"), AppConfig.UID);
        assertTrue(new SessionManager(app).isLoggedIn());
        // The default false makes the check fail if SettingActivity was started without the
        // moveForward extra.
        assertTrue(d.current().getIntent().getBooleanExtra("moveForward", false));
    }

    @Test
    public void registerRejectsATakenNumber_andAWrongCode() {
        Map<String, Object> u = Fixtures.user("Taken", false, false);
        Driver d = welcome();
        d.tap("btnRegister");
        d.type("etName", "Someone Else");
        d.type("etEmail", "else" + u.get("phone") + "@example.org");
        d.type("etMobile", (String) u.get("phone"));
        sendOtp(d, "already registered");
        // A refused number must leave the OTP field hidden.
        assertFalse(d.isShown("otpView"));

        String phone = newNumber();
        d.type("etMobile", phone);
        sendOtp(d, "OTP sent");
        // An empty code gets its own message, distinct from the one for a wrong code.
        verify(d, "", "Please enter the OTP");
        // The wrong code is chosen so it differs from the real one: 111111, or 222222 when 111111
        // is the issued code.
        verify(d, SentOtp.to("register", phone).equals("111111") ? "222222" : "111111", "Invalid OTP");
        assertTrue(d.current() instanceof RegisterActivity);
        synchronized (Fixtures.store()) {
            // A failed verification must not create a user with the new number in the store.
            assertEquals(null, Fixtures.store().userByPhone(phone));
        }
    }

    @Test
    public void loginByMobileAndOtp_unknownNumberAndWrongCodeStay() {
        Map<String, Object> u = Fixtures.user("Login User", false, false);
        String phone = (String) u.get("phone");
        Driver d = welcome();
        d.tap("btnLogin");
        d.type("etMobile", newNumber());
        sendOtp(d, "not registered");
        assertFalse(d.isShown("otpView"));

        d.type("etMobile", phone);
        sendOtp(d, "OTP sent");
        verify(d, "", "Please enter the OTP");
        String otp = SentOtp.to("login", phone);
        verify(d, otp.equals("111111") ? "222222" : "111111", "Invalid OTP");
        assertTrue(d.current() instanceof LoginActivity);
        assertFalse(new SessionManager(app).isLoggedIn());

        // The real code, typed into the same field after both failures, still signs in and reaches
        // MainActivity.
        d.type("otpView", otp);
        d.tap("btnVerify");
        d.waitUntil(() -> d.current() instanceof MainActivity, 10000);
        assertEquals(u.get("uid"), new SQLiteHandler(app).getUserDetails().get("uid"));
        assertEquals(u.get("uid"), AppConfig.UID);
        assertTrue(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void otpScreenFillsTheCodeFromTheSms() {
        Map<String, Object> u = Fixtures.user("Sms User", false, false);
        String phone = (String) u.get("phone");
        Driver d = welcome();
        d.tap("btnLogin");
        d.type("etMobile", phone);
        sendOtp(d, "OTP sent");
        String otp = SentOtp.to("login", phone);
        assertNotNull(otp);
        // The first SMS comes from a numeric sender and carries a code other than the issued one,
        // so the field must stay empty.
        d.deliverSms("+919999900000", "Your OTP is: 123456");
        assertEquals("", ((EditText) d.find("otpView")).getText().toString());
        d.deliverSms("AD-ADMITR", "Your OTP is: " + otp + ". Do not share it.");
        // The code is surrounded by other text in the message, and the field must then hold
        // exactly the issued code.
        assertEquals(otp, ((EditText) d.find("otpView")).getText().toString());
        d.tap("btnVerify");
        d.waitUntil(() -> d.current() instanceof MainActivity, 10000);
    }
}
