/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 */
package stubserver;

final class MediaApi {

    private MediaApi() {
    }

    static void register(StubServer s) {
    }
}
