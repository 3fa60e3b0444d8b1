/*
 * Tests the main screen's search bar and SearchActivity. Typing offers people, community and
 * district suggestions, and a prefix narrows them; the tests use "@" and bare text for names, "#"
 * for communities and "~" for districts. Iyadat notices are added straight to the store, with
 * names and cities made unique by store ids so results don't mix with other data. search() opens
 * the bar, submits a term and waits until the result list is settled, which the later taps on
 * cards depend on.
 */
package com.zaltevik.adarshmitr;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltevik.adarshmitr.Config.AppConfig;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Searching people, communities and districts from the main screen's search bar. */
@RunWith(AppTestRunner.class)
public class SearchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A stored Iyadat notice of the user, about a person of that name, in that city. */
    static Map<String, Object> post(Map<String, Object> user, String name, String city) {
        Map<String, Object> p = new LinkedHashMap<>();
        synchronized (Fixtures.store()) {
            p.put("postid", Fixtures.store().nextId("post"));
            // The stored uid is an int, parsed from the user's string uid.
            p.put("uid", Integer.parseInt((String) user.get("uid")));
            p.put("posttype", "Iyadat");
            p.put("name", name);
            p.put("community", "Ansari");
            p.put("city", city);
            p.put("state", "Madhya Pradesh");
            p.put("disease", "Fever");
            // Tests match the "name of city" part of this message to tell cards apart.
            p.put("message", name + " of " + city + " is unwell. Please pray for a quick recovery.");
            p.put("from", "Family of " + name);
            Fixtures.store().posts.add(p);
        }
        return p;
    }

    /** Searches the term from the main screen's search bar, and waits for the first page or "no records". */
    static void search(Driver d, String term) {
        d.menu("action_search");
        d.type("edit", term);
        d.enter("edit");
        assertTrue(d.current() instanceof SearchActivity);
        d.waitUntil(() -> d.isShown("tv_message") || d.isShown("lyt_no_rcrd"), 10000);
        // The first wait sees any card or the empty layout; this one also waits for the list to
        // settle.
        d.waitUntil(() -> d.isShown("lyt_no_rcrd") || settled(results(d)), 10000);
    }

    /** No change waits to be laid out and no page is being asked for (cards are tapped only then). */
    private static boolean settled(RecyclerView list) {
        int last = list.getAdapter().getItemCount() - 1;
        // A view type of 0 at the last position is taken as the loading row, so the list counts as
        // settled only once that row is gone.
        return !list.hasPendingAdapterUpdates() && !list.isAnimating() && list.getAdapter().getItemViewType(last) != 0;
    }

    private static RecyclerView results(Driver d) {
        return d.find("searchResult");
    }

    /** The messages of the result cards shown, in order. */
    private static String messages(Driver d) {
        StringBuilder shown = new StringBuilder();
        RecyclerView list = results(d);
        // Only attached children are read, so the text covers cards laid out on screen, not the
        // whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.tv_message);
            if (message != null) shown.append(message.getText()).append('\n');
        }
        return shown.toString();
    }

    private Driver main() {
        Fixtures.signIn(Fixtures.user("Searcher", false, false));
        Driver d = new Driver();
        d.start(new Intent(app, MainActivity.class));
        return d;
    }

    @Test
    public void typingOffersPeopleCommunityAndDistrict_aPrefixOffersOne_aSuggestionSearches() {
        Driver d = main();
        d.menu("action_search");
        PersistentSearchView bar = d.find("searchview");
        assertTrue(bar.isEditing());
        d.type("edit", "Shafi");
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < bar.getSuggestionsView().getChildCount(); i++)
            offered.add(((TextView) bar.getSuggestionsView().getChildAt(i)).getText().toString());
        // Plain text is offered under all three kinds, in this order.
        assertEquals("[People: Shafi, Community: Shafi, District: Shafi]", offered.toString());

        // The "~" prefix narrows the offer to districts alone.
        d.type("edit", "~Ujjain");
        assertEquals(1, bar.getSuggestionsView().getChildCount());
        assertEquals("District: Ujjain", ((TextView) d.find("text1")).getText().toString());
        d.tap("text1");
        assertTrue(d.current() instanceof SearchActivity);
        // The term reaches SearchActivity with its prefix kept.
        assertEquals("~Ujjain", d.current().getIntent().getStringExtra("term"));
        d.waitUntil(() -> messages(d).contains("Abdul Waheed (66 Yr) of Ujjain"), 10000);
    }

    @Test
    public void searchPagesByFive_newSearchStartsOver_noneShowsNoRecords_barHidesOnScroll() {
        Map<String, Object> poster = Fixtures.user("Poster", false, false);
        // nextId makes the name and city unique, so only this test's posts match them.
        String name = "Zq" + Fixtures.store().nextId("testPost");
        String city = "Tonk" + Fixtures.store().nextId("testPost");
        // Seven posts have the name, six in Bhopal and the seventh in the new city; six more are
        // in that city. Either search then matches seven posts, more than a page of five.
        for (int i = 1; i <= 7; i++) post(poster, name + " " + i, i <= 6 ? "Bhopal" : city);
        for (int i = 1; i <= 6; i++) post(poster, "Other " + i, city);
        Driver d = main();

        search(d, "@" + name);
        assertEquals(6, results(d).getAdapter().getItemCount());
        // Newest first: the seventh post, in the new city, leads.
        assertTrue(messages(d).startsWith(name + " 7 of " + city));
        View bar = d.find("searchview");
        d.scrollBy("searchResult", 3000);
        d.waitUntil(() -> results(d).getAdapter().getItemCount() == 8, 10000);
        // Scrolling down moves the search bar up off screen, to a negative translationY.
        d.waitUntil(() -> bar.getTranslationY() < 0, 5000);
        d.scrollBy("searchResult", 3000);
        // The count stays at 8 after a further scroll, so no third page is asked for.
        d.waitUntil(() -> results(d).getAdapter().getItemCount() == 8, 10000);

        // Back to the top before the next term is typed.
        d.scrollBy("searchResult", -6000);
        d.type("edit", "~" + city);
        d.enter("edit");
        d.waitUntil(() -> messages(d).startsWith("Other 6 of " + city), 10000);
        assertEquals(6, results(d).getAdapter().getItemCount());
        d.scrollBy("searchResult", 3000);
        d.waitUntil(() -> results(d).getAdapter().getItemCount() == 8, 10000);

        d.type("edit", "#No Such Community");
        d.enter("edit");
        d.waitUntil(() -> d.isShown("lyt_no_rcrd"), 10000);
        // With no match the list is hidden and only the no-records layout shows.
        assertFalse(d.isShown("searchResult"));

        // Text without a prefix is searched by name.
        d.type("edit", "Other 3");
        d.enter("edit");
        d.waitUntil(() -> d.isShown("searchResult") && messages(d).startsWith("Other 3 of " + city), 10000);
    }

    @Test
    public void resultCardActions_like_open_share_picture_userName() {
        Map<String, Object> poster = Fixtures.user("Card Poster", false, false);
        String name = "Xv" + Fixtures.store().nextId("testPost");
        Map<String, Object> p = post(poster, name, "Bhopal");
        synchronized (Fixtures.store()) {
            // Turned into a Taziyat with a picture after post(); a "[]" inside a text is no empty
            // reply.
            p.put("posttype", "Taziyat");
            p.put("picture", "uploads/none.jpg");
            p.put("from", "Family [] of " + name);
        }
        Driver d = main();
        search(d, "@" + name);

        d.tap("button");
        // Liking shows the count as 1 and leaves the toggle checked.
        d.waitUntil(() -> d.isShown("tvLikeCounts") && "1".equals(((TextView) d.find("tvLikeCounts")).getText().toString()), 10000);
        assertTrue(((ToggleButton) d.find("button")).isChecked());

        d.tap("button2");
        assertTrue(d.current() instanceof PostDetailActivity);
        // The card hands its postid to PostDetailActivity.
        assertEquals(p.get("postid"), d.current().getIntent().getIntExtra("postid", 0));
        d.back();

        d.tap("button3");
        // As with Rifaqat, the last host request is a chooser wrapping the share intent.
        Intent share = d.hostRequests.get(d.hostRequests.size() - 1).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(name + " of Bhopal"));
        d.hostRequests.clear();

        d.tap("imageView");
        assertTrue(d.current() instanceof PictureDetailActivity);
        // The picture's relative path is joined to mainServer before it is passed on.
        assertEquals(AppConfig.mainServer + "uploads/none.jpg", d.current().getIntent().getStringExtra("image"));
        d.back();

        d.tap("tv_username");
        assertTrue(d.current() instanceof UserProfile);
        // The poster's string uid is passed on as the int profileID.
        assertEquals(Integer.parseInt((String) poster.get("uid")), d.current().getIntent().getIntExtra("profileID", 0));
    }
}
