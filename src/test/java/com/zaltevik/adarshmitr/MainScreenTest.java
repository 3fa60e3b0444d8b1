/*
 * Exercises MainActivity's tabs, their unread-count badges, the add buttons and the rights that
 * gate them, and the return to the main screen after a new post. The static helpers main,
 * selectedTab and dialogMessage are shared with the drawer and link tests. main signs the user in
 * through Fixtures and starts MainActivity on a new Driver. The gates come from the user map that
 * Fixtures.user builds (isKYC, isBlock, layout1 to layout4), which a test changes before main
 * copies it into the local user row. Time is moved past the app's delays by calling idleFor on the
 * main looper.
 */
package com.zaltevik.adarshmitr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.library.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The main screen's tabs, badges, add buttons and their gates, and the reload after a post. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

    /**
     * Signs in first because MainActivity reads the user row, session and AppConfig.UID that
     * signIn leaves. Calling it twice for one user starts a second Driver on the same device data,
     * which the badge test relies on.
     */
    static Driver main(Map<String, Object> user) {
        Fixtures.signIn(user);
        Driver d = new Driver();
        d.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        return d;
    }

    static int selectedTab(Driver d) {
        return ((TabLayout) d.find("tabs")).getSelectedTabPosition();
    }

    /**
     * Reads only the newest dialog's message; with no dialog showing, the get at index -1 fails.
     */
    static String dialogMessage(Driver d) {
        TextView message = d.dialogs().get(d.dialogs().size() - 1).findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void tabsCountNewPostsOnTheirBadgesUntilViewed() {
        Map<String, Object> u = Fixtures.user("Badge Reader", false, false);
        Driver d = main(u);
        // first run: no badges; 8 s after the first media count the first run is over
        d.waitUntil(() -> d.isShown("card_view"), 10000);
        assertFalse(d.isShown("tvID_Count"));
        shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isFirstRun());

        // The second launch comes after the first run, so badges now appear on both the Iyadat and
        // Taziyat tabs.
        Driver again = main(u);
        again.waitUntil(() -> again.isShown("tvID_Count") && again.isShown("tvTZ_Count"), 10000);
        // nothing read on this device yet: every Iyadat notice is new
        int iyadat = 0;
        synchronized (Fixtures.store()) {
            // The comparison ignores case, so a posttype stored as iyadat or IYADAT still counts
            // toward the expected badge number.
            for (Map<String, Object> p : Fixtures.store().posts) if ("Iyadat".equalsIgnoreCase(String.valueOf(p.get("posttype")))) iyadat++;
        }
        assertEquals(String.valueOf(iyadat), ((TextView) again.find("tvID_Count")).getText().toString());
        again.tap("tabIyadat");
        assertEquals(1, selectedTab(again));
        // Opening a tab clears only its own badge: the Iyadat count goes and its posts_ext rows
        // drop to 0, while the Taziyat badge stays.
        assertFalse(again.isShown("tvID_Count"));
        assertTrue(again.isShown("tvTZ_Count"));
        assertEquals(0, new SQLiteHandler(RuntimeEnvironment.getApplication()).returnDataCount("posts_ext", "Iyadat"));
    }

    @Test
    public void addButtonsOpenTheirScreensAndHideOnScroll() {
        Driver d = main(Fixtures.user("Editor Kyc", true, true));
        d.waitUntil(() -> d.isShown("ftbAddMedia"), 5000);
        d.tap("ftbAddMedia");
        // editor=true sets layout1 to layout4 all to 1, so all four add options show.
        for (String option : new String[]{"mdt_aMedia", "mdt_aVideo", "mdt_aPhoto", "mdt_aSlider"}) assertTrue(d.isShown(option));
        d.tap("mdt_aVideo");
        assertTrue(d.current() instanceof VideoAddActivity);
        d.back();

        d.tap("tabIyadat");
        d.waitUntil(() -> d.isShown("card_view"), 10000);
        RecyclerView list = d.find("recycler_view");
        View dial = d.find("fabDial");
        // Scrolling down 200 px moves the speed dial below its resting place (positive
        // translationY), and scrolling back up returns it to 0 within 0.1. Each 1 s idle lets the
        // move finish before it is read.
        list.scrollBy(0, 200);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(dial.getTranslationY() > 0);
        list.scrollBy(0, -200);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0f, dial.getTranslationY(), 0.1f);
        d.tap("fabDial");
        d.tap("fab_iyadat");
        assertTrue(d.current() instanceof PostIyadatActivity);
        d.back();
        // Coming back from the post screen raises a dialog, and button1 is its positive button.
        d.tap("button1");

        d.tap("tabRifaqat");
        // Suggest needs no KYC; aPostReturnsToItsTabAndReloadsIt uses it with a user who is not
        // verified.
        d.tap("btnSuggest");
        assertTrue(d.current() instanceof ReaderPostActivity);
    }

    @Test
    public void mediaRightsBlockAndKycGateTheAddButtons() {
        Map<String, Object> some = Fixtures.user("Video Slider Editor", false, false);
        // Only layout2 and layout4 are on, which shows the Video and Slider options and hides
        // Media and Photo.
        some.put("layout2", "1");
        some.put("layout4", "1");
        Driver d = main(some);
        d.waitUntil(() -> d.isShown("ftbAddMedia"), 5000);
        d.tap("ftbAddMedia");
        assertFalse(d.isShown("mdt_aMedia"));
        assertTrue(d.isShown("mdt_aVideo"));
        assertFalse(d.isShown("mdt_aPhoto"));
        assertTrue(d.isShown("mdt_aSlider"));
        d.back();
        // not KYC-verified: the speed dial asks for KYC; Yes opens the preferences in KYC mode
        d.tap("tabTaziyat");
        d.tap("fabDial");
        d.tap("fab_taziyat");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kyc), dialogMessage(d));
        d.tap("button1");
        assertTrue(d.current() instanceof SettingActivity);
        assertTrue(d.current().getIntent().getBooleanExtra("KYC", false));

        Driver none = main(Fixtures.user("Reader", false, false));
        // Gives 2.2 s for the add button to appear; with every layout at 0 it stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(2200, TimeUnit.MILLISECONDS);
        assertFalse(none.isShown("ftbAddMedia"));

        Map<String, Object> blocked = Fixtures.user("Blocked Editor", true, true);
        // isBlock=1 on a verified editor still shows the add button, but a tap shows the block
        // dialog and no options.
        blocked.put("isBlock", "1");
        Driver b = main(blocked);
        b.waitUntil(() -> b.isShown("ftbAddMedia"), 5000);
        b.tap("ftbAddMedia");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.block), dialogMessage(b));
        assertFalse(b.isShown("mdt_aMedia"));
    }

    @Test
    public void aPostReturnsToItsTabAndReloadsIt() {
        Driver d = main(Fixtures.user("Rifaqat Writer", false, false));
        d.tap("tabRifaqat");
        d.tap("btnSuggest");
        d.type("etTitle", "Eid milan at the community hall");
        d.pick("spCategory", 1 + "");
        d.type("etMessage", "All families are invited on Sunday evening.");
        d.tap("btnSave");
        d.waitUntil(() -> d.current() instanceof MainActivity, 5000);
        // Saving returns to MainActivity with tab 3, Rifaqat, selected.
        assertEquals(3, selectedTab(d));
        d.waitUntil(() -> {
            // Walks the tvRF_Title views by index until one holds the new title. Past the last
            // one, find throws IllegalArgumentException, which ends this poll as false so that
            // waitUntil tries again.
            for (int i = 0; ; i++) {
                try {
                    TextView t = d.find("tvRF_Title", i);
                    if (t.getText().toString().equals("Eid milan at the community hall")) return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
        }, 5000);
    }
}
