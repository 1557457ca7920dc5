// Stand-in for FirebaseCrashlytics (com.google.firebase:firebase-crashlytics), because firebase-crashlytics is not
// served here and there is no crash-report back end. It keeps what it is told (collection flag, log lines,
// recorded exceptions), writes them to logcat and sends nothing.
package com.google.firebase.crashlytics;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() { return instance; }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) { collectionEnabled = enabled; }

    public synchronized boolean isCrashlyticsCollectionEnabled() { return collectionEnabled; }

    public synchronized void log(String message) {
        logs.add(message);
        Log.i(TAG, message);
    }

    public synchronized void recordException(Throwable throwable) {
        exceptions.add(throwable);
        Log.w(TAG, "recorded non-fatal", throwable);
    }

    public synchronized List<String> getLogs() { return new ArrayList<>(logs); }

    public synchronized List<Throwable> getRecordedExceptions() { return new ArrayList<>(exceptions); }
}
