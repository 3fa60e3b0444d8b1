/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 */
package stubserver;

final class AuthApi {

    private AuthApi() {
    }

    static void register(StubServer s) {
    }
}
