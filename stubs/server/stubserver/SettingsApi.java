/*
 * Stand-in backend (stubs/server): preferences, the SMS plans on offer (data.json "eCommerce") and
 * subscriptions. An ordered plan is recorded unpaid; nothing here marks it paid (payment is made
 * offline), so the user's subscription list stays empty. Only a test may add a paid record to
 * SUBSCRIPTIONS.
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.Date;

public final class SettingsApi {

    /** Each user's preferences by uid: country, state, city, tehsil, community as the app sent them. */
    public static final Map<String, Map<String, Object>> PREFS = new HashMap<>();

    /**
     * Plan orders and subscriptions. Keys: sid (int), uid (String), pid (int), planName, planPrice,
     * orderDate, startDate and endDate ("yyyy-MM-dd"), paid (Boolean). Orders come in unpaid; a
     * record counts as a subscription only when paid is true.
     */
    public static final List<Map<String, Object>> SUBSCRIPTIONS = new ArrayList<>();

    private static final String[][] PREF_KEYS = {
            {"country", "All Countries"}, {"state", "All States"}, {"city", "All Cities"},
            {"tehsil", "All Tehsils"}, {"community", "All Communities"}};

    private SettingsApi() {
    }

    static void register(StubServer s) {
        s.route("login/preferenceSet", r -> {
            String uid = r.p("id");
            Map<String, Object> u = s.store.user(uid);
            if (u == null) return msg(true, "User not found. Please login again.");
            Map<String, Object> plan = null;
            if (r.has("plan")) {
                plan = plan(s.store, r.p("plan"));
                if (plan == null) return msg(true, "This plan is no longer offered.");
            }
            Map<String, Object> prefs = new LinkedHashMap<>();
            for (String[] key : PREF_KEYS) prefs.put(key[0], r.p(key[0], key[1]));
            PREFS.put(uid, prefs);
            // Choosing preferences completes the member's KYC
            u.put("isKYC", "1");
            u.put("updated_at", Store.now());
            if (plan == null) return msg(false, "Your preferences are saved.");
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("sid", s.store.nextId("subscription"));
            order.put("uid", uid);
            order.put("pid", plan.get("pid"));
            order.put("planName", plan.get("planName"));
            order.put("planPrice", plan.get("planPrice"));
            order.put("orderDate", Store.now());
            order.put("startDate", "");
            order.put("endDate", "");
            order.put("paid", false);
            SUBSCRIPTIONS.add(order);
            return msg(false, "Your preferences are saved. Your order for " + plan.get("planName")
                    + " is placed; it starts once your payment is confirmed.");
        });

        s.route("login/preferenceGet", r -> {
            String uid = r.p("id");
            Map<String, Object> m = new LinkedHashMap<>();
            if (s.store.user(uid) == null) {
                m.put("error", true);
                m.put("error_msg", "User not found. Please login again.");
                return m;
            }
            Map<String, Object> stored = PREFS.get(uid);
            Map<String, Object> prefs = new LinkedHashMap<>();
            for (String[] key : PREF_KEYS) prefs.put(key[0], stored == null ? key[1] : stored.get(key[0]));
            m.put("error", false);
            m.put("prefs", prefs);
            return m;
        });

        s.route("main/eCommerce", r -> {
            Object v = s.store.data.get("eCommerce");
            if (!(v instanceof Map) || !(((Map<?, ?>) v).get("plans") instanceof List)) return "[]";
            Map<?, ?> shop = (Map<?, ?>) v;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("banks", shop.get("banks"));
            m.put("eCommerce", Boolean.TRUE.equals(shop.get("eCommerce")));
            m.put("plans", shop.get("plans"));
            return m;
        });

        s.route("subscription/getSubscription", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> sub : SUBSCRIPTIONS) {
                if (!String.valueOf(sub.get("uid")).equals(r.arg(0)) || !Boolean.TRUE.equals(sub.get("paid"))) continue;
                long days = daysLeft(sub.get("endDate"));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("sid", sub.get("sid"));
                item.put("planName", sub.get("planName"));
                item.put("planPrice", String.valueOf(sub.get("planPrice")));
                item.put("startDate", sub.get("startDate"));
                item.put("endDate", sub.get("endDate"));
                item.put("daysLeft", String.valueOf(Math.max(days, 0)));
                item.put("status", days >= 0 ? "Active" : "Expired");
                list.add(item);
            }
            if (list.isEmpty()) return "[]";
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("subscription", list);
            return m;
        });

        s.route("subscription/getSubscriptionStatus", r -> {
            boolean active = false;
            for (Map<String, Object> sub : SUBSCRIPTIONS)
                if (String.valueOf(sub.get("uid")).equals(r.arg(0)) && Boolean.TRUE.equals(sub.get("paid"))
                        && daysLeft(sub.get("endDate")) >= 0) active = true;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("error", false);
            m.put("status", active);
            return m;
        });
    }

    private static Map<String, Object> msg(boolean error, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error);
        m.put("msg", msg);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> plan(Store store, String pid) {
        Object v = store.data.get("eCommerce");
        if (!(v instanceof Map)) return null;
        Object plans = ((Map<?, ?>) v).get("plans");
        if (!(plans instanceof List)) return null;
        for (Object p : (List<Object>) plans)
            if (p instanceof Map && String.valueOf(((Map<?, ?>) p).get("pid")).equals(pid)) return (Map<String, Object>) p;
        return null;
    }

    /** Whole days from today to the end date (negative once it has passed; -1 when unknown). */
    private static long daysLeft(Object endDate) {
        String end = String.valueOf(endDate);
        if (end.length() < 10) return -1;
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            long today = day.parse(day.format(new Date())).getTime();
            return Math.round((day.parse(end.substring(0, 10)).getTime() - today) / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException e) {
            return -1;
        }
    }
}
