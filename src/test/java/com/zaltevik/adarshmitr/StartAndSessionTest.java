/*
 * Covers what happens from launch onwards: which screen the launcher routes to, the welcome
 * sheet's navigation, the one-device rule, refreshing the stored user and upgrading old databases.
 * The tests share process-wide state through AppConfig's static fields, the Fixtures store and the
 * app's SQLite database, so most of them first set that state up: resetApp for a signed-out start,
 * signIn for a signed-in one. launch() grants the storage permissions before starting the
 * launcher, so it skips the permission screen; the first test starts without them so that it
 * reaches that screen. login and post talk to the server over HTTP directly, the way a second
 * device would, without any activity.
 */
package com.zaltevik.adarshmitr;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.library.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.lang.reflect.Field;

import stubserver.SentOtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start routing, the welcome sheet, device binding and session refresh. */
@RunWith(AppTestRunner.class)
public class StartAndSessionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Driver launch() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Driver d = new Driver();
        d.startLauncher();
        return d;
    }

    @Test
    public void newUserGoesThroughPermissionAndSplashToWelcome_signedInUserToMain() {
        Fixtures.resetApp();
        // netStat is cleared first, so the later check proves the splash set it and not an earlier
        // test.
        AppConfig.netStat = false;
        Driver d = new Driver();
        d.startLauncher();
        assertTrue(d.current() instanceof PermissionActivity);
        // Granting moves on from PermissionActivity to SplashScreen.
        d.grantPermissions();
        assertTrue(d.current() instanceof SplashScreen);
        assertTrue("the splash's connectivity receiver sets netStat", AppConfig.netStat);
        d.waitUntil(() -> d.isShown("btnLogin") && d.isShown("btnRegister"), 15000);
        assertTrue(d.current() instanceof WelcomeActivity);
        // Backing out of the welcome sheet ends this run before the second launch with a signed-in
        // user.
        d.back();

        Map<String, Object> u = Fixtures.user("Start User", false, false);
        Fixtures.signIn(u);
        // UID is cleared so the assertion below proves the start loaded it again for the signed-in
        // user.
        AppConfig.UID = null;
        Driver d2 = launch();
        d2.waitUntil(() -> d2.current() instanceof MainActivity, 15000);
        assertEquals(u.get("uid"), AppConfig.UID);
        // the finished splashes leave no receiver behind; the main screen keeps netStat from then on
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            assertFalse("receiver of a destroyed splash", w.getBroadcastReceiver().getClass().getName().startsWith(SplashScreen.class.getName()));
        // Turning the network off and then on must move netStat both ways.
        d2.network(false);
        assertFalse(AppConfig.netStat);
        d2.network(true);
        assertTrue(AppConfig.netStat);
    }

    @Test
    public void welcomeOpensLoginAndRegister_backLeavesTheApp() {
        Fixtures.resetApp();
        Driver d = launch();
        d.waitUntil(() -> d.isShown("btnLogin"), 15000);
        d.tap("btnLogin");
        assertTrue(d.current() instanceof LoginActivity);
        // Back from the login screen returns to the welcome sheet and does not leave it.
        d.back();
        assertTrue(d.current() instanceof WelcomeActivity);
        d.tap("btnRegister");
        assertTrue(d.current() instanceof RegisterActivity);
        // The register screen must be opened with iLogin set; the false default makes a missing
        // extra fail.
        assertTrue(d.current().getIntent().getBooleanExtra("iLogin", false));
        d.back();
        // The first back leaves the register screen and the second leaves the welcome sheet, after
        // which no activity may remain.
        d.back();
        assertTrue("Back on the welcome sheet closes it and the splash", d.activities().isEmpty());
    }

    @Test
    public void signInOnAnotherDeviceLogsThisOneOut() throws Exception {
        Map<String, Object> u = Fixtures.user("Two Phones", false, false);
        String phone = (String) u.get("phone");
        Fixtures.signIn(u);
        // Signing in on the server first with the device id from Fixtures binds the account to
        // this device, so the launch below stays signed in.
        login(phone, Fixtures.DEVICE);
        Driver d = launch();
        d.waitUntil(() -> d.current() instanceof MainActivity, 15000);
        MainActivity first = (MainActivity) d.current();
        // Waiting for MainActivity's private isDeviceChecked flag makes sure the device check has
        // finished before the session is asserted.
        d.waitUntil(() -> deviceChecked(first), 15000);
        assertTrue(new SessionManager(app).isLoggedIn());

        // A login from "phone2" binds the account to another device, so the next launch must sign
        // this one out: a toast, a cleared session and no stored rows.
        login(phone, "phone2");
        Driver d2 = launch();
        d2.waitUntil(() -> d2.current() instanceof WelcomeActivity, 15000);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("another device"));
        assertFalse(new SessionManager(app).isLoggedIn());
        // A getRows count of zero shows that the local data was emptied along with the session.
        assertEquals(0, new SQLiteHandler(app).getRows());
    }

    @Test
    public void startRefreshesTheStoredUser_exitPostsLastSeen() {
        Map<String, Object> u = Fixtures.user("Old Name", false, false);
        Fixtures.signIn(u);
        // The server record changes under the store's lock after sign-in, so only a refresh at
        // start can bring the new name and KYC flag into the local row.
        synchronized (Fixtures.store()) {
            u.put("name", "New Name");
            u.put("isKYC", "1");
        }
        Driver d = launch();
        SQLiteHandler db = new SQLiteHandler(app);
        // The wait needs both the main screen and the new name, because the refresh may finish
        // after MainActivity appears.
        d.waitUntil(() -> d.current() instanceof MainActivity && "New Name".equals(db.getUserDetails().get("name")), 15000);
        assertEquals("1", db.getUserDetails().get("isKYC"));

        // Two backs leave the main screen; leaving must write lastSeen into the server record,
        // which is polled under the store lock for up to 15 s.
        d.back();
        d.back();
        d.waitUntil(() -> {
            synchronized (Fixtures.store()) {
                return u.get("lastSeen") != null;
            }
        }, 15000);
    }

    /** An update of the app opens the database that an older version left: the upgrade keeps the stored user. */
    @Test
    public void olderDatabasesUpgradeAndKeepTheUser() {
        Map<String, Object> u = Fixtures.user("Old Version", false, true);
        // version 1 held the user table without its flag columns; version 7 lacked isNew, new_post and layout4
        // (its news row has no last comment id)
        String[][] versions = {
                {"1", "DROP TABLE posts_ext", "DROP TABLE news_tbl", "DROP TABLE rifaqat_tbl",
                        "ALTER TABLE user DROP COLUMN isKYC", "ALTER TABLE user DROP COLUMN isBlock",
                        "ALTER TABLE user DROP COLUMN layout1", "ALTER TABLE user DROP COLUMN layout2",
                        "ALTER TABLE user DROP COLUMN layout3", "ALTER TABLE user DROP COLUMN layout4"},
                {"7", "ALTER TABLE news_tbl DROP COLUMN isNew", "ALTER TABLE news_tbl DROP COLUMN new_post",
                        "ALTER TABLE rifaqat_tbl DROP COLUMN new_post", "ALTER TABLE posts_ext DROP COLUMN new_post",
                        "ALTER TABLE user DROP COLUMN layout4",
                        "INSERT INTO news_tbl (id, nws_title, layout) VALUES (1, 'Kept offline', 1)"}};
        // Each pass starts from a fresh sign-in, then reshapes the current database into an older
        // one: the statements after the version string drop tables or columns, or add a row.
        for (String[] v : versions) {
            Fixtures.signIn(u);
            SQLiteDatabase old = new SQLiteHandler(app).getWritableDatabase();
            for (int i = 1; i < v.length; i++) old.execSQL(v[i]);
            // Stamping the old version number makes the next SQLiteHandler open a database at that
            // older version.
            old.setVersion(Integer.parseInt(v[0]));
            // The old handle is closed so the next SQLiteHandler opens the file anew.
            old.close();
            SQLiteHandler db = new SQLiteHandler(app);
            // The user row must survive the upgrade from either version.
            assertEquals(u.get("uid"), db.getUserDetails().get("uid"));
            // returnDataCount with an empty second argument must give zero for all three tables,
            // even in the version 7 pass, whose inserted news row getAll still finds below.
            assertEquals(0, db.returnDataCount("news_tbl", "") + db.returnDataCount("rifaqat_tbl", "")
                    + db.returnDataCount("posts_ext", ""));
            // The inserted row is found only in the version 7 pass, since version 1 dropped
            // news_tbl, so the expected value is whether v[0] equals "7".
            assertEquals(v[0].equals("7"), db.getAll().stream().anyMatch(m -> "Kept offline".equals(m.getTitle())));
            // the main screen and its add dialog take the flags the old row lacks as not set
            AppConfig.netStat = false;
            // MainActivity is started directly with netStat cleared, so it must open on the
            // upgraded database.
            Driver d = new Driver();
            d.start(new Intent(app, MainActivity.class));
            assertTrue(d.current() instanceof MainActivity);
            if (v[0].equals("7")) {
                // Only the version 7 pass opens the add dialog: the media option must show and the
                // slider option must not.
                d.waitUntil(() -> d.isShown("ftbAddMedia"), 15000);
                d.tap("ftbAddMedia");
                assertTrue(d.isShown("mdt_aMedia") && !d.isShown("mdt_aSlider"));
            }
        }
    }

    /**
     * Reads MainActivity's private isDeviceChecked field by reflection; a missing or renamed field
     * becomes an AssertionError, so the test fails with the cause attached.
     */
    private static boolean deviceChecked(MainActivity main) {
        try {
            Field f = MainActivity.class.getDeclaredField("isDeviceChecked");
            f.setAccessible(true);
            return f.getBoolean(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in with the number on a device by the server's OTP steps, as the login screen of that device does. */
    private static void login(String phone, String device) throws Exception {
        // OTP/request makes the server issue a code, which SentOtp reads back for the "login"
        // flow; OTP/auth then submits it, and login/auth with the device id must reply
        // "error":false.
        post("OTP/request", "mobile", phone);
        String otp = SentOtp.to("login", phone);
        assertNotNull(otp);
        post("OTP/auth", "mobile", phone, "otp", otp);
        assertTrue(post("login/auth", "mobile", phone, "deviceID", device, "gcmID", "").contains("\"error\":false"));
    }

    /**
     * Params alternate name and value; only the values are URL-encoded, and an odd count throws
     * ArrayIndexOutOfBoundsException at params[i + 1].
     */
    private static String post(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // The path is appended directly to the adarshmitr.server property, so that base must end
        // with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("adarshmitr.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // HttpURLConnection's getInputStream throws for an error status of 400 or above, so a
        // failing call fails the test and does not return an error body.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) reply.write(buf, 0, n);
        }
        return reply.toString("UTF-8");
    }
}
