package com.google.firebase;

import java.util.Date;

/**
 * Stand-in for Firebase's Timestamp (Firebase libraries are not available here): a point in time
 * in whole seconds since the epoch.
 */
public final class Timestamp {

    private final long mSeconds;

    public Timestamp(Date date) {
        mSeconds = Math.floorDiv(date.getTime(), 1000L);
    }

    public long getSeconds() {
        return mSeconds;
    }
}
