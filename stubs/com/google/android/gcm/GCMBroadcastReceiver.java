package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the broadcast receiver of the old GCM client library (gcm.jar, no longer served):
 * it starts the service named by getGCMIntentServiceClassName with the received intent.
 */
public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(intent);
    }

    /**
     * Abstract here, unlike the library's package-based default.
     */
    protected abstract String getGCMIntentServiceClassName(Context context);
}
