// Stand-in for FirebaseCrashlytics (com.google.firebase:firebase-crashlytics), because firebase-crashlytics is not
// served here and there is no crash-report back end. The app only switches collection on, and nothing is sent.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() { return instance; }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {}
}
