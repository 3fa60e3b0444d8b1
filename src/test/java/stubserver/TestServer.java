package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The one stand-in server of a test JVM. It lives outside Robolectric's sandbox (AppTestRunner leaves this
 * package to the system class loader), so tests and the app's requests see the same store. When the system
 * property adarshmitr.server is set already (a server started by hand), none is started and get() gives null.
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (server == null && System.getProperty("adarshmitr.server") == null) {
            try {
                server = StubServer.start(0, Store.defaultDataFile());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("adarshmitr.server", server.baseUrl());
            System.setProperty("adarshmitr.videoHook", server.baseUrl() + "main/mediaHook/addVideo");
        }
        return server;
    }
}
