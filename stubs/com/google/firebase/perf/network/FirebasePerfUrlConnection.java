package com.google.firebase.perf.network;

/**
 * Stand-in for Firebase Performance's URL connection wrapper (the performance service is not
 * rebuilt here): no traces are recorded, so the connection is handed back as it is given.
 */
public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
