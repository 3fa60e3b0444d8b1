/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 * Rifaqat posts (Store.rifaqat, seeded from data.json "rifaqat"), their comments (each post's list under
 * "comments", never sent with the post), and reader posts (main/addSuggestion), which stay pending and
 * visible to their author only until published. In the seeds, {file:NAME} stands for the URL of
 * stubs/server/files/NAME, served as an upload.
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RifaqatApi {

    static final int PAGE = 5;
    static final int PENDING = 0;
    static final int PUBLISHED = 1;
    static final String PENDING_MESSAGE = "Your post is waiting for review. Others will see it once it is published.";
    private static final Pattern FILE_REF = Pattern.compile("\\{file:([^}]+)}");

    private RifaqatApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        Map<String, String> files = new HashMap<>();
        for (Map<String, Object> seed : st.list("rifaqat")) {
            Map<String, Object> item = newItem(st, String.valueOf(seed.getOrDefault("uid", "0")),
                    str(seed.get("title")), files(s, files, str(seed.get("body"))), str(seed.get("category")),
                    str(seed.get("postBy")), str(seed.get("datetime")), PUBLISHED, "");
            item.put("image", files(s, files, str(seed.get("image"))));
            if (seed.get("comments") instanceof List) {
                for (Object o : (List<?>) seed.get("comments")) {
                    Map<?, ?> sc = (Map<?, ?>) o;
                    Map<String, Object> c = newComment(st, item, String.valueOf(seed.getOrDefault("uid", "0")), str(sc.get("comment")));
                    c.put("name", str(sc.get("name")));
                }
            }
            st.rifaqat.add(item);
        }

        // main/getRifaqat/<offset>/<uid>/DESC[/<lastRow>]: a page of 5, newest first; bare [] when empty.
        s.route("main/getRifaqat", r -> {
            int offset = Math.max(0, toInt(r.arg(0), 0));
            String uid = r.arg(1);
            Integer lastRow = r.arg(3) == null ? null : toInt(r.arg(3), 0);
            List<Map<String, Object>> visible = visible(st, uid);
            visible.sort(Comparator.comparingInt(RifaqatApi::id).reversed());
            if (offset >= visible.size()) return "[]";
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> item : visible.subList(offset, Math.min(offset + PAGE, visible.size()))) {
                page.add(reply(item, lastRow != null && id(item) > lastRow ? "1" : "0"));
            }
            int totalNew = 0;
            if (lastRow != null) for (Map<String, Object> item : visible) if (id(item) > lastRow) totalNew++;
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("rifaqat", page);
            out.put("totalNew", String.valueOf(totalNew));
            return out;
        });

        // main/pullRifaqat/<postid>/<uid>/DESC: the posts newer than postid, newest first; bare [] when
        // there are none.
        s.route("main/pullRifaqat", r -> {
            int after = toInt(r.arg(0), 0);
            List<Map<String, Object>> newer = new ArrayList<>();
            for (Map<String, Object> item : visible(st, r.arg(1))) if (id(item) > after) newer.add(item);
            if (newer.isEmpty()) return "[]";
            newer.sort(Comparator.comparingInt(RifaqatApi::id).reversed());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> item : newer) list.add(reply(item, "1"));
            return one("rifaqat", list);
        });

        // main/getRifaqatByID/<id>: {"rifaqat":[post]}, or {"rifaqat":[]} when it does not exist.
        s.route("main/getRifaqatByID", r -> {
            Map<String, Object> item = find(st, toInt(r.arg(0), -1));
            List<Map<String, Object>> list = new ArrayList<>();
            if (item != null) list.add(reply(item, "0"));
            return one("rifaqat", list);
        });

        // main/delRifaqat (uid, rid): only the author may delete a post; its comments go with it.
        s.route("main/delRifaqat", r -> {
            Map<String, Object> item = find(st, toInt(r.p("rid"), -1));
            if (item == null) return error("This post no longer exists");
            if (r.p("uid") == null || !r.p("uid").equals(item.get("uid"))) return error("You can delete only your own posts");
            st.rifaqat.remove(item);
            return ok();
        });

        // main/getRifaqatComments/<rid>: all comments of the post, oldest first.
        s.route("main/getRifaqatComments", r -> {
            Map<String, Object> item = find(st, toInt(r.arg(0), -1));
            List<Map<String, Object>> list = new ArrayList<>();
            if (item != null) {
                for (Map<String, Object> c : comments(item)) list.add(comment(st, c, item));
            }
            return one("comments", list);
        });

        // main/fetchRifaqatComments (uid, rid, cid): the comments of the post after cid, oldest first.
        s.route("main/fetchRifaqatComments", r -> {
            Map<String, Object> item = find(st, toInt(r.p("rid"), -1));
            int after = toInt(r.p("cid"), 0);
            List<Map<String, Object>> list = new ArrayList<>();
            if (item != null) {
                for (Map<String, Object> c : comments(item)) if ((Integer) c.get("cid") > after) list.add(comment(st, c, item));
            }
            return one("comments", list);
        });

        // main/postRifaqatComment (uid, rid, comment, lcid): {"error":false,"cid":<new id>}; cid is
        // in every reply.
        s.route("main/postRifaqatComment", r -> {
            String uid = r.p("uid");
            Map<String, Object> item = find(st, toInt(r.p("rid"), -1));
            String text = r.p("comment", "").trim();
            String problem = null;
            if (st.user(uid) == null) problem = "Please sign in to comment";
            else if (item == null || !visibleTo(item, uid)) problem = "This post is not available";
            else if (text.isEmpty()) problem = "Comment couldn't be empty";
            Map<String, Object> out = new LinkedHashMap<>();
            if (problem != null) {
                out.put("error", true);
                out.put("cid", 0);
                out.put("error_msg", problem);
                return out;
            }
            Map<String, Object> c = newComment(st, item, uid, escape(text).replace("\n", "<br>"));
            out.put("error", false);
            out.put("cid", c.get("cid"));
            return out;
        });

        // main/delRifaqatComment (uid, cid): the comment's writer or the post's author may delete it.
        s.route("main/delRifaqatComment", r -> {
            String uid = r.p("uid");
            int cid = toInt(r.p("cid"), -1);
            for (Map<String, Object> item : st.rifaqat) {
                for (Iterator<Map<String, Object>> it = comments(item).iterator(); it.hasNext(); ) {
                    Map<String, Object> c = it.next();
                    if ((Integer) c.get("cid") != cid) continue;
                    boolean author = uid != null && uid.equals(item.get("uid"));
                    if (uid == null || !(uid.equals(c.get("uid")) || author)) return error("You can delete only your own comments");
                    it.remove();
                    item.put("commentCount", Math.max(0, (Integer) item.get("commentCount") - 1));
                    return ok();
                }
            }
            return error("This comment no longer exists");
        });

        // main/addSuggestion (title, message, category, tUID; token, api_ver or type as the callers
        // add them): stored as a pending Rifaqat post of its author.
        s.route("main/addSuggestion", r -> {
            Map<String, Object> user = st.user(r.p("tUID"));
            String title = r.p("title", "").trim();
            String message = r.p("message", "").trim();
            if (user == null) return error("Please sign in to send a post");
            if (title.isEmpty() || message.isEmpty()) return error("Please write a title and a message");
            String category = r.p("category", "Reader Post");
            Map<String, Object> item = newItem(st, (String) user.get("uid"), title, body(message), category,
                    str(user.get("name")), new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date()),
                    PENDING, PENDING_MESSAGE);
            st.rifaqat.add(item);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("error", false);
            out.put("msg", "Thank you! Your post has been sent for review.");
            return out;
        });
    }

    private static Map<String, Object> newItem(Store st, String uid, String title, String body, String category,
                                               String postBy, String datetime, int status, String message) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("postid", st.nextId("rifaqat"));
        item.put("uid", uid);
        item.put("title", title);
        item.put("datetime", datetime);
        item.put("body", body);
        item.put("category", category);
        item.put("postBy", postBy);
        item.put("image", "");
        item.put("commentCount", 0);
        item.put("postStatus", status);
        item.put("postMessage", message);
        item.put("comments", new ArrayList<Map<String, Object>>());
        return item;
    }

    /** The post's comments, oldest first: cid, uid, comment (HTML), created (millis), for seeds a name. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> comments(Map<String, Object> item) {
        return (List<Map<String, Object>>) item.computeIfAbsent("comments", k -> new ArrayList<Map<String, Object>>());
    }

    private static Map<String, Object> newComment(Store st, Map<String, Object> item, String uid, String html) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("cid", st.nextId("rifaqatComment"));
        c.put("uid", uid);
        c.put("comment", html);
        c.put("created", System.currentTimeMillis());
        comments(item).add(c);
        item.put("commentCount", (Integer) item.get("commentCount") + 1);
        return c;
    }

    /** The text with each {file:NAME} replaced by the URL of that file of stubs/server/files, saved once. */
    private static String files(StubServer s, Map<String, String> saved, String text) {
        Matcher m = FILE_REF.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            if (!saved.containsKey(name)) {
                try {
                    byte[] bytes = Files.readAllBytes(Paths.get("stubs", "server", "files", name));
                    saved.put(name, s.baseUrl() + s.store.saveUpload(bytes, name.substring(name.lastIndexOf('.') + 1)));
                } catch (IOException e) {
                    throw new UncheckedIOException("rifaqat seed file " + name, e);
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(saved.get(name)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Published posts for everyone, and the user's own posts whatever their status. */
    static boolean visibleTo(Map<String, Object> item, String uid) {
        return (Integer) item.get("postStatus") == PUBLISHED || (uid != null && uid.equals(item.get("uid")));
    }

    private static List<Map<String, Object>> visible(Store st, String uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : st.rifaqat) if (visibleTo(item, uid)) list.add(item);
        return list;
    }

    private static Map<String, Object> find(Store st, int postid) {
        for (Map<String, Object> item : st.rifaqat) if (id(item) == postid) return item;
        return null;
    }

    static int id(Map<String, Object> item) {
        return (Integer) item.get("postid");
    }

    private static Map<String, Object> reply(Map<String, Object> item, String newPost) {
        Map<String, Object> out = new LinkedHashMap<>(item);
        out.remove("comments");
        out.put("new_post", newPost);
        return out;
    }

    private static Map<String, Object> comment(Store st, Map<String, Object> c, Map<String, Object> item) {
        Map<String, Object> user = st.user((String) c.get("uid"));
        String avatar = user == null ? "" : str(user.get("avatar"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("cid", c.get("cid"));
        out.put("uid", toInt((String) c.get("uid"), 0));
        out.put("mAuthor", toInt((String) item.get("uid"), 0));
        out.put("username", user != null ? str(user.get("name")) : c.containsKey("name") ? c.get("name") : "Former member");
        out.put("timeago", timeAgo((Long) c.get("created")));
        out.put("comment", c.get("comment"));
        out.put("avatar", avatar.isEmpty() ? null : avatar);
        return out;
    }

    static String timeAgo(long millis) {
        long seconds = Math.max(0, (System.currentTimeMillis() - millis) / 1000);
        if (seconds < 60) return "just now";
        long minutes = seconds / 60;
        if (minutes < 60) return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        long hours = minutes / 60;
        if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
        long days = hours / 24;
        return days + (days == 1 ? " day ago" : " days ago");
    }

    /** A reader's plain text as the HTML the app shows: escaped, links made clickable, lines kept. */
    private static String body(String text) {
        return escape(text).replaceAll("(https?://[^\\s<\"]+)", "<a href=\"$1\">$1</a>").replace("\n", "<br>");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put(key, value);
        return out;
    }

    static Map<String, Object> ok() {
        return one("error", false);
    }

    static Map<String, Object> error(String message) {
        Map<String, Object> out = one("error", true);
        out.put("error_msg", message);
        return out;
    }
}
