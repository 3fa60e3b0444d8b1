/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 */
package stubserver;

final class PostApi {

    private PostApi() {
    }

    static void register(StubServer s) {
    }
}
