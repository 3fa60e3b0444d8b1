/*
 * Stand-in backend (stubs/server): the in-memory state shared by the endpoint classes, the operator's data
 * file (data.json) and the uploaded files.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static final String UPLOADS = "uploads";

    /** The operator's data: lookup lists, editors, plans, channel library and seed content. */
    public final Map<String, Object> data;
    /** Registered users, each a map of the user object the app stores (see newUser). */
    public final List<Map<String, Object>> users = new ArrayList<>();
    /** Iyadat and Taziyat notices, each the post object the app reads (Models.PostModel keys). */
    public final List<Map<String, Object>> posts = new ArrayList<>();
    /** Media items, each the object the app reads (Models.MediaModel keys). */
    public final List<Map<String, Object>> media = new ArrayList<>();
    /** Rifaqat posts, each the object the app reads (Models.RifaqatModel keys). */
    public final List<Map<String, Object>> rifaqat = new ArrayList<>();
    private final Map<String, Integer> sequences = new HashMap<>();
    private final Path uploads;

    @SuppressWarnings("unchecked")
    public Store(Path dataFile) throws IOException {
        data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        uploads = Files.createTempDirectory("adarshmitr-uploads");
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "server", "data.json");
    }

    /** The next id of a sequence ("user", "post", ...), starting at 1. */
    public int nextId(String sequence) {
        int id = sequences.getOrDefault(sequence, 0) + 1;
        sequences.put(sequence, id);
        return id;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String dataKey) {
        Object v = data.get(dataKey);
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<Map<String, Object>>();
    }

    /** A new user with every field the app's user table reads; flags are "0"/"1" strings. */
    public Map<String, Object> newUser(String name, String email, String phone) {
        Map<String, Object> u = new LinkedHashMap<>();
        int uid = nextId("user");
        u.put("uid", String.valueOf(uid));
        u.put("name", name);
        u.put("email", email);
        u.put("phone", phone);
        u.put("created_at", now());
        u.put("updated_at", now());
        u.put("avatar", "");
        u.put("birthdate", "");
        u.put("gender", "");
        u.put("location", "");
        u.put("state", "");
        u.put("city", "");
        u.put("community", "");
        u.put("profileID", String.valueOf(1000 + uid));
        u.put("isKYC", "0");
        u.put("isBlock", "0");
        u.put("layout1", "0");
        u.put("layout2", "0");
        u.put("layout3", "0");
        u.put("layout4", "0");
        users.add(u);
        return u;
    }

    public Map<String, Object> user(String uid) {
        if (uid == null) return null;
        for (Map<String, Object> u : users) if (uid.equals(u.get("uid"))) return u;
        return null;
    }

    public Map<String, Object> userByPhone(String phone) {
        if (phone == null) return null;
        for (Map<String, Object> u : users) if (phone.equals(u.get("phone"))) return u;
        return null;
    }

    /** Keeps an uploaded file and returns its path relative to the base URL, e.g. "uploads/7.jpg". */
    public String saveUpload(byte[] content, String extension) throws IOException {
        String name = nextId("upload") + "." + extension;
        Files.write(uploads.resolve(name), content);
        return UPLOADS + "/" + name;
    }

    /** Keeps a Base64-encoded upload (as the app sends pictures) and returns its relative path. */
    public String saveBase64(String encoded, String extension) throws IOException {
        return saveUpload(Base64.getMimeDecoder().decode(encoded), extension);
    }

    byte[] readUpload(String name) throws IOException {
        Path p = uploads.resolve(name).normalize();
        if (!p.startsWith(uploads) || !Files.isRegularFile(p)) return null;
        return Files.readAllBytes(p);
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }
}
