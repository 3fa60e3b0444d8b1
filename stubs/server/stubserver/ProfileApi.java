/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 * Profiles: another user's profile, editing one's own, and the profile picture. The user keeps
 * "private" as "true"/"false" (the edit form sends Yes/No); a user who never chose counts as private.
 * The operator's accounts of data.json "users" are added to the users here.
 */
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ProfileApi {

    private ProfileApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // The operator's own accounts (data.json "users", e.g. the desk that posted the seed notices); an
        // avatar {file:NAME} is a picture of stubs/server/files, served as an upload.
        for (Map<String, Object> seed : st.list("users")) {
            Map<String, Object> u = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : seed.entrySet()) u.put(e.getKey(), RifaqatApi.str(e.getValue()));
            Matcher file = Pattern.compile("\\{file:([^}]+)}").matcher((String) u.get("avatar"));
            if (file.matches()) u.put("avatar", seedFile(s, file.group(1)));
            st.users.add(u);
        }

        // login/getProfile (uid, viewer): {"error":false,"user":{...}}. A private user's phone, email and
        // location are kept from everybody else.
        s.route("login/getProfile", r -> {
            String uid = r.p("uid", r.p("id"));
            Map<String, Object> u = st.user(uid);
            if (u == null) return RifaqatApi.error("This user does not exist");
            boolean hidden = isPrivate(u) && !uid.equals(r.p("viewer"));
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("uid", u.get("uid"));
            p.put("name", RifaqatApi.str(u.get("name")));
            p.put("birthdate", RifaqatApi.str(u.get("birthdate")));
            p.put("gender", RifaqatApi.str(u.get("gender")));
            p.put("private", String.valueOf(isPrivate(u)));
            p.put("phone", hidden ? "" : RifaqatApi.str(u.get("phone")));
            p.put("email", hidden ? "" : RifaqatApi.str(u.get("email")));
            p.put("location", hidden ? "" : RifaqatApi.str(u.get("location")));
            p.put("state", RifaqatApi.str(u.get("state")));
            p.put("city", RifaqatApi.str(u.get("city")));
            p.put("community", RifaqatApi.str(u.get("community")));
            p.put("avatar", RifaqatApi.str(u.get("avatar")));
            p.put("verified", String.valueOf(isVerified(u)));
            Map<String, Object> out = RifaqatApi.ok();
            out.put("user", p);
            return out;
        });

        // login/updateProfile (id, fullname, datebirth, gender, contact, email, location, state, city,
        // private Yes/No, community, updated_at): {"error":false} or {"error":true,"error_msg":...}.
        s.route("login/updateProfile", r -> {
            Map<String, Object> u = st.user(r.p("id"));
            if (u == null) return RifaqatApi.error("Please sign in again");
            String name = r.p("fullname", "").trim();
            String phone = r.p("contact", "").trim();
            String email = r.p("email", "").trim();
            if (name.isEmpty()) return RifaqatApi.error("Please enter your name");
            for (Map<String, Object> other : st.users) {
                if (other == u) continue;
                if (!phone.isEmpty() && phone.equals(other.get("phone"))) return RifaqatApi.error("This mobile number belongs to another member");
                if (!email.isEmpty() && email.equalsIgnoreCase(RifaqatApi.str(other.get("email")))) return RifaqatApi.error("This email belongs to another member");
            }
            u.put("name", name);
            if (!phone.isEmpty()) u.put("phone", phone);
            u.put("email", email);
            u.put("birthdate", r.p("datebirth", "").trim());
            u.put("gender", r.p("gender", "").trim());
            u.put("location", r.p("location", "").trim());
            u.put("state", choice(r.p("state"), "Select State"));
            u.put("city", choice(r.p("city"), "Select City"));
            u.put("community", choice(r.p("community"), "Select Community"));
            String privacy = r.p("private", "");
            if (privacy.equalsIgnoreCase("Yes") || privacy.equalsIgnoreCase("true")) u.put("private", "true");
            if (privacy.equalsIgnoreCase("No") || privacy.equalsIgnoreCase("false")) u.put("private", "false");
            u.put("updated_at", Store.now());
            return RifaqatApi.ok();
        });

        // login/updateProfilePic (uid, image as Base64, name): stores the picture and answers with its
        // path relative to the base URL, as plain text; the user's avatar becomes its full address.
        s.route("login/updateProfilePic", r -> {
            Map<String, Object> u = st.user(r.p("uid"));
            String image = r.p("image", "");
            if (u == null || image.trim().isEmpty()) throw new IllegalArgumentException("no such user or no picture");
            String path = st.saveBase64(image.trim(), "jpg");
            u.put("avatar", s.baseUrl() + path);
            u.put("updated_at", Store.now());
            return path;
        });
    }

    private static String seedFile(StubServer s, String name) {
        Path file = Paths.get("stubs", "server", "files", name);
        try {
            return s.baseUrl() + s.store.saveUpload(Files.readAllBytes(file), name.substring(name.lastIndexOf('.') + 1));
        } catch (IOException e) {
            System.err.println("ProfileApi: seed file missing: " + file.toAbsolutePath());
            return "";
        }
    }

    static boolean isPrivate(Map<String, Object> u) {
        return !"false".equals(u.get("private"));
    }

    /** A member who has completed KYC shows as verified. */
    static boolean isVerified(Map<String, Object> u) {
        return "1".equals(u.get("isKYC"));
    }

    /** A spinner's hint entry means nothing was chosen. */
    private static String choice(String value, String hint) {
        String v = value == null ? "" : value.trim();
        return v.equals(hint) ? "" : v;
    }
}
