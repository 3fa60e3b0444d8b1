package com.zaltevik.adarshmitr.AppUpdater.enums;

/**
 * Where AppUpdater learns of a new version. GOOGLE_PLAY: the store build of this app, whose
 * version and APK the app's own backend publishes (AppConfig.URL_UPDATES_JSON).
 */
public enum UpdateFrom {
    GOOGLE_PLAY
}
