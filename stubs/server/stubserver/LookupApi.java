/*
 * Stand-in backend (stubs/server): the lookup lists of data.json. Places are filtered by their
 * parent's name: states by "country", cities (districts) by "state", tehsils by "city".
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LookupApi {

    private LookupApi() {
    }

    static void register(StubServer s) {
        s.route("main/getCountries", r -> named("countries", names(s.store, "countries", null, null)));
        // All states when no country is sent (the notice and profile forms), else that country's
        s.route("main/getStates", r -> named("states", names(s.store, "states", "country", r.p("country", null))));
        s.route("main/getCities", r -> named("cities", names(s.store, "cities", "state", r.p("state", null))));
        s.route("main/getTehsil", r -> {
            List<Map<String, Object>> tehsils = names(s.store, "tehsils", "city", r.p("city", ""));
            return tehsils.isEmpty() ? "[]" : named("tehsils", tehsils);
        });
        s.route("main/getCommunities", r -> {
            Map<String, Object> m = named("community", names(s.store, "communities", null, null));
            // The notice form then offers "Other" for a community not in the list
            m.put("other", true);
            return m;
        });
        s.route("main/getHospitals", r -> named("hospital", names(s.store, "hospitals", null, null)));
        s.route("main/getRequirements", r -> named("require", names(s.store, "requirements", null, null)));
        // Both languages in each row; the app shows relEng or relHin by its language
        s.route("main/getRelations", r -> {
            List<Map<String, Object>> relations = new ArrayList<>();
            for (Map<String, Object> rel : s.store.list("relations")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("relEng", rel.get("relEng"));
                m.put("relHin", rel.get("relHin"));
                m.put("relID", String.valueOf(rel.get("relID")));
                relations.add(m);
            }
            return named("relations", relations);
        });
    }

    private static Map<String, Object> named(String key, List<Map<String, Object>> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, rows);
        return m;
    }

    /** {"name": ...} rows of a data.json list, only those whose parent field matches when a parent is given. */
    private static List<Map<String, Object>> names(Store store, String dataKey, String parentField, String parent) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> item : store.list(dataKey)) {
            if (parentField != null && parent != null
                    && !parent.trim().equalsIgnoreCase(String.valueOf(item.get(parentField))))
                continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", item.get("name"));
            rows.add(row);
        }
        return rows;
    }
}
