/*
 * Stand-in backend (stubs/server): sign-in endpoints. OTPs are random 6-digit codes printed on
 * standard output as "OTP <mobile> <code>" (no SMS network here). One bound device per user: the
 * latest sign-in binds its device, and login/deviceCheck from any other device answers "another
 * device", on which the app signs that device out.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Collections;
import java.nio.charset.StandardCharsets;

final class AuthApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Codes waiting for their check: "login:<mobile>", "register:<mobile>", and "notice:<uid>" = the
     * sender's and the witness's code separated by a space.
     */
    static final Map<String, String> OTPS = new HashMap<>();
    /** Numbers whose code was checked, for the one next step: "login:<mobile>", "register:<mobile>". */
    static final Set<String> VERIFIED = new HashSet<>();
    /** Users whose sender and witness codes of a notice were checked (OTP/auth with otp1/otp2). */
    static final Set<String> NOTICE_VERIFIED = new HashSet<>();
    /** The one device each user is signed in on, by uid. */
    static final Map<String, String> DEVICES = new HashMap<>();
    /** The push token each user's app last reported, by uid. */
    static final Map<String, String> PUSH_TOKENS = new HashMap<>();

    private AuthApi() {
    }

    static void register(StubServer s) {
        s.route("OTP/register", r -> {
            String name = r.p("name", "").trim();
            String email = r.p("email", "").trim();
            String mobile = r.p("mobile", "").trim();
            if (name.isEmpty()) return reply(true, "Please enter your name");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(true, "Please enter a valid email address");
            if (!validMobile(mobile)) return reply(true, "Please enter a valid 10 digit mobile number");
            if (s.store.userByPhone(mobile) != null) return reply(true, "This mobile number is already registered. Please login.");
            if (userByEmail(s.store, email) != null) return reply(true, "This email address is already registered.");
            OTPS.put("register:" + mobile, newOtp(mobile));
            return reply(false, "OTP sent to " + mobile);
        });
        s.route("OTP/authRegister", r -> checkOtp("register:" + r.p("mobile", "").trim(), r.p("otp", "")));

        s.route("login/register", r -> {
            String name = r.p("name", "").trim();
            String email = r.p("email", "").trim();
            String mobile = r.p("mobile", "").trim();
            if (!VERIFIED.remove("register:" + mobile)) return reply(true, "Please verify your mobile number first");
            if (s.store.userByPhone(mobile) != null) return reply(true, "This mobile number is already registered. Please login.");
            if (userByEmail(s.store, email) != null) return reply(true, "This email address is already registered.");
            Map<String, Object> u = s.store.newUser(name, email, mobile);
            if (editors(s.store).contains(mobile)) {
                for (int i = 1; i <= 4; i++) u.put("layout" + i, "1");
            }
            signIn(u, r);
            Map<String, Object> m = reply(false, "Registration successful. Welcome, " + name + "!");
            m.put("user", userReply(s, u));
            m.put("prefSet", !SettingsApi.PREFS.containsKey(String.valueOf(u.get("uid"))));
            return m;
        });

        // Login by OTP, or (with uid, senderCont, witnessCont) the notice form's two codes
        s.route("OTP/request", r -> {
            if (r.has("senderCont") || r.has("witnessCont")) {
                String uid = r.p("uid");
                String sender = r.p("senderCont", "").trim();
                String witness = r.p("witnessCont", "").trim();
                if (s.store.user(uid) == null) return reply(true, "Please login again");
                if (!validMobile(sender) || !validMobile(witness)) return reply(true, "Please enter valid 10 digit contact numbers");
                OTPS.put("notice:" + uid, newOtp(sender) + " " + newOtp(witness));
                NOTICE_VERIFIED.remove(uid);
                return reply(false, "OTP sent to the sender and the witness");
            }
            String mobile = r.p("mobile", "").trim();
            if (!validMobile(mobile)) return reply(true, "Please enter a valid 10 digit mobile number");
            if (s.store.userByPhone(mobile) == null) return reply(true, "This mobile number is not registered. Please register first.");
            OTPS.put("login:" + mobile, newOtp(mobile));
            return reply(false, "OTP sent to " + mobile);
        });
        s.route("OTP/auth", r -> {
            if (r.has("otp1") || r.has("otp2")) {
                String uid = r.p("uid");
                String otp1 = r.p("otp1", "").trim();
                String otp2 = r.p("otp2", "").trim();
                String codes = OTPS.get("notice:" + uid);
                if (otp1.isEmpty() || otp2.isEmpty()) return reply(true, "Please enter both OTPs");
                if (codes == null || !codes.equals(otp1 + " " + otp2)) return reply(true, "Invalid OTP, please check the codes");
                OTPS.remove("notice:" + uid);
                NOTICE_VERIFIED.add(uid);
                return reply(false, "OTP verified");
            }
            return checkOtp("login:" + r.p("mobile", "").trim(), r.p("otp", ""));
        });

        s.route("login/auth", r -> {
            String mobile = r.p("mobile", "").trim();
            Map<String, Object> u = s.store.userByPhone(mobile);
            if (u == null) return reply(true, "This mobile number is not registered. Please register first.");
            if (!VERIFIED.remove("login:" + mobile)) return reply(true, "Please verify your mobile number first");
            signIn(u, r);
            Map<String, Object> m = reply(false, "Welcome back, " + u.get("name") + "!");
            m.put("user", userReply(s, u));
            return m;
        });

        s.route("login/getUser", r -> {
            Map<String, Object> u = s.store.user(r.p("id"));
            if (u == null) return reply(true, "User not found");
            Map<String, Object> m = reply(false, "");
            m.put("user", userReply(s, u));
            return m;
        });

        s.route("login/reAuth", r -> {
            Map<String, Object> u = s.store.user(r.p("id"));
            if (u == null) return reply(true, "Your account was not found. Please login again.");
            if (!r.p("gcmID", "").isEmpty()) PUSH_TOKENS.put(String.valueOf(u.get("uid")), r.p("gcmID"));
            Map<String, Object> m = reply(false, "");
            m.put("user", userReply(s, u));
            return m;
        });

        s.route("login/deviceCheck", r -> {
            String uid = r.p("id");
            String device = r.p("deviceID", "");
            Map<String, Object> m = new LinkedHashMap<>();
            if (s.store.user(uid) == null) {
                m.put("error", true);
                m.put("error_msg", "User not found");
                return m;
            }
            String bound = DEVICES.get(uid);
            if (bound == null && !device.isEmpty()) DEVICES.put(uid, device);
            if (bound != null && !bound.equals(device)) {
                m.put("error", true);
                m.put("error_msg", "You have logged in on another device. Please login again to use this one.");
                return m;
            }
            m.put("error", false);
            return m;
        });

        s.route("main/lastSeen", r -> {
            Map<String, Object> u = s.store.user(r.p("id"));
            if (u == null) return reply(true, "User not found");
            u.put("lastSeen", Store.now());
            return reply(false, "");
        });

        // The APK of each version named is kept as an upload once and served back by the frame
        final Map<String, String> apks = new HashMap<>();
        s.route("main/updateJSON", r -> {
            Object v = s.store.data.get("update");
            if (!(v instanceof Map) || ((Map<?, ?>) v).get("latestVersion") == null) return "[]";
            Map<?, ?> update = (Map<?, ?>) v;
            String version = String.valueOf(update.get("latestVersion"));
            if (!apks.containsKey(version))
                apks.put(version, s.store.saveUpload(("Adarsh MITR " + version + " (stand-in package)\n")
                        .getBytes(StandardCharsets.UTF_8), "apk"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("latestVersion", update.get("latestVersion"));
            m.put("latestVersionCode", update.get("latestVersionCode"));
            m.put("url", s.baseUrl() + apks.get(version));
            m.put("releaseNotes", update.get("releaseNotes"));
            return m;
        });
    }

    static Map<String, Object> reply(boolean error, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error);
        m.put("message", message);
        return m;
    }

    private static boolean validMobile(String mobile) {
        return mobile.matches("[0-9]{10}");
    }

    /** A new code, "sent by SMS" to the number: printed on standard output. */
    private static String newOtp(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        System.out.println("OTP " + mobile + " " + code);
        System.out.flush();
        return code;
    }

    private static Map<String, Object> checkOtp(String key, String otp) {
        otp = otp == null ? "" : otp.trim();
        if (otp.isEmpty()) return reply(true, "Please enter the OTP");
        String code = OTPS.get(key);
        if (code == null) return reply(true, "Please request an OTP first");
        if (!code.equals(otp)) return reply(true, "Invalid OTP, please try again");
        OTPS.remove(key);
        VERIFIED.add(key);
        return reply(false, "Mobile number verified");
    }

    private static void signIn(Map<String, Object> u, Req r) {
        String uid = String.valueOf(u.get("uid"));
        if (!r.p("deviceID", "").isEmpty()) DEVICES.put(uid, r.p("deviceID"));
        else DEVICES.remove(uid);
        if (!r.p("gcmID", "").isEmpty()) PUSH_TOKENS.put(uid, r.p("gcmID"));
        u.put("updated_at", Store.now());
    }

    private static Map<String, Object> userByEmail(Store store, String email) {
        for (Map<String, Object> u : store.users)
            if (email.equalsIgnoreCase(String.valueOf(u.get("email")))) return u;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> editors(Store store) {
        Object v = store.data.get("editors");
        return v instanceof List ? (List<Object>) v : Collections.emptyList();
    }

    /**
     * The user object the app stores (SQLiteHandler.addUser): every field as a string, private and
     * verified as "true"/"false", the avatar as a full URL (left out while the user has none).
     */
    static Map<String, Object> userReply(StubServer s, Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : u.entrySet())
            if (e.getValue() != null && !(e.getValue() instanceof Map) && !(e.getValue() instanceof List))
                m.put(e.getKey(), String.valueOf(e.getValue()));
        m.put("private", String.valueOf(ProfileApi.isPrivate(u)));
        m.put("verified", String.valueOf(ProfileApi.isVerified(u)));
        String avatar = (String) m.get("avatar");
        if (avatar == null || avatar.isEmpty()) m.remove("avatar");
        else if (!avatar.startsWith("http")) m.put("avatar", s.baseUrl() + avatar);
        return m;
    }
}
