package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's read source (the Firebase service is not reachable here): the
 * server, which is the in-memory store.
 */
public enum Source {
    SERVER
}
