/*
 * Stand-in backend (stubs/server): endpoints of the app's server.
 */
package stubserver;

final class SettingsApi {

    private SettingsApi() {
    }

    static void register(StubServer s) {
    }
}
