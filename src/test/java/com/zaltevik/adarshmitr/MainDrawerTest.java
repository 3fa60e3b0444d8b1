/*
 * Drives the main screen's navigation drawer through a Driver from MainScreenTest.main, which
 * signs a new server user in with Fixtures and starts MainActivity. One test opens the drawer from
 * the toolbar and checks the header against the user map and the KYC-dependent items. It then taps
 * each item in turn and goes back between the screens that open on top of the main one. The other
 * test switches the language twice and restores the JVM default locale in finally, so a changed
 * default does not reach later tests.
 */
package com.zaltevik.adarshmitr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevik.adarshmitr.library.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.Map;

/** The main screen's drawer: header, its items and their gates, the language switch. */
@RunWith(AppTestRunner.class)
public class MainDrawerTest {

    /**
     * The menu is looked up again on every call, so it belongs to whatever activity the given
     * Driver shows now; for the second Driver below, that is its own MainActivity.
     */
    private static Menu drawerMenu(Driver d) {
        return ((NavigationView) d.current().findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void drawerShowsTheUserAndOpensItsScreens() {
        Map<String, Object> u = Fixtures.user("Drawer User", false, false);
        Driver d = MainScreenTest.main(u);
        // Tapping the toolbar opens the drawer, and the wait gives it time to open before the
        // header views are read.
        d.tap("toolbar");
        d.waitFor(700);
        assertEquals("Drawer User", ((TextView) d.find("tv_user")).getText().toString());
        assertEquals(u.get("email"), ((TextView) d.find("tv_userEmail")).getText().toString());
        assertNotNull(((ImageView) d.find("iv_SideProfile")).getDrawable());
        // A user made with kyc=false sees the KYC item but not the settings item; the end of this
        // test checks the reverse for a verified user.
        assertFalse(drawerMenu(d).findItem(R.id.nav_setting).isVisible());
        assertTrue(drawerMenu(d).findItem(R.id.nav_kyc).isVisible());

        d.menu("nav_myposts");
        // My Posts opens no screen; it shows a dialog with the cSoon message, which back then
        // dismisses.
        assertEquals(d.current().getString(R.string.cSoon), MainScreenTest.dialogMessage(d));
        d.back();
        d.menu("nav_about");
        assertTrue(d.current() instanceof AboutActivity);
        assertEquals("Version 1.0", ((TextView) d.find("tvVersion")).getText().toString());
        d.back();
        d.menu("nav_mysubs");
        assertTrue(d.current() instanceof SubscriptionActivity);
        d.back();
        d.menu("nav_profile");
        assertTrue(d.current() instanceof UserProfile);
        d.back();
        d.menu("nav_kyc");
        assertTrue(d.current() instanceof SettingActivity);
        // KYC opens SettingActivity with the KYC extra set to true, the same route the speed dial
        // takes in MainScreenTest.
        assertTrue(d.current().getIntent().getBooleanExtra("KYC", false));
        d.back();
        d.menu("nav_share");
        // Share starts no activity here, so no back follows; the chooser goes out as a host
        // request, and the share text is in the intent wrapped as EXTRA_INTENT.
        Intent chooser = d.hostRequests.get(d.hostRequests.size() - 1).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(d.current().getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        d.menu("nav_update");
        // Update must raise no dialog at all.
        assertTrue(d.dialogs().isEmpty());
        d.menu("nav_logout");
        assertTrue(d.current() instanceof LoginActivity);
        // Logout ends on LoginActivity and clears the session flag that Fixtures.signIn set.
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());

        // KYC-verified: Preferences instead of KYC
        Driver verified = MainScreenTest.main(Fixtures.user("Verified User", true, false));
        assertTrue(drawerMenu(verified).findItem(R.id.nav_setting).isVisible());
        assertFalse(drawerMenu(verified).findItem(R.id.nav_kyc).isVisible());
        verified.menu("nav_setting");
        assertTrue(verified.current() instanceof SettingViewActivity);
    }

    @Test
    public void languageSwitchesBetweenEnglishAndHindi() {
        Locale before = Locale.getDefault();
        try {
            Driver d = MainScreenTest.main(Fixtures.user("Hindi Reader", false, false));
            d.menu("nav_language");
            assertTrue(d.current() instanceof MainActivity);
            // Switching the language leaves exactly one activity on the Driver's stack, a
            // MainActivity, and not a second copy on top of the first.
            assertEquals(1, d.activities().size());
            // The stored language goes from en_US to hi and back to en_US over the two taps, and
            // the label of tab 1 follows it from the Hindi title to Iyadat.
            assertEquals("hi", new SessionManager(RuntimeEnvironment.getApplication()).getLanguage());
            TabLayout tabs = d.find("tabs");
            assertEquals("इयादत", tabs.getTabAt(1).getText());
            assertTrue(d.isShown("tabIyadat"));
            d.menu("nav_language");
            assertEquals("en_US", new SessionManager(RuntimeEnvironment.getApplication()).getLanguage());
            assertEquals("Iyadat", ((TabLayout) d.find("tabs")).getTabAt(1).getText());
        } finally {
            Locale.setDefault(before);
        }
    }
}
