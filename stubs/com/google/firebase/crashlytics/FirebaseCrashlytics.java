package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Firebase Crashlytics (the crash report service is not rebuilt here): one instance
 * per process that keeps the current user id and records each reported Throwable as a
 * {@link Report} with its message, frames and the user id at that time. Each report is logged
 * under {@link #TAG} and kept for {@link #reports()}.
 */
public class FirebaseCrashlytics {

    public static final String TAG = "FirebaseCrashlytics";

    /** One non-fatal report as the service received it. */
    public static final class Report {
        public final String message;
        public final List<StackTraceElement> frames;
        public final String userId;

        Report(Throwable throwable, String userId) {
            this.message = throwable.getMessage();
            this.frames = Arrays.asList(throwable.getStackTrace());
            this.userId = userId;
        }
    }

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final List<Report> reports = new ArrayList<>();
    private String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void recordException(Throwable throwable) {
        Report report = new Report(throwable, userId);
        reports.add(report);
        Log.i(TAG, "user " + userId + ": " + report.message + " " + report.frames);
    }

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    /** Forgets the reports and the user id. */
    public synchronized void reset() {
        reports.clear();
        userId = "";
    }
}
