package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's event listener (the Firebase service is not reachable here):
 * hears a value, or the error that stopped listening.
 */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
