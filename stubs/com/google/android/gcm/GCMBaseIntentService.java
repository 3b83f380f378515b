package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the base intent service of the old GCM client library (gcm.jar, no longer served):
 * it hands each received GCM message intent to onMessage, and each registration result from GCM
 * (registration_id, or unregistered) to onRegistered / onUnregistered, as the library does.
 */
public abstract class GCMBaseIntentService extends IntentService {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(getApplicationContext(), intent);
        } else if (intent != null && ACTION_REGISTRATION.equals(intent.getAction())) {
            // A registration reply with only an error extra is dropped here; the library calls
            // onError.
            if (intent.getStringExtra("registration_id") != null) {
                onRegistered(getApplicationContext(), intent.getStringExtra("registration_id"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(getApplicationContext(), intent.getStringExtra("unregistered"));
            }
        }
    }
}
