/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 */
package stubserver;

final class MediaHookApi {

    private MediaHookApi() {
    }

    static void register(StubServer s) {
    }
}
