/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 * Posting notices: iyadat/addpost (PostIyadatActivity) and taziyat/addpost (PostTaziyatActivity). Each stores
 * one post in Store.posts with every key Models.PostModel reads.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class NoticeApi {

    /** The label the Iyadat form sends as "admit" for an admitted patient (R.string.admitYes). */
    static final String ADMIT_YES = "Admitted";

    private NoticeApi() {
    }

    static void register(StubServer s) {
        s.route("iyadat/addpost", r -> addPost(s, r, "Iyadat"));
        s.route("taziyat/addpost", r -> addPost(s, r, "Taziyat"));
    }

    private static Object addPost(StubServer s, Req r, String type) throws Exception {
        Store store = s.store;
        Map<String, Object> user = store.user(r.p("uid"));
        if (user == null) return RifaqatApi.error("Unknown user, please sign in again");
        // One notice per check of the sender's and the witness's codes (OTP/auth)
        if (!AuthApi.NOTICE_VERIFIED.remove(r.p("uid"))) return RifaqatApi.error("Please verify the sender's and the witness's OTPs first");
        if (r.p("name", "").trim().isEmpty()) return RifaqatApi.error("The name is missing");

        int postid = store.nextId("post");
        while (postExists(store, postid)) postid = store.nextId("post");

        String image = r.p("image", "").replaceAll("\\s", "");
        String picture = "";
        if (!image.isEmpty()) {
            try {
                picture = s.baseUrl() + store.saveBase64(image, "jpg");
            } catch (IllegalArgumentException e) {
                return RifaqatApi.error("The picture could not be read");
            }
        }

        String name = field(r, "name");
        String age = (field(r, "age") + " " + field(r, "ageType")).trim();
        String relation = field(r, "relation");
        String reName = field(r, "relName");
        String add = field(r, "add");
        String community = "Other".equals(field(r, "community")) ? field(r, "comOth") : field(r, "community");
        String date = field(r, "datepost");
        boolean taziyat = type.equals("Taziyat");

        Map<String, Object> p = new LinkedHashMap<>();
        p.put("uid", Integer.parseInt(String.valueOf(user.get("uid"))));
        p.put("postid", postid);
        p.put("avatar", avatarUrl(s, user));
        p.put("picture", picture);
        p.put("username", String.valueOf(user.get("name")));
        p.put("timeago", "just now");
        p.put("name", name);
        p.put("add", add);
        p.put("relation", relation);
        p.put("reName", reName);
        p.put("comOth", field(r, "comOth"));
        p.put("community", community);
        p.put("age", age);
        p.put("tehOth", field(r, "tehOth"));
        p.put("state", field(r, "state"));
        p.put("city", field(r, "city"));
        p.put("posttype", type);
        p.put("from", field(r, "from"));
        p.put("firms", field(r, "firms"));
        p.put("sender_name", field(r, "sendName"));
        p.put("sender_relation", relationName(store, field(r, "sendRelation")));
        p.put("sender_cont", field(r, "sendCont"));
        p.put("witness_name", field(r, "witName"));
        p.put("witness_relation", relationName(store, field(r, "witRelation")));
        p.put("witness_cont", field(r, "witCont"));
        String message;
        if (taziyat) {
            String time = field(r, "timeInteqal");
            p.put("datepost", dateTime(date, time));
            p.put("inteqalDateTime", (date + " " + time).trim());
            p.put("deathReason", field(r, "reason"));
            p.put("tadfeen", field(r, "tadfeen"));
            p.put("taziyat", add);
            p.put("janazaDateTime", (field(r, "janazaDate") + " " + field(r, "janazaTime")).trim());
            p.put("taziyatDateTime", (field(r, "taziyatDate") + " " + field(r, "taziyatTime")).trim());
            p.put("admit", false);
            p.put("hospital", "");
            p.put("require", "");
            p.put("disease", "");
            p.put("docInfo", "");
            putBank(p, r, false);
            message = name + " (" + age + "), " + relation + " " + reName + ", " + add + ", passed away on " + date
                    + " at " + time + ". Janaza: " + p.get("janazaDateTime") + ". Tadfeen: " + field(r, "tadfeen") + ".";
        } else {
            boolean admitted = ADMIT_YES.equals(field(r, "admit"));
            String require = field(r, "require");
            String docInfo = (field(r, "docName") + " " + field(r, "docCont")).trim();
            p.put("datepost", dateTime(date, ""));
            p.put("inteqalDateTime", "");
            p.put("deathReason", "");
            p.put("tadfeen", "");
            p.put("taziyat", "");
            p.put("janazaDateTime", "");
            p.put("taziyatDateTime", "");
            p.put("admit", admitted);
            p.put("hospital", admitted ? field(r, "hospital") : "");
            p.put("require", require);
            p.put("disease", field(r, "disease"));
            p.put("docInfo", docInfo);
            putBank(p, r, true);
            message = name + " (" + age + "), " + relation + " " + reName + ", " + add + ", is ill (" + field(r, "disease") + ")"
                    + (admitted ? " and admitted at " + field(r, "hospital") : "") + "."
                    + (require.isEmpty() ? "" : " Requirement: " + require + ".");
        }
        p.put("message", message);
        p.put("islike", "false");
        p.put("likes", "0");
        p.put("comments", "0");
        p.put("new_post", "1");
        p.put("latestUpdate", "");
        p.put("created_at", Store.now());
        store.posts.add(p);

        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", false);
        reply.put("postid", postid);
        return reply;
    }

    /** The bank keys: as sent when the form saved bank details, else "" (account type 1/2 shown by its label). */
    private static void putBank(Map<String, Object> p, Req r, boolean allowed) {
        String type = allowed ? field(r, "bankAcType") : "";
        p.put("bankName", allowed ? field(r, "bankName") : "");
        p.put("bankAcName", allowed ? field(r, "bankAcName") : "");
        p.put("bankAcNum", allowed ? field(r, "bankAcNum") : "");
        p.put("bankAcType", type.equals("1") ? "Savings Account" : type.equals("2") ? "Current Account" : type);
        p.put("bankIFSC", allowed ? field(r, "bankIFSC") : "");
        p.put("bankMICR", allowed ? field(r, "bankMICR") : "");
    }

    /** yyyy-MM-dd plus HH:mm (or midnight) as yyyy-MM-dd HH:mm:ss; any other text is kept as sent. */
    private static String dateTime(String date, String time) {
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return (date + " " + time).trim();
        if (time.matches("\\d{2}:\\d{2}")) return date + " " + time + ":00";
        if (time.matches("\\d{2}:\\d{2}:\\d{2}")) return date + " " + time;
        return date + " 00:00:00";
    }

    /** The English name of a relation id from the operator's relation list, or the id when it is not listed. */
    private static String relationName(Store store, String relID) {
        for (Map<String, Object> rel : store.list("relations"))
            if (relID.equals(String.valueOf(rel.get("relID")))) return String.valueOf(rel.get("relEng"));
        return relID;
    }

    /** The user's avatar as a full URL (relative upload paths are put under the base URL), or null when none. */
    private static String avatarUrl(StubServer s, Map<String, Object> user) {
        Object a = user.get("avatar");
        String avatar = a == null ? "" : String.valueOf(a);
        if (avatar.isEmpty()) return null;
        return avatar.startsWith("http://") || avatar.startsWith("https://") ? avatar : s.baseUrl() + avatar;
    }

    private static boolean postExists(Store store, int postid) {
        for (Map<String, Object> p : store.posts)
            if (String.valueOf(postid).equals(String.valueOf(p.get("postid")))) return true;
        return false;
    }

    private static String field(Req r, String name) {
        String value = r.p(name);
        return value == null ? "" : value.trim();
    }
}
