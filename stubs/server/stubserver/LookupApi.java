/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 */
package stubserver;

final class LookupApi {

    private LookupApi() {
    }

    static void register(StubServer s) {
    }
}
