/*
 * Stand-in backend (stubs/server): the Iyadat and Taziyat feeds, one post, likes, comments, deleting a
 * post or a comment, the latest update of an Iyadat notice and the deletion sync of the app's cache.
 * Posts live in Store.posts (the notice endpoints add them; data.json "posts" seeds a few); each is a map
 * with the app's PostModel keys. Likes and comments are kept per post here and counted into the post's
 * "likes" and "comments".
 */
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PostApi {

    /** Posts to a page of the feed. */
    static final int PAGE = 5;

    /** The String keys of a post as the app reads it (Models.PostModel), besides uid, postid and admit. */
    static final String[] TEXT_KEYS = {"avatar", "picture", "username", "timeago", "message", "datepost", "name",
            "add", "inteqalDateTime", "tadfeen", "taziyat", "sender_name", "sender_relation", "sender_cont",
            "witness_name", "witness_relation", "witness_cont", "docInfo", "relation", "reName", "comOth",
            "community", "age", "tehOth", "deathReason", "hospital", "require", "bankName", "bankAcName",
            "bankAcNum", "bankAcType", "bankIFSC", "bankMICR", "disease", "state", "city", "posttype", "from",
            "firms", "islike", "likes", "comments", "new_post", "latestUpdate", "janazaDateTime", "taziyatDateTime"};

    private final StubServer server;
    private final Store store;
    /** Per post (by the identity of its map in Store.posts): the uids that like it, and its comments. */
    private final Map<Map<String, Object>, Set<String>> likes = new IdentityHashMap<>();
    private final Map<Map<String, Object>, List<Map<String, Object>>> comments = new IdentityHashMap<>();

    private PostApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** The instance serving each store, for post() of other endpoint classes. */
    private static final Map<Store, PostApi> INSTANCES = new WeakHashMap<>();

    static void register(StubServer s) {
        final PostApi api = new PostApi(s);
        INSTANCES.put(s.store, api);
        api.seed();
        s.route("main/mIndex", api::page);
        s.route("main/pullrefresh", api::pull);
        s.route("iyadat/postLatestUpdate", api::latestUpdate);
        s.route("main/getPost", api::getPost);
        s.route("main/likes", api::like);
        s.route("main/delPost", api::deletePost);
        s.route("main/loadComments", api::loadComments);
        s.route("main/postcomment", api::postComment);
        s.route("main/fetchComments", api::fetchComments);
        s.route("main/delPostComment", api::deleteComment);
        s.route("main/servDelete", api::syncDelete);
    }

    /**
     * Puts the posts of data.json into Store.posts and moves the "post" id sequence past them. A seed's
     * "pictureFile" (a file of stubs/server/files) is served as its picture; "ownerMobile" gives the post
     * to the user who registers with that number.
     */
    private void seed() {
        int highest = 0;
        for (Map<String, Object> seed : store.list("posts")) highest = Math.max(highest, intOf(seed.get("postid")));
        for (Map<String, Object> seed : store.list("posts")) {
            Map<String, Object> post = new LinkedHashMap<>(seed);
            Object file = post.remove("pictureFile");
            if (file != null) {
                try {
                    Path f = Paths.get("stubs", "server", "files", file.toString());
                    post.put("picture", store.saveUpload(Files.readAllBytes(f), file.toString().substring(file.toString().lastIndexOf('.') + 1)));
                } catch (IOException e) {
                    System.err.println("PostApi: seed picture missing: " + file);
                }
            }
            // Seeds lie a few hours apart, the newest (highest postid) just now.
            long at = System.currentTimeMillis() - (highest - intOf(post.get("postid"))) * 3L * 3600000L;
            if (!post.containsKey("created_at")) post.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(at)));
            if (!post.containsKey("datepost")) post.put("datepost", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(at)));
            store.posts.add(post);
        }
        int next = 0;
        while (next < highest) next = store.nextId("post");
    }

    // ---------------------------------------------------------------------------------------- feeds

    /**
     * main/mIndex/&lt;Type&gt;/&lt;offset&gt;/&lt;uid&gt;/DESC[/&lt;lastRead&gt;]: 5 posts of the type from the row offset,
     * newest first; a bare [] past the end. The first page (with lastRead) also gives totalNew, the posts
     * newer than the last one the device has read.
     */
    private Object page(Req r) {
        String type = r.arg(0);
        int offset = Math.max(0, intOf(r.arg(1)));
        String uid = r.arg(2);
        String lastReadArg = r.arg(4);
        int lastRead = intOf(lastReadArg);
        List<Map<String, Object>> all = ofType(type);
        all.sort(NEWEST_FIRST);
        if (offset >= all.size()) return "[]";
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> post : all.subList(offset, Math.min(all.size(), offset + PAGE))) {
            Map<String, Object> out = postReply(post, uid);
            out.put("new_post", lastReadArg != null && intOf(post.get("postid")) > lastRead ? "1" : "0");
            page.add(out);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("post", page);
        if (lastReadArg != null) {
            int totalNew = 0;
            for (Map<String, Object> post : all) if (intOf(post.get("postid")) > lastRead) totalNew++;
            reply.put("totalNew", String.valueOf(totalNew));
        }
        return reply;
    }

    /**
     * main/pullrefresh/&lt;Type&gt;/&lt;newestPostid&gt;/-/-/DESC: the posts of the type newer than the one given,
     * newest first; a bare [] when there are none. No uid is sent, so islike is "false".
     */
    private Object pull(Req r) {
        int newest = intOf(r.arg(1));
        List<Map<String, Object>> newer = new ArrayList<>();
        for (Map<String, Object> post : ofType(r.arg(0))) if (intOf(post.get("postid")) > newest) newer.add(post);
        if (newer.isEmpty()) return "[]";
        newer.sort(NEWEST_FIRST);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> post : newer) {
            Map<String, Object> o = postReply(post, null);
            o.put("new_post", "1");
            out.add(o);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("post", out);
        return reply;
    }

    /** main/getPost (f = type, matched in any case; pid; uid): {"post":[the post]}, or [] when there is none. */
    private Object getPost(Req r) {
        Map<String, Object> post = post(r.p("pid"));
        String type = r.p("f");
        if (post == null || (type != null && !type.trim().isEmpty() && !type.trim().equalsIgnoreCase(str(post.get("posttype")))))
            return "[]";
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(postReply(post, r.p("uid")));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("post", list);
        return reply;
    }

    // ---------------------------------------------------------------------------------------- actions

    /** iyadat/postLatestUpdate (uid, postID, latestUpdate): the owner sets the latest update of an Iyadat post. */
    private Object latestUpdate(Req r) {
        Map<String, Object> post = post(r.p("postID"));
        String update = r.p("latestUpdate", "").trim();
        if (post == null || !"iyadat".equalsIgnoreCase(str(post.get("posttype"))))
            return result(true, "message", "Post not found");
        if (!owns(r.p("uid"), post))
            return result(true, "message", "Only the sender of the post can update it");
        if (update.isEmpty() || update.equals("Select Update"))
            return result(true, "message", "Please choose or write the latest update");
        post.put("latestUpdate", update);
        return result(false, "message", "Latest update saved");
    }

    /** main/likes (uid, pid, state = liked before the tap): likes or unlikes and answers the new state. */
    private Object like(Req r) {
        Map<String, Object> post = post(r.p("pid"));
        String uid = r.p("uid");
        if (post == null) return result(true, "error_msg", "Post not found");
        if (store.user(uid) == null) return result(true, "error_msg", "Please sign in again");
        Set<String> likers = likers(post);
        if (Boolean.parseBoolean(r.p("state"))) likers.remove(uid);
        else likers.add(uid);
        post.put("likes", String.valueOf(likers.size()));
        Map<String, Object> reply = result(false, null, null);
        reply.put("islike", likers.contains(uid));
        reply.put("likes", String.valueOf(likers.size()));
        return reply;
    }

    /** main/delPost (uid, pid): the owner deletes the post; the sync then reports it to every device. */
    private Object deletePost(Req r) {
        Map<String, Object> post = post(r.p("pid"));
        if (post == null) return result(true, "error_msg", "Post not found");
        if (!owns(r.p("uid"), post)) return result(true, "error_msg", "Only the sender of the post can delete it");
        store.posts.remove(post);
        likes.remove(post);
        comments.remove(post);
        return result(false, "message", "Post deleted");
    }

    /** main/loadComments/&lt;postid&gt;: all comments of the post, oldest first, as fetchComments answers them. */
    private Object loadComments(Req r) {
        return commentReply(post(r.arg(0)), 0);
    }

    /** main/postcomment (uid, pid, comment): {"error":false,"cid":&lt;new id&gt;}. */
    private Object postComment(Req r) {
        Map<String, Object> post = post(r.p("pid"));
        String uid = r.p("uid");
        String text = r.p("comment");
        Map<String, Object> reply;
        if (post == null) reply = result(true, "error_msg", "Post not found");
        else if (store.user(uid) == null) reply = result(true, "error_msg", "Please sign in again");
        else if (text == null || text.trim().isEmpty()) reply = result(true, "error_msg", "Please write a comment");
        else {
            Map<String, Object> comment = new LinkedHashMap<>();
            int cid = store.nextId("postComment");
            comment.put("id", cid);
            comment.put("uid", uid);
            comment.put("comment", text);
            comment.put("created_at", Store.now());
            comments(post).add(comment);
            post.put("comments", String.valueOf(comments(post).size()));
            reply = result(false, null, null);
            reply.put("cid", cid);
            return reply;
        }
        reply.put("cid", 0);
        return reply;
    }

    /** main/fetchComments (uid, pid, cid): the comments of the post after comment cid, oldest first. */
    private Object fetchComments(Req r) {
        return commentReply(post(r.p("pid")), intOf(r.p("cid")));
    }

    /** main/delPostComment (uid, pid, cid): the writer deletes the comment; answers the post's counts. */
    private Object deleteComment(Req r) {
        Map<String, Object> post = post(r.p("pid"));
        if (post == null) return result(true, "error_msg", "Post not found");
        Map<String, Object> comment = null;
        for (Map<String, Object> c : comments(post)) if (intOf(c.get("id")) == intOf(r.p("cid"))) comment = c;
        if (comment == null) return result(true, "error_msg", "Comment not found");
        if (!same(r.p("uid"), comment.get("uid"))) return result(true, "error_msg", "Only the writer can delete a comment");
        comments(post).remove(comment);
        post.put("comments", String.valueOf(comments(post).size()));
        Map<String, Object> reply = result(false, null, null);
        reply.put("likes", String.valueOf(likers(post).size()));
        reply.put("comments", String.valueOf(comments(post).size()));
        return reply;
    }

    /**
     * main/servDelete (postID, mediaID, rifaqatID, each like "[3, 7]"): for every id the device keeps,
     * sync:true when the server no longer has that item. A bare [] when nothing was sent.
     */
    private Object syncDelete(Req r) {
        List<Integer> postIds = ids(r.p("postID"));
        List<Integer> mediaIds = ids(r.p("mediaID"));
        List<Integer> rifaqatIds = ids(r.p("rifaqatID"));
        if (postIds.isEmpty() && mediaIds.isEmpty() && rifaqatIds.isEmpty()) return "[]";
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("sync", syncList(postIds, store.posts, "postid"));
        reply.put("media", syncList(mediaIds, store.media, "id"));
        reply.put("rifaqat", syncList(rifaqatIds, store.rifaqat, "postid"));
        return reply;
    }

    private static List<Map<String, Object>> syncList(List<Integer> ids, List<Map<String, Object>> items, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id : ids) {
            boolean kept = false;
            for (Map<String, Object> item : items) {
                Object v = item.containsKey(key) ? item.get(key) : item.get("id");
                if (intOf(v) == id) kept = true;
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", id);
            entry.put("sync", !kept);
            out.add(entry);
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------- helpers

    private static final Comparator<Map<String, Object>> NEWEST_FIRST =
            (a, b) -> Integer.compare(intOf(b.get("postid")), intOf(a.get("postid")));

    private List<Map<String, Object>> ofType(String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> post : store.posts)
            if (type != null && type.equalsIgnoreCase(str(post.get("posttype")))) list.add(post);
        return list;
    }

    private Map<String, Object> post(String pid) {
        if (pid == null) return null;
        int id = intOf(pid);
        for (Map<String, Object> post : store.posts) if (intOf(post.get("postid")) == id) return post;
        return null;
    }

    private Set<String> likers(Map<String, Object> post) {
        return likes.computeIfAbsent(post, k -> new LinkedHashSet<>());
    }

    private List<Map<String, Object>> comments(Map<String, Object> post) {
        return comments.computeIfAbsent(post, k -> new ArrayList<>());
    }

    private boolean owns(String uid, Map<String, Object> post) {
        return same(uid, ownerUid(post));
    }

    /** The uid of the post's sender: the user registered with its "ownerMobile" when it has one, else "uid". */
    private int ownerUid(Map<String, Object> post) {
        Object mobile = post.get("ownerMobile");
        Map<String, Object> owner = mobile == null ? null : store.userByPhone(mobile.toString());
        return owner != null ? intOf(owner.get("uid")) : intOf(post.get("uid"));
    }

    private static boolean same(String uid, Object other) {
        return uid != null && other != null && intOf(uid) != 0 && intOf(uid) == intOf(other);
    }

    /**
     * A post of Store.posts as the app reads it (Models.PostModel), with its likes, comments and islike
     * for uid, for other endpoints that list posts (e.g. search).
     */
    static Map<String, Object> post(StubServer s, Map<String, Object> post, String uid) {
        return INSTANCES.get(s.store).postReply(post, uid);
    }

    /** The post as the app reads it: every PostModel key, the writer's current name and avatar, counts and islike for uid. */
    private Map<String, Object> postReply(Map<String, Object> post, String uid) {
        if (!post.containsKey("created_at")) post.put("created_at", Store.now());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("uid", ownerUid(post));
        out.put("postid", intOf(post.get("postid")));
        for (String key : TEXT_KEYS) out.put(key, str(post.get(key)));
        Object admit = post.get("admit");
        out.put("admit", admit instanceof Boolean ? admit : "true".equalsIgnoreCase(str(admit)) || "1".equals(str(admit)));

        String type = str(post.get("posttype"));
        if (type.equalsIgnoreCase("iyadat")) out.put("posttype", "Iyadat");
        else if (type.equalsIgnoreCase("taziyat")) out.put("posttype", "Taziyat");
        else if (type.equalsIgnoreCase("yadein")) out.put("posttype", "Yadein");

        Map<String, Object> user = store.user(String.valueOf(ownerUid(post)));
        if (user != null) {
            out.put("username", str(user.get("name")));
            out.put("avatar", str(user.get("avatar")));
        }
        String avatar = (String) out.get("avatar");
        out.put("avatar", avatar.isEmpty() ? null : url(avatar));
        String picture = (String) out.get("picture");
        out.put("picture", picture.isEmpty() ? "" : url(picture));

        out.put("timeago", timeAgo(str(post.get("created_at")), (String) out.get("timeago")));
        out.put("likes", String.valueOf(likers(post).size()));
        out.put("comments", String.valueOf(comments(post).size()));
        out.put("islike", String.valueOf(uid != null && likers(post).contains(uid)));
        out.put("new_post", "0");
        return out;
    }

    /** {"comments":[...]}: the post's comments after comment "after"; an empty array for none or no post. */
    private Map<String, Object> commentReply(Map<String, Object> post, int after) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : post == null ? new ArrayList<Map<String, Object>>() : comments(post)) {
            if (intOf(c.get("id")) <= after) continue;
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("postid", intOf(c.get("id")));
            out.put("pid", intOf(post.get("postid")));
            out.put("uid", intOf(c.get("uid")));
            Map<String, Object> user = store.user(String.valueOf(intOf(c.get("uid"))));
            out.put("username", user == null ? "" : str(user.get("name")));
            String avatar = user == null ? "" : str(user.get("avatar"));
            out.put("avatar", avatar.isEmpty() ? "" : url(avatar));
            out.put("comment", str(c.get("comment")));
            out.put("timeago", timeAgo(str(c.get("created_at")), ""));
            list.add(out);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("comments", list);
        return reply;
    }

    /** A stored path ("uploads/3.jpg") as the full URL the app loads; full URLs stay as they are. */
    private String url(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return server.baseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static Map<String, Object> result(boolean error, String key, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", error);
        if (key != null) reply.put(key, message);
        if (error && "error_msg".equals(key)) reply.put("message", message);
        return reply;
    }

    private static String timeAgo(String created, String fallback) {
        try {
            long then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(created).getTime();
            long minutes = Math.max(0, (System.currentTimeMillis() - then) / 60000);
            if (minutes < 1) return "just now";
            if (minutes < 60) return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
            long hours = minutes / 60;
            if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
            long days = hours / 24;
            if (days < 30) return days + (days == 1 ? " day ago" : " days ago");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(then);
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(c.getTime());
        } catch (ParseException | RuntimeException e) {
            return fallback == null ? "" : fallback;
        }
    }

    private static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<>();
        if (list == null) return ids;
        Matcher m = Pattern.compile("-?\\d+").matcher(list);
        while (m.find()) ids.add(Integer.parseInt(m.group()));
        return ids;
    }

    static int intOf(Object v) {
        if (v instanceof Number) return ((Number) v).intValue();
        if (v == null) return 0;
        try {
            return (int) Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(Object v) {
        return v == null ? "" : v.toString();
    }
}
