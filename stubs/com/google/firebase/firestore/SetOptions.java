package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's set options (the Firebase service is not reachable here): merge,
 * the only option used, which keeps the fields a set does not name.
 */
public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
