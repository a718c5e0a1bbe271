package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's listener registration (the Firebase service is not reachable
 * here): stops a snapshot listener.
 */
public interface ListenerRegistration {
    void remove();
}
