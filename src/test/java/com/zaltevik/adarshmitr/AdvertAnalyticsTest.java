/*
 * Checks that advert views and clicks in the feed, its slider and the media detail reach the
 * server through AdvertAnalytics, by reading them back from the fixture store. It also checks
 * which link an advert tap opens, through the host requests the Driver records. Each test signs in
 * a fresh fixture user so that stored events can be filtered by uid.
 */
package com.zaltevik.adarshmitr;

import static com.zaltevik.adarshmitr.MediaFeedTest.addItem;
import static com.zaltevik.adarshmitr.MediaFeedTest.id;
import static com.zaltevik.adarshmitr.MediaFeedTest.openFeed;
import static com.zaltevik.adarshmitr.MediaFeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.zaltevik.adarshmitr.Service.AdvertAnalytics;
import com.zaltevik.adarshmitr.Views.slider.library.SliderLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Advert views and clicks in the feed, its sliders and the media detail reach the server. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, on which an advert row fits whole
public class AdvertAnalyticsTest {

    /** The events the server stored for this user, as "event advertID source". */
    @SuppressWarnings("unchecked")
    private static List<String> events(String uid) {
        List<String> list = new ArrayList<>();
        // Reads under the store's lock. If no event has been stored yet, it returns an empty list,
        // so polling callers see size 0.
        synchronized (Fixtures.store()) {
            Object stored = Fixtures.store().data.get("advertEvents");
            if (stored == null) return list;
            for (Map<String, Object> e : (List<Map<String, Object>>) stored) {
                // Filters by uid so that other users' events are ignored; an event for advert 7
                // from MainFeed becomes "FeedView 7 MainFeed".
                if (uid.equals(e.get("userID"))) list.add(e.get("event") + " " + e.get("advertID") + " " + e.get("source"));
            }
        }
        return list;
    }

    @Test
    public void feedSliderAndDetailAdvertEventsAreStored() {
        Map<String, Object> user = Fixtures.user("Advert Viewer", false, false);
        String uid = String.valueOf(user.get("uid"));
        Fixtures.signIn(user);
        Driver d = new Driver();
        Map<String, Object> slider = addItem(4, "Slides with an advert", "0");
        Map<String, Object> news = addItem(1, "News with an advert", "0");
        Map<String, Object> advert = addItem(6, "", "0");
        String adID = String.valueOf(advert.get("adID"));
        openFeed(d);

        // The advert is the first row in full view.
        d.waitUntil(() -> events(uid).contains("FeedView " + adID + " MainFeed"), 10000);
        row(d, id(advert)).findViewById(R.id.btnAdCta).performClick();
        row(d, id(advert)).findViewById(R.id.ivAdBanner).performClick();
        d.settle();
        // The last recorded request comes from the later tap, the banner's.
        assertEquals("https://www.example.org/order", d.hostRequests.get(d.hostRequests.size() - 1).intent.getDataString());

        SliderLayout slides = row(d, id(slider)).findViewById(R.id.slSlider);
        // Jumps without animation to page index 2, which the next assertion expects to be the
        // advert slide.
        slides.<ViewPager>findViewById(R.id.sliderPager).setCurrentItem(2, false);
        d.settle();
        assertEquals("Advertisement", MediaFeedTest.text(row(d, id(slider)), R.id.tvSlideCount));
        // Tapping the advert slide must open the same link as the feed advert.
        slides.getCurrentSlider().getView().performClick();
        d.settle();
        assertEquals("https://www.example.org/order", d.hostRequests.get(d.hostRequests.size() - 1).intent.getDataString());

        // Opening the news item leads to MediaActivity, where the advert button is tapped once it
        // is shown.
        row(d, id(news)).findViewById(R.id.cardMediaNews).performClick();
        d.waitUntil(() -> d.current() instanceof MediaActivity && d.isShown("adViewCta"), 10000);
        d.tap("adViewCta");

        // Waits for all six events: three from the feed advert, two from the slide and one from
        // the detail. They are compared as sorted sets, so arrival order does not matter.
        d.waitUntil(() -> events(uid).size() == 6, 10000);
        assertEquals(new TreeSet<>(List.of("FeedView " + adID + " MainFeed", "ButtonCtaClick " + adID + " MainFeed",
                "BannerClick " + adID + " MainFeed", "SlideView 1 MainFeed", "SlideClick 1 MainFeed",
                "MediaViewClick " + adID + " AdButton")), new TreeSet<>(events(uid)));
        assertTrue(d.hostRequests.get(d.hostRequests.size() - 1).intent.getDataString().startsWith("https://www.example.org"));
    }

    @Test
    public void eachExecuteSendsTheFieldsSetBeforeIt() {
        Map<String, Object> user = Fixtures.user("Advert Reporter", false, false);
        String uid = String.valueOf(user.get("uid"));
        Fixtures.signIn(user);
        // The builder keeps its fields across execute, so the second call reuses the advert, user
        // and source and changes only the event.
        new AdvertAnalytics.Builder(RuntimeEnvironment.getApplication()).setAdvertID(7).setUserID(uid).setSource("MainFeed")
                .setEvent("FeedView").execute().setEvent("BannerClick").execute();
        Driver d = new Driver();
        d.waitUntil(() -> events(uid).size() == 2, 10000);
        assertEquals(new TreeSet<>(List.of("FeedView 7 MainFeed", "BannerClick 7 MainFeed")), new TreeSet<>(events(uid)));
    }

    @Test
    public void anAdvertWithoutButtonLinkOrWebsiteOpensNothing() {
        Fixtures.signIn(Fixtures.user("Advert Tapper", false, false));
        Driver d = new Driver();
        Map<String, Object> advert = addItem(6, "", "0");
        // With both links empty, the advert has nothing to open.
        advert.put("adButtonLink", "");
        advert.put("adWebsite", "");
        openFeed(d);
        // as on a phone, a link that no app opens fails
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Counts host requests before the taps, so a new request from either tap fails the check.
        int before = d.hostRequests.size();
        row(d, id(advert)).findViewById(R.id.btnAdCta).performClick();
        row(d, id(advert)).findViewById(R.id.ivAdBanner).performClick();
        d.settle();
        assertEquals(before, d.hostRequests.size());
    }
}
