package com.zaltevik.adarshmitr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.multimager.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

/** Adding a YouTube video (VideoAddActivity) and an image slider (SliderAddActivity), from the Media tab. */
@RunWith(AppTestRunner.class)
public class VideoSliderAddTest {

    private Driver d;
    private Map<String, Object> user;
    private String uid;

    @Before
    public void setUp() {
        d = new Driver();
        user = Fixtures.user("Editor", false, true);
        uid = String.valueOf(user.get("uid"));
        MediaAddTest.openAddDialog(d, user);
    }

    private static String text(Driver d, String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    @Test
    public void addYouTubeVideoFromLibrary() {
        d.tap("mdt_aVideo");
        d.tap("btnSaveMedia");
        assertEquals("Please select video, enter Title or Message/Body.", ShadowToast.getTextOfLatestToast());

        d.tap("addMediaImage");
        d.waitUntil(() -> d.isShown("tvYtTitle", 1), 10000);
        d.tap("tvYtTitle", 1);
        Map<String, Object> entry = Fixtures.store().list("channels").get(1);
        assertFalse(d.isShown("youtubeRecycler"));
        assertEquals(entry.get("title"), text(d, "etMediaTitle"));
        assertEquals(entry.get("description"), text(d, "etMediaBody"));

        d.tap("btnSaveMedia");
        assertTrue(d.isShown("pg_progress"));
        d.waitUntil(() -> d.current() instanceof MainActivity
                && MediaAddTest.topItem(d).contains(String.valueOf(entry.get("title"))), 15000);
        Map<String, Object> item = MediaAddTest.mediaBy(uid).get(0);
        assertEquals(2, item.get("layoutType"));
        assertEquals(entry.get("videoID"), item.get("url"));
        assertTrue(String.valueOf(item.get("picture")).startsWith("http"));
    }

    /** Test pictures in the device's Pictures folder, where the picker looks. */
    private static void putPictures() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 3; i <= 4; i++) {
            Files.copy(MediaAddTest.picture(i).toPath(), new File(dir, "slide" + i + ".png").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void addImageSliderWithCaptions() throws Exception {
        putPictures();
        d.tap("mdt_aSlider");
        assertTrue(d.current() instanceof GalleryActivity);
        d.pick("list", "slide3.png");
        d.pick("list", "slide4.png");
        d.tap("button1");
        d.type("edit", 0, "Prize distribution");
        d.type("edit", 1, "Guests");
        d.tap("btnUpload");

        d.waitUntil(() -> d.current() instanceof MainActivity, 15000);
        assertEquals("Post Successful", ShadowToast.getTextOfLatestToast());
        d.waitUntil(() -> MediaAddTest.topItem(d).contains("Prize distribution"), 15000);
        assertEquals("1/2", text(d, "tvSlideCount"));
        Map<String, Object> item = MediaAddTest.mediaBy(uid).get(0);
        assertEquals(4, item.get("layoutType"));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> slides = (List<Map<String, Object>>) item.get("slides");
        assertEquals("Prize distribution", slides.get(0).get("caption"));
        assertEquals("Guests", slides.get(1).get("caption"));
    }

    @Test
    public void sliderUploadWithoutPicturesOrRightsStaysOnTheForm() throws Exception {
        d.tap("mdt_aSlider");
        d.back();
        d.tap("btnUpload");
        assertEquals("Please select images.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof GalleryActivity);

        putPictures();
        d.back();
        d.tap("btnUpload");
        d.pick("list", "slide3.png");
        d.tap("button1");
        synchronized (Fixtures.store()) {
            user.put("layout4", "0");
        }
        d.tap("btnUpload");
        d.waitUntil(() -> d.find("btnUpload").isEnabled(), 15000);
        assertEquals("Not allowed to post sliders", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof SliderAddActivity);
        assertTrue(MediaAddTest.mediaBy(uid).isEmpty());
    }
}
