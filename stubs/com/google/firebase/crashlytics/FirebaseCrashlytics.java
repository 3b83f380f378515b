package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics: no crash report service can be reached here, so nothing is
 * ever sent; only the collection setting is kept.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Not persisted, unlike Crashlytics.
        collectionEnabled = enabled;
    }
}
