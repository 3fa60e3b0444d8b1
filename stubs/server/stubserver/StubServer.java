/*
 * Stand-in backend (stubs/server) for the app's own server at AppConfig.mainServer.
 * JDK only (com.sun.net.httpserver). Data lives in memory for the life of the process; the lookup lists,
 * editors and seed content an operator would have entered come from data.json. Uploaded files are kept in a
 * temporary folder and served back under <base>/uploads/. An OTP "sent by SMS" is printed on standard output
 * as "OTP <mobile> <code>".
 *
 * Run: java -cp target/test-classes stubserver.StubServer [port] [data file]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** Answers one request: a String is sent as it is, anything else as JSON. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    public static final String ROOT = "/muslim/";

    private final HttpServer http;
    private final Map<String, Handler> routes = new TreeMap<>();
    public final Store store;

    public StubServer(int port, Path dataFile) throws IOException {
        store = new Store(dataFile);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        AuthApi.register(this);
        LookupApi.register(this);
        SettingsApi.register(this);
        PostApi.register(this);
        NoticeApi.register(this);
        RifaqatApi.register(this);
        ProfileApi.register(this);
        SearchApi.register(this);
        MediaApi.register(this);
        MediaHookApi.register(this);
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        StubServer s = new StubServer(port, dataFile);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app is pointed at (its AppConfig.mainServer). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + ROOT;
    }

    /** Registers a handler for a path under the root, e.g. "main/getStates". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            if (!path.startsWith(ROOT)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String rest = decode(path.substring(ROOT.length()));
            if (rest.startsWith(Store.UPLOADS + "/")) {
                byte[] data = store.readUpload(rest.substring(Store.UPLOADS.length() + 1));
                if (data == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, Store.contentType(rest), data);
                return;
            }
            List<String> segments = new ArrayList<>();
            for (String s : rest.split("/")) if (!s.isEmpty()) segments.add(s);
            Handler handler = null;
            int used = 0;
            for (int n = segments.size(); n > 0 && handler == null; n--) {
                handler = routes.get(String.join("/", segments.subList(0, n)));
                used = n;
            }
            if (handler == null) {
                send(ex, 404, "text/plain", ("no route " + rest).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(ex.getRequestMethod(), new ArrayList<>(segments.subList(used, segments.size())));
            readParams(ex, req);
            Object reply;
            synchronized (store) {
                reply = handler.handle(req);
            }
            String body = reply instanceof String ? (String) reply : Json.write(reply);
            send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void readParams(HttpExchange ex, Req req) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, req);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim(), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
    }

    private static void parseForm(String text, Req req) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            req.add(name, value);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) break;
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) req.addFile(name, new Req.Upload(fileName, content));
                else req.add(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = args.length > 1 ? Path.of(args[1]) : Store.defaultDataFile();
        StubServer s = start(port, data);
        System.out.println("Stand-in server at " + s.baseUrl());
    }
}
