// Stand-in for Firebase Instance ID: hands out this install's token, made once.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The token of this install. */
    public String getToken() {
        return token;
    }
}
