/*
 * Robolectric tests of viewing profiles, editing one's own profile and changing the profile
 * picture. signedIn writes profile fields into the server record, signs in, and waits until
 * MainActivity's refresh has copied them into local SQLite and set AppConfig.privateUser. Edit
 * tests reach the edit screen through editScreen. They use answered(), which reads the app's
 * request queue by reflection, to know when the lookup requests have settled. Results are checked
 * in three places: on screen, in the local SQLite user row, and in the server's user map under the
 * store's lock.
 */
package com.zaltevik.adarshmitr;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.graphics.drawable.BitmapDrawable;

import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.library.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** User profiles: one's own from the drawer, another's from a search result, editing, the picture. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    /**
     * The Robolectric application is used to build intents, look up strings and open SQLiteHandler
     * and SessionManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A signed-in user with a filled profile, on the main screen once its start-up refresh is back. */
    private Driver signedIn(Map<String, Object> u) {
        // The fields are written under the lock before sign-in, so the start-up refresh returns
        // them.
        synchronized (Fixtures.store()) {
            u.put("birthdate", "02-03-1985");
            u.put("gender", "Male");
            u.put("location", "Station Road");
            u.put("state", "Madhya Pradesh");
            u.put("city", "Indore");
            u.put("community", "Ansari");
        }
        Fixtures.signIn(u);
        Driver d = new Driver();
        d.start(new Intent(app, MainActivity.class));
        // Both conditions are needed: the local row holds the new location, and
        // AppConfig.privateUser has been set by the refresh.
        d.waitUntil(() -> "Station Road".equals(new SQLiteHandler(app).getUserDetails().get("location")) && AppConfig.privateUser != null, 10000);
        return d;
    }

    private static String text(Driver d, String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    private static String title(Driver d) {
        // String.valueOf keeps a null title from throwing.
        return String.valueOf(((AppCompatActivity) d.current()).getSupportActionBar().getTitle());
    }

    @Test
    public void ownProfileFromDrawer_showsTheStoredUser_badge_editButton_titleOnScroll() {
        Map<String, Object> u = Fixtures.user("Own Profile", true, false);
        Driver d = signedIn(u);
        d.menu("nav_profile");
        assertTrue(d.current() instanceof UserProfile);
        // rlVerify is the verified badge, and the test waits until it is shown.
        d.waitUntil(() -> d.isShown("rlVerify"), 5000);
        assertEquals("Own Profile", text(d, "tvPUser"));
        // The profile ID is shown with the label "Profile ID : " before it.
        assertEquals("Profile ID : " + u.get("profileID"), text(d, "profileID"));
        assertEquals("02-03-1985", text(d, "tvDateBirth"));
        assertEquals(u.get("phone"), text(d, "tvNumber1"));
        assertEquals("Indore", text(d, "tvCity"));
        assertEquals("Ansari", text(d, "tvCommunity"));
        assertTrue(d.isShown("fabEdit"));

        // The toolbar title shows the user's name after scrolling down 1000 px and returns to
        // "Profile" after scrolling back up.
        assertEquals("Profile", title(d));
        d.scrollBy("svScroll", 1000);
        assertEquals("Own Profile", title(d));
        d.scrollBy("svScroll", -1000);
        assertEquals("Profile", title(d));
    }

    @Test
    public void anotherUsersProfileFromASearchResult_hidesAPrivateUsersContact_showsTheBadge() {
        Map<String, Object> hidden = Fixtures.user("Private Poster", true, false);
        Map<String, Object> open = Fixtures.user("Open Poster", false, false);
        synchronized (Fixtures.store()) {
            hidden.put("location", "Old City");
            hidden.put("city", "Bhopal");
            open.put("private", "false");
            open.put("location", "New Colony");
        }
        // A store counter makes the token unique, so each search below matches only the post made
        // here.
        String token = "Pq" + Fixtures.store().nextId("testPost");
        SearchTest.post(hidden, token + " One", "Bhopal");
        SearchTest.post(open, token + " Two", "Bhopal");
        Driver d = signedIn(Fixtures.user("Viewer", false, false));

        SearchTest.search(d, "@" + token + " One");
        d.tap("tv_username");
        assertTrue(d.current() instanceof UserProfile);
        d.waitUntil(() -> "Private Poster".equals(text(d, "tvPUser")), 5000);
        // For a private user, phone, email and location show "private information", while the city
        // is still shown.
        assertEquals("private information", text(d, "tvNumber1"));
        assertEquals("private information", text(d, "tvEmail"));
        assertEquals("private information", text(d, "tvLocation"));
        assertEquals("Bhopal", text(d, "tvCity"));
        assertTrue(d.isShown("rlVerify"));
        // Another user's profile shows neither the edit button nor the profile ID.
        assertFalse(d.isShown("fabEdit"));
        assertFalse(d.isShown("profileID"));

        d.back();
        SearchTest.search(d, "@" + token + " Two");
        // The test waits until the result card shows the second post before tapping its user name.
        d.waitUntil(() -> text(d, "tv_message").contains(token + " Two"), 5000);
        d.tap("tv_username");
        d.waitUntil(() -> "Open Poster".equals(text(d, "tvPUser")), 5000);
        assertEquals(open.get("phone"), text(d, "tvNumber1"));
        assertEquals("New Colony", text(d, "tvLocation"));
        // This user has no verified badge.
        assertFalse(d.isShown("rlVerify"));
    }

    /** From one's own profile, the edit screen with its lookups loaded. */
    private Driver editScreen(Map<String, Object> u) {
        Driver d = signedIn(u);
        d.menu("nav_profile");
        d.tap("fabEdit");
        assertTrue(d.current() instanceof UserProfileEditActivity);
        // The test waits for three things: no requests in flight, the city spinner back on Indore,
        // and the community list holding more than two entries.
        d.waitUntil(() -> answered() && "Indore".equals(String.valueOf(((Spinner) d.find("spCity")).getSelectedItem()))
                && ((Spinner) d.find("spCommunity")).getCount() > 2, 10000);
        return d;
    }

    /** The app's requests have all been answered (a state picked asks for its cities more than once). */
    private static boolean answered() {
        // The set of current requests is read by reflection while holding the set's own monitor.
        Set<?> inFlight = ReflectionHelpers.getField(AppController.getInstance().getRequestQueue(), "mCurrentRequests");
        synchronized (inFlight) {
            return inFlight.isEmpty();
        }
    }

    @Test
    public void editProfile_prefilled_pickersAndLookups_savedOnServerLocallyAndOnTheProfile() {
        Map<String, Object> u = Fixtures.user("Edit Me", false, false);
        Driver d = editScreen(u);
        assertEquals("Edit Me", text(d, "tvFullName"));
        assertEquals("02-03-1985", text(d, "tvDateBirth"));
        assertEquals("Male", ((Spinner) d.find("spGender")).getSelectedItem());
        assertEquals("Madhya Pradesh", ((Spinner) d.find("spState")).getSelectedItem());
        assertEquals("Ansari", ((Spinner) d.find("spCommunity")).getSelectedItem());

        d.type("tvFullName", "Edited Name");
        d.tap("tvDateBirth");
        // The newest dialog is the date picker. updateDate takes a zero-based month, so (1990, 2,
        // 15) is 15 March and shows as "15-03-1990".
        DatePickerDialog picker = (DatePickerDialog) d.dialogs().get(d.dialogs().size() - 1);
        picker.getDatePicker().updateDate(1990, 2, 15);
        // button1 is the positive button of that dialog.
        d.tap("button1");
        assertEquals("15-03-1990", text(d, "tvDateBirth"));
        d.pick("spGender", "Female");
        d.pick("spPrivate", "No");
        d.pick("spState", "Rajasthan");
        // Picking a state reloads the city list, and Rajasthan's list has four entries.
        d.waitUntil(() -> answered() && ((Spinner) d.find("spCity")).getAdapter().getCount() == 4, 5000);
        d.pick("spCity", "Kota");
        d.pick("spCommunity", "Other");
        // Choosing "Other" swaps the community spinner for the tazCommunity text field. ibComMore
        // switches back to the spinner.
        assertTrue(d.isShown("tazCommunity"));
        assertFalse(d.isShown("spCommunity"));
        d.tap("ibComMore");
        d.pick("spCommunity", "Syed");

        d.tap("fabSubmit");
        d.waitUntil(() -> d.current() instanceof UserProfile, 5000);
        // The toast text is compared exactly as the app spells it.
        assertEquals("Updated Succefully", ShadowToast.getTextOfLatestToast());
        assertEquals("Edited Name", text(d, "tvPUser"));
        assertEquals("Kota", text(d, "tvCity"));
        HashMap<String, String> row = new SQLiteHandler(app).getUserDetails();
        assertEquals("15-03-1990", row.get("birthdate"));
        assertEquals("Female", row.get("gender"));
        assertEquals("Syed", row.get("community"));
        // updated_at must be a day-month-year date.
        assertTrue(row.get("updated_at"), row.get("updated_at").matches("\\d\\d-\\d\\d-\\d{4}"));
        synchronized (Fixtures.store()) {
            assertEquals("Edited Name", u.get("name"));
            assertEquals("15-03-1990", u.get("birthdate"));
            assertEquals("Rajasthan", u.get("state"));
            assertEquals("Kota", u.get("city"));
            // Choosing "No" in spPrivate is stored on the server as the string "false".
            assertEquals("false", u.get("private"));
        }
    }

    @Test
    public void editProfile_offlineOrRefused_keepsTheScreenAndTheStoredUser() {
        Map<String, Object> other = Fixtures.user("Email Owner", false, false);
        Map<String, Object> u = Fixtures.user("Keep Me", false, false);
        Driver d = editScreen(u);
        d.type("tvFullName", "Not Saved");

        // With netStat false the app shows no_conn2 without sending anything. The flag is turned
        // back on right after.
        AppConfig.netStat = false;
        d.tap("fabSubmit");
        assertEquals(app.getString(R.string.no_conn2), ShadowToast.getTextOfLatestToast());
        AppConfig.netStat = true;

        // Using another member's email makes the server refuse the update, and the screen stays
        // open.
        d.type("tvEmail", (String) other.get("email"));
        int toasts = ShadowToast.shownToastCount();
        d.tap("fabSubmit");
        d.waitUntil(() -> ShadowToast.shownToastCount() > toasts, 5000);
        assertEquals("This email belongs to another member", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof UserProfileEditActivity);

        // a failure without a message (here the server's 404) is no success either
        String update = AppConfig.UPDATE_PROFILE;
        // The endpoint is pointed at a missing page for one submit and restored in finally. The
        // resulting slow_network toast shows the failure was not treated as success.
        AppConfig.UPDATE_PROFILE = AppConfig.mainServer + "login/noSuchPage";
        try {
            int before = ShadowToast.shownToastCount();
            d.tap("fabSubmit");
            d.waitUntil(() -> ShadowToast.shownToastCount() > before, 5000);
        } finally {
            AppConfig.UPDATE_PROFILE = update;
        }
        assertEquals(app.getString(R.string.slow_network), ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof UserProfileEditActivity);
        // Both the local row and the server record keep the old name.
        assertEquals("Keep Me", new SQLiteHandler(app).getUserDetails().get("name"));
        synchronized (Fixtures.store()) {
            assertEquals("Keep Me", u.get("name"));
        }
    }

    @Test
    public void editProfile_typedOtherCommunity_noStateOrCity_savedAsEntered() {
        Map<String, Object> u = Fixtures.user("No Place Yet", false, false);
        Fixtures.signIn(u);
        Driver d = new Driver();
        d.start(new Intent(app, UserProfileEditActivity.class));
        // The edit screen is opened directly for a user with no state or city, and the test waits
        // for the community list to load.
        d.waitUntil(() -> answered() && ((Spinner) d.find("spCommunity")).getCount() > 2, 10000);
        d.pick("spCommunity", "Other");
        d.type("tazCommunity", "Qureshi");
        d.tap("fabSubmit");
        d.waitUntil(() -> !(d.current() instanceof UserProfileEditActivity), 5000);
        HashMap<String, String> row = new SQLiteHandler(app).getUserDetails();
        // With no state or city chosen, both are saved as empty strings, and the typed community
        // is kept.
        assertEquals("", row.get("state"));
        assertEquals("", row.get("city"));
        assertEquals("Qureshi", row.get("community"));
        synchronized (Fixtures.store()) {
            assertEquals("Qureshi", u.get("community"));
        }
    }

    @Test
    public void profileOpenedSignedOut_goesToLogin() {
        Fixtures.resetApp();
        // With the session logged out, opening a profile should end on the login screen alone. The
        // assertion message lists the activity stack.
        new SessionManager(app).setLogin(false);
        Driver d = new Driver();
        d.start(new Intent(app, UserProfile.class).putExtra("profileID", 7));
        assertTrue(d.activities().toString(), d.current() instanceof LoginActivity && d.activities().size() == 1);
    }

    @Test
    public void changePicture_pickAndCrop_uploaded_shownOnTheProfileAndInTheDrawer() throws Exception {
        Map<String, Object> u = Fixtures.user("Picture Person", false, false);
        Driver d = editScreen(u);
        File picture = File.createTempFile("avatar", ".jpg");
        // A 64×48 JPEG is written to a temp file so the upload can be recognised later by its
        // width.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);

        d.tap("ibUProfile");
        // Tapping the picture button first sends a pick intent. Answering it with the file leads
        // to a crop intent that carries an output Uri, and answering that finishes the edit.
        assertEquals(Intent.ACTION_PICK, d.hostRequests.get(0).intent.getAction());
        d.answer(picture);
        Intent crop = d.hostRequests.get(0).intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertTrue(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
        d.answer(picture);
        d.waitUntil(() -> d.current() instanceof UserProfile, 10000);

        String avatar = new SQLiteHandler(app).getUserDetails().get("avatar");
        // The avatar URL lies under the server's uploads path and matches the server record.
        // Downloading it and reading a width of 64 shows the picture itself was stored.
        assertTrue(avatar, avatar.startsWith(AppConfig.mainServer + "uploads/"));
        synchronized (Fixtures.store()) {
            assertEquals(avatar, u.get("avatar"));
        }
        try (InputStream in = new URL(avatar).openStream()) {
            assertEquals(64, ImageIO.read(in).getWidth());
        }
        ImageView profile = d.find("collaps_user");
        d.waitUntil(() -> loaded(profile), 10000);

        d.back();
        assertTrue(d.current() instanceof MainActivity);
        ImageView side = d.current().findViewById(R.id.iv_SideProfile);
        // The drawer's picture stays unloaded until the drawer is opened.
        assertFalse(loaded(side));
        d.drawer();
        d.waitUntil(() -> loaded(side), 10000);
    }

    /** Picasso has put a downloaded picture (not the placeholder) in the view. */
    private static boolean loaded(ImageView v) {
        // A width of 64 tells the uploaded picture apart from any placeholder drawable.
        return v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64;
    }
}
