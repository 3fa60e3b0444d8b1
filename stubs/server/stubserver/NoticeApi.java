/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 */
package stubserver;

final class NoticeApi {

    private NoticeApi() {
    }

    static void register(StubServer s) {
    }
}
