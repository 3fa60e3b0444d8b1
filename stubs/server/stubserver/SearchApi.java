/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 * Search over the stored Iyadat and Taziyat notices (Store.posts) by name, community or city.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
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
                String type = RifaqatApi.str(post.get("posttype"));
                if (!type.contains("Iyadat") && !type.contains("Taziyat")) continue;
                if (RifaqatApi.str(post.get(field)).toLowerCase(Locale.ROOT).contains(query)) found.add(post);
            }
            found.sort((a, b) -> Integer.compare(RifaqatApi.toInt(RifaqatApi.str(b.get("postid")), 0),
                    RifaqatApi.toInt(RifaqatApi.str(a.get("postid")), 0)));
            if (start >= found.size()) return "[]";

            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> post : found.subList(start, Math.min(start + RifaqatApi.PAGE, found.size()))) {
                page.add(reply(post, uid));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("post", page);
            return out;
        });
    }

    /**
     * The stored notice as the result card reads it: its plain fields, likes and comments as numeric
     * strings, islike for the searching user (the uids that like a notice are kept under "likedBy", or
     * "likes" itself holds them).
     */
    private static Map<String, Object> reply(Map<String, Object> post, String uid) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : post.entrySet()) {
            if (!(e.getValue() instanceof Collection) && !(e.getValue() instanceof Map)) out.put(e.getKey(), e.getValue());
        }
        Object likedBy = post.get("likes") instanceof Collection ? post.get("likes") : post.get("likedBy");
        boolean liked = false;
        if (likedBy instanceof Collection && uid != null) {
            for (Object o : (Collection<?>) likedBy) if (uid.equals(String.valueOf(o))) liked = true;
        }
        out.put("islike", String.valueOf(liked));
        out.put("likes", count(post.get("likes")));
        out.put("comments", count(post.get("comments")));
        out.put("picture", RifaqatApi.str(post.get("picture")));
        String avatar = RifaqatApi.str(post.get("avatar"));
        out.put("avatar", avatar.isEmpty() ? null : avatar);
        return out;
    }

    private static String count(Object value) {
        if (value instanceof Collection) return String.valueOf(((Collection<?>) value).size());
        if (value instanceof Number) return String.valueOf(((Number) value).longValue());
        String v = RifaqatApi.str(value).trim();
        return v.matches("\\d+") ? v : "0";
    }
}
