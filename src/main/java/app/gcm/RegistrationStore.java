package app.gcm;

import android.content.Context;

/**
 * Whether the push server has recorded this device's token (prefs MyPreferences, beside gcmTokenId).
 */
public class RegistrationStore {

    public static void setRegistered(Context context, boolean registered) {
        // commit() writes synchronously and blocks until stored; both methods must use the same
        // file and key.
        context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putBoolean("registeredOnServer", registered).commit();
    }

    public static boolean isRegistered(Context context) {
        return context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("registeredOnServer", false);
    }
}
