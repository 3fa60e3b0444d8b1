/*
 * Drives MainActivity under Robolectric to check three behaviours: the update offer built from the
 * fixture store's "update" entry, the offline bar and toolbar colour as connectivity changes, and
 * the order in which Back unwinds the drawer, search, tab and then exits. The tests change shared
 * state: the store, the shadow ConnectivityManager and AppConfig.netStat. The update test puts the
 * previous "update" entry back in a finally block, so the check that follows and later tests see
 * the app's own version again.
 */
package com.zaltevik.adarshmitr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.zaltevik.adarshmitr.Config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The main screen's update offer and download, and Back. */
@RunWith(AppTestRunner.class)
public class MainUpdateExitTest {

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // A LinkedHashMap keeps the insertion order of the entries the server replies with.
        Map<String, Object> newer = new LinkedHashMap<>();
        newer.put("latestVersion", "1.2");
        newer.put("latestVersionCode", 3);
        newer.put("releaseNotes", Arrays.asList("Hindi search"));
        Object before;
        synchronized (Fixtures.store()) {
            // Map.put returns the previous value, or null when there was none, and that value is
            // restored in the finally block.
            before = Fixtures.store().data.put("update", newer);
        }
        try {
            Driver d = MainScreenTest.main(Fixtures.user("Updater", false, false));
            // Polls for up to 5000 ms until the update dialog is open.
            d.waitUntil(() -> !d.dialogs().isEmpty(), 5000);
            String message = MainScreenTest.dialogMessage(d);
            assertTrue(message, message.contains("1.2") && message.contains("Hindi search"));
            // button1 is the positive button of Android dialogs, so this accepts the offer and
            // starts the download.
            d.tap("button1");
            // The finished download is handed to the host as an intent; the first recorded request
            // is the installer's.
            d.waitUntil(() -> !d.hostRequests.isEmpty(), 10000);
            Intent install = d.hostRequests.get(0).intent;
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file name carries the offered version, so "1.2" gives AdarshMITR-1.2.apk under
            // the AdarshMITR folder of external storage.
            assertTrue(install.getData().getPath().endsWith("/AdarshMITR/AdarshMITR-1.2.apk"));
            File apk = new File(Environment.getExternalStorageDirectory(), "AdarshMITR/AdarshMITR-1.2.apk");
            assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("Adarsh MITR 1.2"));
            // the download's progress dialog reached 100 % and is gone
            TextView progress = null;
            // ShadowDialog.getShownDialogs also lists dialogs that were dismissed; the last one
            // holding tvDownProg is kept. If none holds it, progress stays null and the next
            // assertion fails with a NullPointerException.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.findViewById(R.id.tvDownProg) != null) progress = shown.findViewById(R.id.tvDownProg);
            }
            assertEquals("100", progress.getText().toString());
            // The progress dialog was shown but is no longer open.
            assertTrue(d.dialogs().isEmpty());
        } finally {
            synchronized (Fixtures.store()) {
                Fixtures.store().data.put("update", before);
            }
        }
        // the app's own version: nothing offered
        Driver same = MainScreenTest.main(Fixtures.user("Up To Date", false, false));
        // Asks for an update check from the drawer; the 500 ms wait gives a dialog time to appear
        // if one were offered.
        same.menu("nav_update");
        same.waitFor(500);
        assertTrue(same.dialogs().isEmpty());
    }

    @Test
    public void offlineTheMainScreenSaysSoAndComesBackOnline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back once the offline state has been
        // checked.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Fixtures.signIn(Fixtures.user("Offline Reader", false, false));
        // netStat is the app's connectivity flag; it is set before the activity starts so the
        // first layout is drawn offline.
        AppConfig.netStat = false;
        Driver d = new Driver();
        d.start(new Intent(app, MainActivity.class));
        assertEquals(app.getString(R.string.offline_hint), ((TextView) d.find("snackbar_text")).getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.offline), ((ColorDrawable) d.find("toolbar").getBackground()).getColor());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network info alone changes nothing on screen; the CONNECTIVITY_ACTION
        // broadcast makes the app check again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // back online: the bar goes, the toolbar is green again and the feeds load from the server
        d.waitUntil(() -> !d.isShown("snackbar_text") && d.isShown("tvME_Title"), 5000);
        // The app's receiver sets netStat back to true when it sees the connection.
        assertTrue(AppConfig.netStat);
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), ((ColorDrawable) d.find("toolbar").getBackground()).getColor());
    }

    @Test
    public void backClosesDrawerThenSearchThenTabThenExitsOnASecondPress() {
        Map<String, Object> u = Fixtures.user("Leaver", false, false);
        Driver d = MainScreenTest.main(u);
        DrawerLayout drawer = d.find("drawer_layout");
        // Tapping the toolbar opens the navigation drawer; each 700 ms wait lets the drawer
        // animation finish.
        d.tap("toolbar");
        d.waitFor(700);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        d.back();
        d.waitFor(700);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        d.menu("action_search");
        assertTrue(d.isShown("searchview"));
        d.back();
        assertFalse(d.isShown("searchview"));
        d.tap("tabTaziyat");
        // On a tab other than the first, Back returns to tab 0 instead of leaving.
        d.back();
        assertEquals(0, MainScreenTest.selectedTab(d));

        // The first Back on tab 0 only arms the exit, so the activity stays and is not finishing.
        d.back();
        assertFalse(d.current() == null || d.current().isFinishing());
        // Idling the main looper for 2100 ms lets the double-press window run out, so the next
        // Back counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        d.back();
        assertTrue(d.current() instanceof MainActivity);
        synchronized (Fixtures.store()) {
            assertNull(u.get("lastSeen"));
        }
        // This Back comes right after the previous one and closes the activity.
        d.back();
        assertNull(d.current());
        // lastSeen is written only after the exit and not at once, so the test polls the store for
        // up to 5000 ms.
        d.waitUntil(() -> {
            synchronized (Fixtures.store()) {
                return u.get("lastSeen") != null;
            }
        }, 5000);
    }
}
