/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 */
package stubserver;

final class SearchApi {

    private SearchApi() {
    }

    static void register(StubServer s) {
    }
}
