/*
 * Stand-in backend (stubs/server): one request as a handler sees it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {

    /** An uploaded file of a multipart form. */
    public static final class Upload {
        public final String fileName;
        public final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    public final String method;
    /** The path segments after the route, e.g. ["Iyadat", "5", "12", "DESC"] for main/mIndex/Iyadat/5/12/DESC. */
    public final List<String> args;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, List<Upload>> files = new LinkedHashMap<>();

    Req(String method, List<String> args) {
        this.method = method;
        this.args = args;
    }

    void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    void addFile(String name, Upload upload) {
        files.computeIfAbsent(name, k -> new ArrayList<>()).add(upload);
    }

    /** The first value of a form or query parameter, or null when it was not sent. */
    public String p(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** The parameter, or the given default when it was not sent or is blank. */
    public String p(String name, String def) {
        String v = p(name);
        return v == null || v.trim().isEmpty() ? def : v;
    }

    public boolean has(String name) {
        return p(name) != null;
    }

    public List<String> all(String name) {
        List<String> v = params.get(name);
        return v == null ? Collections.<String>emptyList() : v;
    }

    public List<Upload> files(String name) {
        List<Upload> v = files.get(name);
        return v == null ? Collections.<Upload>emptyList() : v;
    }

    /** Path segment i after the route, or null. */
    public String arg(int i) {
        return i < args.size() ? args.get(i) : null;
    }

    public Map<String, List<String>> params() {
        return params;
    }
}
