/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 */
package stubserver;

final class ProfileApi {

    private ProfileApi() {
    }

    static void register(StubServer s) {
    }
}
