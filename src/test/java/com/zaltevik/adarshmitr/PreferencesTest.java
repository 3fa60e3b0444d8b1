/*
 * Robolectric tests of the preference screens. They drive the UI through Driver against the test
 * server. Server data is seeded and read back through SettingsApi.PREFS, SettingsApi.SUBSCRIPTIONS
 * and the Store, always under the store's lock. On-screen results are read from spinners, text
 * views, drawer items and the latest toast. The country, state, city and tehsil spinners load one
 * after another in the background, so tests pick a value and then wait until the next spinner
 * lists an expected entry. Shared settings that a test changes, such as endpoint URLs and the
 * eCommerce flag, are put back in finally blocks.
 */
package com.zaltevik.adarshmitr;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.library.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import stubserver.SentOtp;
import stubserver.SettingsApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preferences: view, edit, the preferences-first step after registering, and KYC mode with SMS plans. */
@RunWith(AppTestRunner.class)
public class PreferencesTest {

    /**
     * The Robolectric application is used to build intents, look up strings and create
     * SessionManager and SQLiteHandler.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The user is signed in before MainActivity starts, so it opens with the session already set.
     */
    private Driver main(Map<String, Object> u) {
        Fixtures.signIn(u);
        Driver d = new Driver();
        d.start(new Intent(app, MainActivity.class));
        return d;
    }

    /**
     * The values are positional in the order country, state, city, tehsil, community, and fewer
     * than five throws. They are stored in PREFS under the user's uid, which must be a String for
     * the cast.
     */
    private static void prefs(Map<String, Object> u, String... values) {
        Map<String, Object> p = new LinkedHashMap<>();
        String[] keys = {"country", "state", "city", "tehsil", "community"};
        for (int i = 0; i < keys.length; i++) p.put(keys[i], values[i]);
        synchronized (Fixtures.store()) {
            SettingsApi.PREFS.put((String) u.get("uid"), p);
        }
    }

    /**
     * Returns a copy made under the lock, so assertions are unaffected by later server writes.
     */
    private static Map<String, Object> storedPrefs(Map<String, Object> u) {
        synchronized (Fixtures.store()) {
            return new HashMap<>(SettingsApi.PREFS.get(u.get("uid")));
        }
    }

    /**
     * Looks up the drawer menu item by resource name through d.id and reports its visibility.
     */
    private static boolean navVisible(Driver d, String name) {
        NavigationView nav = d.current().findViewById(R.id.nav_view);
        MenuItem item = nav.getMenu().findItem(d.id(name));
        return item.isVisible();
    }

    private static String text(Driver d, String name) {
        return ((TextView) d.find(name)).getText().toString();
    }

    /**
     * String.valueOf turns a spinner with no selection into "null".
     */
    private static String selected(Driver d, String name) {
        return String.valueOf(((Spinner) d.current().findViewById(d.id(name))).getSelectedItem());
    }

    /**
     * Collects every entry in adapter order. The tests use it to tell whether a lookup reply has
     * filled the spinner.
     */
    private static List<String> items(Driver d, String name) {
        Spinner s = d.current().findViewById(d.id(name));
        List<String> list = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) list.add(String.valueOf(s.getItemAtPosition(i)));
        return list;
    }

    /**
     * Returns "null" while no toast has been shown.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picks a value, then waits up to 10 s until the dependent spinner contains nextItem. That
     * entry shows the lookup reply for the pick has arrived.
     */
    private static void pickAndLoad(Driver d, String spinner, String item, String next, String nextItem) {
        d.pick(spinner, item);
        d.waitUntil(() -> items(d, next).contains(nextItem), 10000);
    }

    @Test
    public void viewPreferences_fromTheDrawerOfAVerifiedUser() {
        Map<String, Object> u = Fixtures.user("Pref Viewer", true, false);
        prefs(u, "India", "Rajasthan", "Jaipur", "Amer", "Syed");
        Driver d = main(u);
        // For this user the drawer offers the settings entry and hides the KYC entry.
        assertTrue(navVisible(d, "nav_setting"));
        assertFalse(navVisible(d, "nav_kyc"));
        d.menu("nav_setting");
        assertTrue(d.current() instanceof SettingViewActivity);
        // The test waits for btnEditPref to become enabled as the sign that the saved preferences
        // have loaded.
        d.waitUntil(() -> d.find("btnEditPref").isEnabled(), 10000);
        assertEquals("India", text(d, "tvCountry"));
        assertEquals("Rajasthan", text(d, "tvState"));
        assertEquals("Jaipur", text(d, "tvCity"));
        assertEquals("Amer", text(d, "tvTehsil"));
        assertEquals("Syed", text(d, "tvCommunity"));
    }

    @Test
    public void editPreferences_cascadeStartsFromTheSavedValues_saveReloadsTheView() {
        Map<String, Object> u = Fixtures.user("Pref Editor", true, false);
        prefs(u, "India", "Rajasthan", "Jaipur", "Amer", "Syed");
        Driver d = main(u);
        d.menu("nav_setting");
        d.waitUntil(() -> d.find("btnEditPref").isEnabled(), 10000);
        d.tap("btnEditPref");
        assertTrue(d.current() instanceof SettingActivity);
        // Tehsil and community are the last spinners to be filled, so reaching the saved values
        // there means the whole cascade has replayed from the stored preferences.
        d.waitUntil(() -> "Amer".equals(selected(d, "spTehsil")) && "Syed".equals(selected(d, "spCommunity")), 10000);
        assertEquals("India", selected(d, "spCountry"));
        assertEquals("Rajasthan", selected(d, "spState"));
        assertEquals("Jaipur", selected(d, "spCity"));
        // The tehsil list begins with the "All Tehsils" entry, followed by Jaipur's tehsils from
        // the server.
        assertEquals("[All Tehsils, Sanganer, Amer, Chomu]", items(d, "spTehsil").toString());
        assertTrue(d.find("btnSavePref").isEnabled());

        // Changing the city reloads the tehsils, and Kota's list has one real entry after the
        // placeholder.
        pickAndLoad(d, "spCity", "Kota", "spTehsil", "Ladpura");
        assertEquals("[All Tehsils, Ladpura]", items(d, "spTehsil").toString());
        d.pick("spTehsil", "Ladpura");
        d.pick("spCommunity", "Ansari");
        d.tap("btnSavePref");
        // Saving returns to SettingViewActivity, which loads the values again. Seeing Kota there
        // shows that reload has happened.
        d.waitUntil(() -> d.current() instanceof SettingViewActivity && "Kota".equals(text(d, "tvCity")), 10000);
        assertEquals("Your preferences are saved.", toast());
        assertEquals("Ladpura", text(d, "tvTehsil"));
        assertEquals("Ansari", text(d, "tvCommunity"));
        Map<String, Object> saved = storedPrefs(u);
        assertEquals("Rajasthan", saved.get("state"));
        assertEquals("Kota", saved.get("city"));
        assertEquals("Ladpura", saved.get("tehsil"));
    }

    @Test
    public void newMemberSetsPreferencesFirst_thenLandsOnMain_andIsVerified() {
        // App state is reset so the launcher starts a fresh registration. Storage permissions are
        // granted through the Robolectric shadow before launch.
        Fixtures.resetApp();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Driver d = new Driver();
        d.startLauncher();
        d.waitUntil(() -> d.isShown("btnRegister"), 15000);
        d.tap("btnRegister");
        // A store counter is added to a fixed base so every run registers an unused number. For
        // example, counter 7 gives "6500000007".
        String phone = String.valueOf(6500000000L + Fixtures.store().nextId("testPhone"));
        d.type("etName", "First Steps");
        d.type("etEmail", phone + "@example.org");
        d.type("etMobile", phone);
        d.tap("btnSendOtp");
        // The test waits until the server has recorded an OTP for this phone and the OTP view is
        // shown, then types that code back.
        d.waitUntil(() -> SentOtp.to("register", phone) != null && d.isShown("otpView"), 10000);
        d.type("otpView", SentOtp.to("register", phone));
        d.tap("btnVerify");
        d.waitUntil(() -> d.current() instanceof SettingActivity, 10000);
        // After verification the app opens the preference screen with the prefSet flag on, and the
        // SMS section is hidden in this flow.
        assertTrue(new SessionManager(app).getPrefSet());
        assertFalse(d.isShown("txtSMS"));

        pickAndLoad(d, "spCountry", "India", "spState", "Uttar Pradesh");
        pickAndLoad(d, "spState", "Uttar Pradesh", "spCity", "Lucknow");
        d.pick("spCity", "Lucknow");
        // Lucknow has no tehsils: the server answers "[]" and Save is enabled with the placeholder
        d.waitUntil(() -> d.find("btnSavePref").isEnabled() && items(d, "spCommunity").size() > 1, 10000);
        d.tap("btnSavePref");
        d.waitUntil(() -> d.current() instanceof MainActivity, 10000);
        assertEquals("Your preferences are saved.", toast());
        // Saving clears the prefSet flag, and the app moves on to MainActivity.
        assertFalse(new SessionManager(app).getPrefSet());

        Map<String, Object> u;
        synchronized (Fixtures.store()) {
            u = Fixtures.store().userByPhone(phone);
            // Saving preferences marks the user as KYC on the server. This is read under the lock
            // because u is the live server record.
            assertEquals("1", u.get("isKYC"));
        }
        Map<String, Object> saved = storedPrefs(u);
        assertEquals("Lucknow", saved.get("city"));
        // When nothing was picked, the placeholder entries themselves are saved as the values.
        assertEquals("All Tehsils", saved.get("tehsil"));
        assertEquals("All Communities", saved.get("community"));
        // the app learns of the verification from the main screen's refresh of the user
        SQLiteHandler db = new SQLiteHandler(app);
        d.waitUntil(() -> "1".equals(db.getUserDetails().get("isKYC")), 10000);
        // AppConfig.isKYC is a static flag that is set once the refreshed user reaches the local
        // database.
        assertTrue(AppConfig.isKYC);
    }

    @Test
    public void kycMode_fromTheDrawer_aPlanOrderIsRecordedUnpaid() {
        Map<String, Object> u = Fixtures.user("Sms Buyer", false, false);
        String uid = (String) u.get("uid");
        Driver d = main(u);
        // For this user the drawer offers KYC mode instead of the settings entry.
        assertTrue(navVisible(d, "nav_kyc"));
        assertFalse(navVisible(d, "nav_setting"));
        d.menu("nav_kyc");
        assertTrue(d.current() instanceof SettingActivity);
        assertFalse(d.isShown("btnExit"));
        // A plan list with three entries shows that the plans reply has arrived, and in this mode
        // the SMS section is visible.
        d.waitUntil(() -> items(d, "spPlans").size() == 3, 10000);
        assertTrue(d.isShown("txtSMS"));
        pickAndLoad(d, "spCountry", "India", "spState", "Rajasthan");
        pickAndLoad(d, "spState", "Rajasthan", "spCity", "Jaipur");
        pickAndLoad(d, "spCity", "Jaipur", "spTehsil", "Sanganer");
        d.pick("spTehsil", "Sanganer");

        // Turning SMS on shows the plan spinner. Saving with no plan chosen shows the select_plan
        // toast and opens no dialog.
        d.tap("swtSMSOpt");
        assertTrue(d.isShown("spPlans"));
        d.tap("btnSavePref");
        assertEquals(app.getString(R.string.select_plan), toast());
        assertTrue(d.dialogs().isEmpty());
        // While SMS is on and no order has been placed, Back keeps the screen open.
        d.back();
        assertTrue("with SMS on, Back waits for an order", d.current() instanceof SettingActivity);

        // Choosing a plan fills its details. Saving then shows a confirmation with the plan name,
        // price and bank details, and btnSubmit sends the order.
        d.pick("spPlans", "SMS Plus");
        assertTrue(text(d, "tvPlanDetails").contains("12 months"));
        d.tap("btnSavePref");
        assertEquals("SMS Plus", text(d, "tvcPlan"));
        assertEquals("INR 299", text(d, "tvcPlanPrice"));
        assertTrue(text(d, "tvBanks").contains("IFSC"));
        d.tap("btnSubmit");
        d.waitUntil(() -> d.current() instanceof MainActivity, 10000);
        assertTrue(toast(), toast().contains("order for SMS Plus"));

        // Under the lock, the test checks that exactly one subscription exists for this uid, with
        // pid 2 and paid false.
        synchronized (Fixtures.store()) {
            assertEquals("1", u.get("isKYC"));
            int orders = 0;
            for (Map<String, Object> s : SettingsApi.SUBSCRIPTIONS) {
                if (!uid.equals(s.get("uid"))) continue;
                orders++;
                assertEquals(2, ((Number) s.get("pid")).intValue());
                assertEquals(Boolean.FALSE, s.get("paid"));
            }
            assertEquals(1, orders);
        }
        assertEquals("Sanganer", storedPrefs(u).get("tehsil"));
        // ordered is not paid: no active plan
        d.menu("nav_mysubs");
        d.waitUntil(() -> d.isShown("noPlans"), 10000);
    }

    @Test
    public void kycPromptOfTheSpeedDial_opensKycMode_whichHidesSmsWhenTheShopIsOff() {
        Map<String, Object> u = Fixtures.user("Not Verified", false, false);
        Driver d = main(u);
        ((TabLayout) d.find("tabs")).getTabAt(1).select();
        d.settle();
        ((FabSpeedDial) d.find("fabDial")).getFab().performClick();
        d.tap("fab_iyadat");
        assertTrue(d.current() instanceof MainActivity);
        // For this user the Iyadat entry stays on MainActivity and shows a dialog. button1 is that
        // dialog's positive button, and it opens the KYC screen.
        assertTrue(d.isShown("button1"));
        d.tap("button1");
        assertTrue(d.current() instanceof SettingActivity);
        assertTrue(d.current().getIntent().hasExtra("KYC"));
        d.waitUntil(() -> items(d, "spPlans").size() == 3, 10000);
        // Toggling the switch twice leaves SMS off, so Back leaves the screen.
        d.tap("swtSMSOpt");
        d.tap("swtSMSOpt");
        d.back();
        assertTrue("with SMS off, Back leaves", d.current() instanceof MainActivity);

        @SuppressWarnings("unchecked")
        Map<String, Object> shop = (Map<String, Object>) Fixtures.store().data.get("eCommerce");
        synchronized (Fixtures.store()) {
            shop.put("eCommerce", false);
        }
        try {
            d.menu("nav_kyc");
            // With the shop flag off, the KYC screen hides the SMS section.
            d.waitUntil(() -> !d.isShown("txtSMS"), 10000);
        } finally {
            synchronized (Fixtures.store()) {
                shop.put("eCommerce", true);
            }
        }
        // Save is only tapped once it is enabled and the community list holds more than its
        // placeholder.
        d.waitUntil(() -> d.find("btnSavePref").isEnabled() && items(d, "spCommunity").size() > 1, 10000);
        d.tap("btnSavePref");
        d.waitUntil(() -> d.current() instanceof MainActivity, 10000);
        assertEquals("Your preferences are saved.", toast());
    }

    @Test
    public void errorsOfTheServerAreShown_andKeepTheScreen() {
        Map<String, Object> u = Fixtures.user("Gone User", true, false);
        Fixtures.signIn(u);
        synchronized (Fixtures.store()) {
            // Removing the user from the server after sign-in makes the server answer "User not
            // found" to this user's requests.
            Fixtures.store().users.remove(u);
        }
        Driver d = new Driver();
        d.start(new Intent(app, SettingViewActivity.class));
        d.waitUntil(() -> toast().contains("User not found"), 10000);
        // When loading the preferences fails, the edit button stays disabled.
        assertFalse(d.find("btnEditPref").isEnabled());

        // The prefSet flag is set and moveForward is passed, so the test can check that a failed
        // save leaves both the screen and the flag unchanged.
        new SessionManager(app).setPrefSet(true);
        d.start(new Intent(app, SettingActivity.class).putExtra("moveForward", true));
        d.waitUntil(() -> d.find("btnSavePref").isEnabled() && items(d, "spCommunity").size() > 1, 10000);
        // The toast count is recorded before the tap, and the wait is for a new toast rather than
        // an old one.
        int toasts = ShadowToast.shownToastCount();
        d.tap("btnSavePref");
        d.waitUntil(() -> ShadowToast.shownToastCount() > toasts, 10000);
        assertTrue(toast(), toast().contains("User not found"));
        assertTrue(d.current() instanceof SettingActivity);
        assertTrue(new SessionManager(app).getPrefSet());
    }

    @Test
    public void countryOrCommunityListFailed_saveSendsNothing() {
        Map<String, Object> u = Fixtures.user("Half Loaded", true, false);
        prefs(u, "India", "Rajasthan", "Jaipur", "Amer", "Syed");
        Fixtures.signIn(u);
        // The real URLs are kept and restored in finally. Port 1 on loopback refuses the
        // connection, so the list request fails.
        String countries = AppConfig.LOAD_COUNTRIES;
        String communities = AppConfig.LOAD_COMMUNITY;
        try {
            for (int i = 0; i < 2; i++) {
                // The first pass breaks the country list. The second pass breaks the community
                // list, and countries work again then because they were restored at the end of the
                // first pass.
                if (i == 0) AppConfig.LOAD_COUNTRIES = "http://127.0.0.1:1/muslim/main/getCountries";
                else AppConfig.LOAD_COMMUNITY = "http://127.0.0.1:1/muslim/main/getCommunities";
                int toasts = ShadowToast.shownToastCount();
                Driver d = new Driver();
                d.start(new Intent(app, SettingActivity.class));
                // the failed list's error, and the placeholders' cascade enables Save
                d.waitUntil(() -> ShadowToast.shownToastCount() > toasts && d.find("btnSavePref").isEnabled(), 10000);
                d.tap("btnSavePref");
                // With a list missing, Save shows slow_network and the screen stays open.
                assertEquals(app.getString(R.string.slow_network), toast());
                assertTrue(d.current() instanceof SettingActivity);
                AppConfig.LOAD_COUNTRIES = countries;
            }
        } finally {
            AppConfig.LOAD_COUNTRIES = countries;
            AppConfig.LOAD_COMMUNITY = communities;
        }
        // The server still has the seeded community, showing that neither pass sent a save.
        assertEquals("Syed", storedPrefs(u).get("community"));
    }
}
