// Stand-in for Firebase Instance ID (com.google.firebase.iid): there is no push service here, so no token.
package com.google.firebase.iid;

/** Gives the device's push token; none is issued here. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Always null: no token. */
    public String getToken() {
        return null;
    }
}
