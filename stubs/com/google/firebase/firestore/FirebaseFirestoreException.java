package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's exception (the Firebase service is not reachable here): a failed
 * request with its reason.
 */
public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
