package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's field value sentinels (the Firebase service is not reachable
 * here): the server timestamp, which the store replaces by the Timestamp of the write.
 */
public abstract class FieldValue {

    static final FieldValue SERVER_TIMESTAMP = new FieldValue() {
    };

    FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
