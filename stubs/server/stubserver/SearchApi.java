/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 * Search over the stored Iyadat and Taziyat notices (Store.posts) by name, community or city.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchApi {

    private SearchApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // main/search[/<offset>/<uid>] (identifier name|community|city, query, start, uid):
        // {"post":[...]} with 5 matching notices from start, newest first; bare [] when none.
        s.route("main/search", r -> {
            String field = r.p("identifier", "name").trim();
            if (!field.equals("community") && !field.equals("city")) field = "name";
            String query = r.p("query", "").trim().toLowerCase(Locale.ROOT);
            int start = Math.max(0, RifaqatApi.toInt(r.p("start", r.arg(0)), 0));
            String uid = r.p("uid", r.arg(1));

            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> post : st.posts) {
                String type = RifaqatApi.str(post.get("posttype")).toLowerCase(Locale.ROOT);
                if (!type.contains("iyadat") && !type.contains("taziyat")) continue;
                if (RifaqatApi.str(post.get(field)).toLowerCase(Locale.ROOT).contains(query)) found.add(post);
            }
            found.sort((a, b) -> Integer.compare(RifaqatApi.toInt(RifaqatApi.str(b.get("postid")), 0),
                    RifaqatApi.toInt(RifaqatApi.str(a.get("postid")), 0)));
            if (start >= found.size()) return "[]";

            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> post : found.subList(start, Math.min(start + RifaqatApi.PAGE, found.size()))) {
                page.add(PostApi.post(s, post, uid));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("post", page);
            return out;
        });
    }
}
