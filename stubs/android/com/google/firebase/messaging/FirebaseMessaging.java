// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): there is no push service here.
package com.google.firebase.messaging;

/** Topic subscriptions; with no push service they do nothing. */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
