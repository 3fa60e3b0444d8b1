/*
 * Stand-in backend (stubs/server): the hooks that add media (news, photo with caption, YouTube video, image
 * slider) and the YouTube channel library the video form picks from.
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MediaHookApi {

    private MediaHookApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // Channel thumbnails of data.json, kept as uploads once: thumbnail as written -> served path.
        Map<String, String> servedThumbnails = new HashMap<>();

        // News (layout 1: title, body, optional picture) and photo with caption (layout 3: picture, body).
        s.route("main/mediaHook/addMedia", r -> {
            String layout = r.p("layout", "");
            if (!layout.equals("1") && !layout.equals("3")) return MediaApi.error("Unknown layout");
            Map<String, Object> user = editor(st, r.p("uid"), layout);
            if (user == null) return MediaApi.error("Not allowed to post this media");
            String picture = "";
            String image = r.p("image", "");
            if (layout.equals("3") && image.isEmpty()) return MediaApi.error("No picture received");
            if (!image.isEmpty()) {
                picture = image.startsWith("http") ? image : s.baseUrl() + st.saveBase64(image, "jpg");
            }
            String title = layout.equals("1") ? r.p("title", "").trim() : "";
            Map<String, Object> item = newItem(s, user, Integer.parseInt(layout), title, r.p("body", ""), picture, "");
            return added(item, "Media added");
        });

        // A YouTube video from the channel library (layout 2): image = thumbnail URL, videoID = YouTube id.
        s.route("main/mediaHook/addYouTubeVideo", r -> {
            Map<String, Object> user = editor(st, r.p("uid"), "2");
            if (user == null) return MediaApi.error("Not allowed to post videos");
            String videoID = r.p("videoID", "").trim();
            if (videoID.isEmpty()) return MediaApi.error("No video selected");
            Map<String, Object> item = newItem(s, user, 2, r.p("title", "").trim(), r.p("body", ""),
                    r.p("image", ""), videoID);
            return added(item, "Video added");
        });

        // An image slider (layout 4): uploaded_file[i] is shown with caption[i].
        s.route("main/mediaHook/addSlider", r -> {
            Map<String, Object> user = editor(st, r.p("uid"), "4");
            if (user == null) return MediaApi.error("Not allowed to post sliders");
            List<Req.Upload> files = r.files("uploaded_file[]");
            if (files.isEmpty()) return MediaApi.error("No images received");
            List<String> captions = r.all("caption[]");
            Map<String, Object> item = newItem(s, user, 4, "", "", "", "");
            int mediaId = (Integer) item.get("id");
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> slides = (List<Map<String, Object>>) item.get("slides");
            for (int i = 0; i < files.size(); i++) {
                Req.Upload f = files.get(i);
                String caption = i < captions.size() ? captions.get(i).trim() : "";
                Map<String, Object> slide = new LinkedHashMap<>();
                slide.put("media_id", mediaId);
                slide.put("slide_type", "slide");
                slide.put("caption", caption);
                slide.put("path", s.baseUrl() + st.saveUpload(f.data, extension(f.fileName)));
                slide.put("addID", 0);
                slide.put("addPath", "");
                slide.put("addVideo", "");
                slide.put("addTitle", "");
                slide.put("addDesc", "");
                slide.put("addLink", "");
                slides.add(slide);
            }
            item.put("picture", slides.get(0).get("path"));
            return added(item, "Slider added");
        });

        // The YouTube channel library of data.json "channels".
        s.route("main/getChannelList", r -> {
            List<Map<String, Object>> library = new ArrayList<>();
            for (Map<String, Object> c : st.list("channels")) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("thumbnail", thumbnailUrl(s, servedThumbnails, String.valueOf(c.get("thumbnail"))));
                e.put("videoID", String.valueOf(c.get("videoID")));
                e.put("title", String.valueOf(c.get("title")));
                e.put("description", String.valueOf(c.get("description")));
                library.add(e);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("library", library);
            return reply;
        });
    }

    /** The user of uid when the user may post media of that layout (user field layoutN is "1"), else null. */
    private static Map<String, Object> editor(Store st, String uid, String layout) {
        Map<String, Object> user = st.user(uid);
        if (user == null || !"1".equals(String.valueOf(user.get("layout" + layout)))) return null;
        return user;
    }

    /** A new media item with every key the media feed reads, put on top of Store.media. */
    private static Map<String, Object> newItem(StubServer s, Map<String, Object> user, int layoutType, String title,
                                               String body, String picture, String url) {
        Store st = s.store;
        int maxId = 0;
        for (Map<String, Object> m : st.media) {
            Object id = m.get("id");
            if (id instanceof Number) maxId = Math.max(maxId, ((Number) id).intValue());
            else if (id != null) maxId = Math.max(maxId, Integer.parseInt(String.valueOf(id)));
        }
        int id = st.nextId("media");
        while (id <= maxId) id = st.nextId("media");

        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("layoutType", layoutType);
        item.put("title", title);
        item.put("body", body.trim().replace("\r\n", "\n").replace("\n", "<br />"));
        item.put("datetime", Store.now());
        item.put("author", String.valueOf(user.get("name")));
        item.put("authorID", String.valueOf(user.get("uid")));
        item.put("avatar", fullUrl(s, String.valueOf(user.get("avatar") == null ? "" : user.get("avatar"))));
        item.put("picture", picture);
        item.put("url", url);
        item.put("views", "0");
        item.put("likes", "0");
        item.put("comments", "0");
        item.put("like", false);
        item.put("lcIvUser", "");
        item.put("lcTvUser", "");
        item.put("lcTvComment", "");
        item.put("lcID", 0);
        item.put("isNew", "0");
        item.put("new_post", "0");
        item.put("adID", 0);
        item.put("adTitle", "");
        item.put("adDesc", "");
        item.put("adImagePath", "");
        item.put("adButtonTitle", "");
        item.put("adButtonLink", "");
        item.put("adWebsite", "");
        item.put("adCompanyName", "");
        item.put("adCompanyLogo", "");
        item.put("adCompanySlug", "");
        item.put("slides", new ArrayList<Map<String, Object>>());
        st.media.add(0, item);
        return item;
    }

    private static String fullUrl(StubServer s, String path) {
        if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path;
        return s.baseUrl() + path;
    }

    /**
     * A channel thumbnail of data.json as a URL: an http(s) URL as it is; a file name relative to the data
     * file's folder (e.g. "channels/1.png") is kept as an upload once and served from there.
     */
    private static String thumbnailUrl(StubServer s, Map<String, String> servedThumbnails, String thumbnail)
            throws Exception {
        if (thumbnail.startsWith("http://") || thumbnail.startsWith("https://")) return thumbnail;
        String served = servedThumbnails.get(thumbnail);
        if (served == null) {
            Path file = Store.defaultDataFile().resolveSibling(thumbnail);
            if (!Files.isRegularFile(file)) return fullUrl(s, thumbnail);
            served = s.store.saveUpload(Files.readAllBytes(file), extension(thumbnail));
            servedThumbnails.put(thumbnail, served);
        }
        return s.baseUrl() + served;
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
        return ext.matches("[a-z0-9]{1,5}") ? ext : "jpg";
    }

    private static Map<String, Object> added(Map<String, Object> item, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", false);
        reply.put("msg", msg);
        reply.put("id", item.get("id"));
        return reply;
    }
}
