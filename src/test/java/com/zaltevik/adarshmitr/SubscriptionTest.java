/*
 * Checks the My subscriptions screen against the server's subscription list. The first test adds
 * an unpaid order straight to SettingsApi.SUBSCRIPTIONS and opens the screen from MainActivity's
 * menu. It then marks the order paid with dates relative to today and pulls to refresh. The second
 * test replaces the server route with a fixed reply, then points AppConfig.GET_SUBS at an
 * unreachable address. rows() and the text views are how the rendered list is read, and day()
 * gives expected dates in the yyyy-MM-dd form the screen shows.
 */
package com.zaltevik.adarshmitr;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.app.AlertDialog;

import com.zaltevik.adarshmitr.Config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.SettingsApi;
import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My subscriptions: the user's paid plans, the "no plans" card, pull-to-refresh and Renew. */
@RunWith(AppTestRunner.class)
public class SubscriptionTest {

    /**
     * Formats today moved by fromToday days as yyyy-MM-dd; for example day(-10) and day(80) are
     * the start and end of the expected period.
     */
    private static String day(int fromToday) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(fromToday)));
    }

    /**
     * Counts adapter items only when the list is shown and has an adapter, so a hidden list, as
     * behind the no-plans card, counts 0.
     */
    private static int rows(Driver d) {
        RecyclerView list = d.current().findViewById(R.id.recycler_view);
        return list.isShown() && list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
    }

    @Test
    public void anOrderedPlanShowsNoPlans_untilPaid_thenPullShowsIt_renewExplains() {
        Map<String, Object> u = Fixtures.user("Subscriber", true, false);
        Map<String, Object> order = new LinkedHashMap<>();
        // The order is built and added under the store lock, since the server may read the list
        // from another thread.
        synchronized (Fixtures.store()) {
            order.put("sid", Fixtures.store().nextId("subscription"));
            order.put("uid", u.get("uid"));
            order.put("pid", 1);
            order.put("planName", "SMS Basic");
            order.put("planPrice", "99");
            order.put("startDate", "");
            order.put("endDate", "");
            // Unpaid and with empty dates, this order must not be listed: the screen shows noPlans
            // and zero rows.
            order.put("paid", false);
            SettingsApi.SUBSCRIPTIONS.add(order);
        }
        Fixtures.signIn(u);
        Driver d = new Driver();
        d.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        d.menu("nav_mysubs");
        assertTrue(d.current() instanceof SubscriptionActivity);
        d.waitUntil(() -> d.isShown("noPlans"), 10000);
        assertEquals(0, rows(d));

        // payment confirmed by the operator (only a test can do this on the stand-in)
        synchronized (Fixtures.store()) {
            // Dates of -10 and +80 days must produce "Active, 80 days left"; the screen shows
            // nothing new until the pull below.
            order.put("startDate", day(-10));
            order.put("endDate", day(80));
            order.put("paid", true);
        }
        d.pull("swipe_refresh_layout");
        d.waitUntil(() -> rows(d) == 1, 10000);
        assertFalse(d.isShown("noPlans"));
        assertEquals("SMS Basic", ((TextView) d.find("tvSubPlan")).getText().toString());
        assertEquals("INR 99", ((TextView) d.find("tvSubPrice")).getText().toString());
        assertEquals(day(-10) + " to " + day(80), ((TextView) d.find("tvSubPeriod")).getText().toString());
        assertEquals("Active, 80 days left", ((TextView) d.find("tvSubStatus")).getText().toString());

        // Renew on this plan must open an AlertDialog whose message refuses the renewal.
        d.tap("btnRenew");
        assertEquals("You are on a plan which is an auto renewable, you can not renew it.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void aPlanWithAnEmptyListInsideIsShown_aFailedLoadStopsTheSpinner() {
        Map<String, Object> u = Fixtures.user("Plan Holder", true, false);
        // a server that lists a plan's (here no) services along with it
        TestServer.get().route("subscription/getSubscription/" + u.get("uid"), r -> "{\"subscription\":[{\"sid\":1,"
                + "\"planName\":\"SMS Basic\",\"planPrice\":\"99\",\"startDate\":\"" + day(-1) + "\",\"endDate\":\""
                + day(30) + "\",\"daysLeft\":\"30\",\"status\":\"Active\",\"services\":[]}]}");
        Fixtures.signIn(u);
        Driver d = new Driver();
        d.start(new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class));
        // The wait accepts either outcome, so a noPlans result fails at the assertion below and
        // does not time out.
        d.waitUntil(() -> rows(d) == 1 || d.isShown("noPlans"), 10000);
        assertEquals(1, rows(d));
        assertEquals("SMS Basic", ((TextView) d.find("tvSubPlan")).getText().toString());
        d.back();

        // GET_SUBS is a static field that later tests also read, so it is saved here and restored
        // in finally.
        String subs = AppConfig.GET_SUBS;
        // Nothing normally listens on port 1 of loopback, so the load fails; the screen must then
        // show a toast and hide the preLoad spinner.
        AppConfig.GET_SUBS = "http://127.0.0.1:1/muslim/subscription/getSubscription";
        try {
            int toasts = ShadowToast.shownToastCount();
            Driver d2 = new Driver();
            d2.start(new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class));
            d2.waitUntil(() -> ShadowToast.shownToastCount() > toasts, 10000);
            assertFalse(d2.isShown("preLoad"));
        } finally {
            AppConfig.GET_SUBS = subs;
        }
    }
}
