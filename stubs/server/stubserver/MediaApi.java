/*
 * Stand-in backend (stubs/server): the media feed, media detail, likes, comments, views, deletes and advert
 * analytics of the app's server (main/getMedia ... main/advertAnalytics).
 *
 * A media item in Store.media is a map with these keys (MediaHookApi adds items with the same keys):
 *   id            Integer, from store.nextId("media")
 *   layoutType    Integer 1 news, 2 video, 3 photo, 4 slider, 5 newspaper, 6 advert, 7 document
 *   title, body   String ("" when none); line breaks stored as "<br />"
 *   datetime      String "yyyy-MM-dd HH:mm:ss" (Store.now())
 *   authorID      String uid of the poster ("0" for the editors' desk); author, avatar are taken from that
 *                 user when it exists, else from the item's own "author" / "avatar"
 *   picture       String image: a path from Store.saveUpload ("uploads/3.png"), a full URL, or ""
 *   url           String: "" / a YouTube video id (layoutType 2) / a served file (video, document, paper).
 *                 Videos are saved with the extension "videos.mp4" so their URL contains "videos": the app
 *                 plays such URLs with ExoPlayer and treats any other as a YouTube id.
 *   views         Integer
 *   slides        List of maps {slide_type ("slide" or "advert"), caption, path, addID, addPath, addVideo,
 *                 addTitle, addDesc (an advert slide's text), addLink (its link)}; media_id is added when answering
 *   adID, adTitle, adDesc, adImagePath, adButtonTitle, adButtonLink, adWebsite, adCompanyName,
 *                 adCompanyLogo, adCompanySlug: the advert of a layoutType 6 item (adID 0 / "" otherwise)
 * Kept by this class on the item (absent = none): likedBy (List of uid Strings), commentList (List of maps
 * {cid Integer, uid String, comment, date, time, and username/avatar for seed comments}).
 * Deleting removes the item from Store.media, so main/servDelete reports an id that is no longer there.
 * Every path value may be relative ("uploads/...") and is answered as a full URL of this server.
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MediaApi {

    static final int PAGE = 5;
    static final String[] TEXT_KEYS = {"title", "body", "datetime", "author", "authorID", "avatar", "picture", "url",
            "adTitle", "adDesc", "adImagePath", "adButtonTitle", "adButtonLink", "adWebsite", "adCompanyName",
            "adCompanyLogo", "adCompanySlug"};
    static final String[] SLIDE_KEYS = {"slide_type", "caption", "path", "addPath", "addVideo", "addTitle", "addDesc",
            "addLink"};
    private static final Pattern FILE_REF = Pattern.compile("\\{file:([^}]+)}");

    private MediaApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        String base = s.baseUrl();
        String defaultAvatar;
        try {
            Map<String, String> saved = new HashMap<>();
            loadSeeds(store, base, saved);
            defaultAvatar = files(store, "{file:avatar.png}", base, saved);
        } catch (Exception e) {
            throw new IllegalStateException("media seed data: " + e, e);
        }

        s.route("main/getMedia", r -> {
            int offset = toInt(r.arg(0));
            String uid = r.arg(1);
            boolean asc = "ASC".equalsIgnoreCase(r.arg(2));
            String lastRead = r.arg(3);
            int lastReadId = toInt(lastRead);
            List<Map<String, Object>> all = sorted(store, asc);
            if (offset >= all.size()) return "[]";
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> m : all.subList(offset, Math.min(all.size(), offset + PAGE))) {
                boolean unread = lastRead != null && toInt(m.get("id")) > lastReadId;
                page.add(view(store, m, uid, unread, base, defaultAvatar));
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            int totalNew = 0;
            for (Map<String, Object> m : store.media) if (toInt(m.get("id")) > lastReadId) totalNew++;
            reply.put("totalNew", totalNew);
            reply.put("media", page);
            return reply;
        });

        // main/pullMedia/<topId>/-/DESC: the items newer than topId, newest first; a bare [] when there are none.
        s.route("main/pullMedia", r -> {
            int topId = toInt(r.arg(0));
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> m : sorted(store, false)) {
                if (toInt(m.get("id")) > topId) items.add(view(store, m, r.arg(1), true, base, defaultAvatar));
            }
            if (items.isEmpty()) return "[]";
            return one("media", items);
        });

        s.route("main/getMediaByID", r -> {
            Map<String, Object> m = find(store, toInt(r.p("postID", r.arg(0))));
            if (m == null) return "[]";
            Map<String, Object> item = view(store, m, r.p("uid"), false, base, defaultAvatar);
            if (toInt(m.get("adID")) == 0) {
                Map<String, Object> advert = latestAdvert(store);
                if (advert != null) {
                    for (String k : TEXT_KEYS) if (k.startsWith("ad")) item.put(k, full(text(advert.get(k)), base));
                    item.put("adID", toInt(advert.get("adID")));
                }
            }
            List<Object> media = new ArrayList<>();
            media.add(item);
            return one("media", media);
        });

        s.route("main/mediaViewUpdate", r -> {
            Map<String, Object> m = find(store, toInt(r.p("mediaID", r.p("mid"))));
            if (m == null) return error("Media not found");
            m.put("views", toInt(m.get("views")) + 1);
            Map<String, Object> reply = ok();
            reply.put("views", m.get("views"));
            return reply;
        });

        // Toggles the user's like by what is stored: the app's "state" is the button state before the tap,
        // which news rows do not take from the item.
        s.route("main/mediaLikes", r -> {
            Map<String, Object> m = find(store, toInt(r.p("mid")));
            if (m == null) return error("Media not found");
            String uid = r.p("uid");
            if (store.user(uid) == null) return error("Please login to like");
            List<String> likedBy = likedBy(m);
            boolean state = !likedBy.remove(uid);
            if (state) likedBy.add(uid);
            Map<String, Object> reply = ok();
            reply.put("state", state);
            reply.put("likes", likedBy.size());
            return reply;
        });

        s.route("main/getLikeComments", r -> {
            Map<String, Object> m = find(store, toInt(r.p("mid", r.arg(0))));
            if (m == null) return error("Media not found");
            return counts(store, m, base, defaultAvatar);
        });

        s.route("main/getMediaComments", r -> {
            Map<String, Object> m = find(store, toInt(r.arg(0)));
            List<Object> comments = new ArrayList<>();
            List<Object> likes = new ArrayList<>();
            if (m != null) {
                for (Map<String, Object> c : commentList(m)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("cid", toInt(c.get("cid")));
                    row.put("uid", toInt(c.get("uid")));
                    row.put("mAuthor", toInt(m.get("authorID")));
                    row.put("username", userName(store, c));
                    row.put("avatar", userAvatar(store, c, base, defaultAvatar));
                    row.put("comment", text(c.get("comment")));
                    row.put("date", text(c.get("date")));
                    row.put("time", text(c.get("time")));
                    comments.add(row);
                }
                for (String uid : likedBy(m)) {
                    Map<String, Object> liker = new HashMap<>();
                    liker.put("uid", uid);
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("username", userName(store, liker));
                    row.put("avatar", userAvatar(store, liker, base, defaultAvatar));
                    likes.add(row);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("comments", comments);
            reply.put("likes", likes);
            return reply;
        });

        s.route("main/postMediaComment", r -> {
            Map<String, Object> m = find(store, toInt(r.p("mid")));
            if (m == null) return error("Media not found");
            String uid = r.p("uid");
            if (store.user(uid) == null) return error("Please login to comment");
            String comment = r.p("comment", "").trim();
            if (comment.isEmpty()) return error("Comment is empty");
            Date now = new Date();
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("cid", store.nextId("mediaComment"));
            c.put("uid", uid);
            c.put("comment", comment);
            c.put("date", new SimpleDateFormat("dd MMM yyyy").format(now));
            c.put("time", new SimpleDateFormat("hh:mm a").format(now));
            commentList(m).add(c);
            Map<String, Object> reply = counts(store, m, base, defaultAvatar);
            reply.put("cid", c.get("cid"));
            return reply;
        });

        // Only the comment's writer or the media's author may delete a comment.
        s.route("main/delMediaComment", r -> {
            int cid = toInt(r.p("cid"));
            String uid = r.p("uid");
            for (Map<String, Object> m : store.media) {
                for (Map<String, Object> c : commentList(m)) {
                    if (toInt(c.get("cid")) != cid) continue;
                    if (uid == null || !(uid.equals(c.get("uid")) || uid.equals(m.get("authorID")))) {
                        return error("You can not delete this comment");
                    }
                    commentList(m).remove(c);
                    return counts(store, m, base, defaultAvatar);
                }
            }
            return error("Comment not found");
        });

        s.route("main/delMedia", r -> {
            Map<String, Object> m = find(store, toInt(r.p("mid")));
            if (m == null) return error("Media not found");
            String uid = r.p("uid");
            if (uid == null || !uid.equals(m.get("authorID"))) return error("You can not delete this media");
            store.media.remove(m);
            Map<String, Object> reply = ok();
            reply.put("msg", "Media deleted");
            return reply;
        });

        s.route("main/advertAnalytics", r -> {
            String advertID = r.p("advertID", "0");
            String event = r.p("event", "");
            if (event.isEmpty()) return error("No event");
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("advertID", advertID);
            e.put("userID", r.p("userID", ""));
            e.put("event", event);
            e.put("source", r.p("source", ""));
            e.put("at", Store.now());
            List<Map<String, Object>> events = advertEvents(store);
            events.add(e);
            int count = 0;
            for (Map<String, Object> o : events) if (advertID.equals(o.get("advertID")) && event.equals(o.get("event"))) count++;
            Map<String, Object> reply = ok();
            reply.put("advertID", advertID);
            reply.put("event", event);
            reply.put("count", count);
            return reply;
        });
    }

    /** The advert events received by main/advertAnalytics, oldest first. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> advertEvents(Store store) {
        return (List<Map<String, Object>>) store.data.computeIfAbsent("advertEvents", k -> new ArrayList<Map<String, Object>>());
    }

    // ------------------------------------------------------------------ seed data

    /** Copies data.json "media" into Store.media: files named {file:NAME} are saved and become full URLs. */
    @SuppressWarnings("unchecked")
    private static void loadSeeds(Store store, String base, Map<String, String> saved) throws Exception {
        for (Map<String, Object> seed : store.list("media")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", store.nextId("media"));
            m.put("layoutType", toInt(seed.get("layoutType")));
            for (String k : TEXT_KEYS) m.put(k, files(store, text(seed.get(k)), base, saved));
            if (m.get("authorID").equals("")) m.put("authorID", "0");
            Object hoursAgo = seed.get("hoursAgo");
            if (hoursAgo != null) {
                long at = System.currentTimeMillis() - toInt(hoursAgo) * 3600_000L;
                m.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at)));
            } else if (m.get("datetime").equals("")) {
                m.put("datetime", Store.now());
            }
            m.put("views", toInt(seed.get("views")));
            m.put("adID", toInt(seed.get("adID")));
            List<Map<String, Object>> slides = new ArrayList<>();
            if (seed.get("slides") instanceof List) {
                for (Map<String, Object> sl : (List<Map<String, Object>>) seed.get("slides")) {
                    Map<String, Object> slide = new LinkedHashMap<>();
                    for (String k : SLIDE_KEYS) slide.put(k, files(store, text(sl.get(k)), base, saved));
                    slide.put("addID", toInt(sl.get("addID")));
                    slides.add(slide);
                }
            }
            m.put("slides", slides);
            List<Map<String, Object>> comments = commentList(m);
            if (seed.get("comments") instanceof List) {
                for (Map<String, Object> sc : (List<Map<String, Object>>) seed.get("comments")) {
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("cid", store.nextId("mediaComment"));
                    c.put("uid", text(sc.get("uid")).isEmpty() ? "0" : text(sc.get("uid")));
                    c.put("username", text(sc.get("username")));
                    c.put("avatar", files(store, text(sc.get("avatar")), base, saved));
                    c.put("comment", text(sc.get("comment")));
                    c.put("date", text(sc.get("date")));
                    c.put("time", text(sc.get("time")));
                    comments.add(c);
                }
            }
            store.media.add(m);
        }
    }

    private static String files(Store store, String value, String base, Map<String, String> saved) throws Exception {
        Matcher matcher = FILE_REF.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            if (!saved.containsKey(name)) {
                String path = saveFile(store, name);
                saved.put(name, path.isEmpty() ? "" : base + path);
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(saved.get(name)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Serves a file of stubs/server/files (relative to the working directory, as the data file's default);
     * a video keeps "videos" in its name (see the keys above), and a page named youtube* keeps "youtube" (a
     * stand-in for a YouTube watch page: the app previews links containing "youtube" through its own reader).
     * A missing file leaves "" and a warning.
     */
    private static String saveFile(Store store, String name) throws Exception {
        Path file = Paths.get("stubs", "server", "files", name);
        if (!Files.isRegularFile(file)) {
            System.err.println("MediaApi: seed file missing: " + file.toAbsolutePath());
            return "";
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (name.startsWith("youtube")) ext = "youtube." + ext;
        return store.saveUpload(Files.readAllBytes(file), ext.equals("mp4") ? "videos.mp4" : ext);
    }

    // ------------------------------------------------------------------ answers

    /** The item as the app's MediaModel reads it, for the asking user. */
    private static Map<String, Object> view(Store store, Map<String, Object> m, String uid, boolean unread, String base,
                                            String defaultAvatar) {
        Map<String, Object> v = new LinkedHashMap<>();
        int id = toInt(m.get("id"));
        v.put("id", id);
        v.put("layoutType", toInt(m.get("layoutType")));
        for (String k : TEXT_KEYS) v.put(k, full(text(m.get(k)), base));
        Map<String, Object> author = store.user(text(m.get("authorID")));
        if (author != null) {
            v.put("author", text(author.get("name")));
            v.put("avatar", full(text(author.get("avatar")), base));
        }
        v.put("views", String.valueOf(toInt(m.get("views"))));
        List<String> likedBy = likedBy(m);
        v.put("like", uid != null && likedBy.contains(uid));
        v.put("likes", String.valueOf(likedBy.size()));
        List<Map<String, Object>> comments = commentList(m);
        v.put("comments", String.valueOf(comments.size()));
        Map<String, Object> last = comments.isEmpty() ? null : comments.get(comments.size() - 1);
        v.put("lcIvUser", last == null ? "" : userAvatar(store, last, base, defaultAvatar));
        v.put("lcTvUser", last == null ? "" : userName(store, last));
        v.put("lcTvComment", last == null ? "" : text(last.get("comment")));
        v.put("lcID", last == null ? 0 : toInt(last.get("cid")));
        v.put("isNew", unread ? "1" : "0");
        v.put("new_post", unread ? "1" : "0");
        v.put("adID", toInt(m.get("adID")));
        List<Object> slides = new ArrayList<>();
        if (m.get("slides") instanceof List) {
            for (Object o : (List<?>) m.get("slides")) {
                Map<?, ?> sl = (Map<?, ?>) o;
                Map<String, Object> slide = new LinkedHashMap<>();
                slide.put("media_id", id);
                for (String k : SLIDE_KEYS) slide.put(k, full(text(sl.get(k)), base));
                if (text(slide.get("slide_type")).isEmpty()) slide.put("slide_type", "slide");
                slide.put("addID", toInt(sl.get("addID")));
                slides.add(slide);
            }
        }
        v.put("slides", slides);
        return v;
    }

    /** Likes, comments and the newest comment of an item (main/getLikeComments and the comment answers). */
    private static Map<String, Object> counts(Store store, Map<String, Object> m, String base, String defaultAvatar) {
        List<Map<String, Object>> comments = commentList(m);
        Map<String, Object> last = comments.isEmpty() ? new HashMap<String, Object>() : comments.get(comments.size() - 1);
        Map<String, Object> lastComment = new LinkedHashMap<>();
        lastComment.put("cid", toInt(last.get("cid")));
        lastComment.put("avatar", userAvatar(store, last, base, defaultAvatar));
        lastComment.put("username", comments.isEmpty() ? "" : userName(store, last));
        lastComment.put("comment", text(last.get("comment")));
        Map<String, Object> reply = ok();
        reply.put("likes", likedBy(m).size());
        reply.put("comments", comments.size());
        reply.put("lastComment", lastComment);
        return reply;
    }

    private static String userName(Store store, Map<String, Object> row) {
        Map<String, Object> u = store.user(text(row.get("uid")));
        return u != null ? text(u.get("name")) : text(row.get("username"));
    }

    /** Never empty: a user without a picture gets the stand-in's default avatar. */
    private static String userAvatar(Store store, Map<String, Object> row, String base, String defaultAvatar) {
        Map<String, Object> u = store.user(text(row.get("uid")));
        String avatar = u != null ? text(u.get("avatar")) : text(row.get("avatar"));
        return avatar.isEmpty() ? defaultAvatar : full(avatar, base);
    }

    private static Map<String, Object> latestAdvert(Store store) {
        Map<String, Object> latest = null;
        for (Map<String, Object> m : store.media) {
            if (toInt(m.get("layoutType")) == 6 && toInt(m.get("adID")) != 0
                    && (latest == null || toInt(m.get("id")) > toInt(latest.get("id")))) {
                latest = m;
            }
        }
        return latest;
    }

    // ------------------------------------------------------------------ helpers

    private static List<Map<String, Object>> sorted(Store store, boolean asc) {
        List<Map<String, Object>> all = new ArrayList<>(store.media);
        Comparator<Map<String, Object>> byId = Comparator.comparingInt(m -> toInt(m.get("id")));
        all.sort(asc ? byId : byId.reversed());
        return all;
    }

    static Map<String, Object> find(Store store, int id) {
        for (Map<String, Object> m : store.media) if (toInt(m.get("id")) == id) return m;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> likedBy(Map<String, Object> m) {
        return (List<String>) m.computeIfAbsent("likedBy", k -> new ArrayList<String>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> commentList(Map<String, Object> m) {
        return (List<Map<String, Object>>) m.computeIfAbsent("commentList", k -> new ArrayList<Map<String, Object>>());
    }

    private static String full(String path, String base) {
        return path.startsWith(Store.UPLOADS + "/") ? base + path : path;
    }

    private static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static int toInt(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return o == null ? 0 : Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(key, value);
        return reply;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", false);
        return reply;
    }

    static Map<String, Object> error(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", true);
        reply.put("msg", msg);
        return reply;
    }
}
