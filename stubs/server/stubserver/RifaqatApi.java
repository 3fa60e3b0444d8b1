/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 */
package stubserver;

final class RifaqatApi {

    private RifaqatApi() {
    }

    static void register(StubServer s) {
    }
}
