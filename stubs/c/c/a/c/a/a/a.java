package c.c.a.c.a.a;

import android.app.PendingIntent;

/**
 * Stand-in for the Play Core update info (AppUpdateInfo, obfuscated): no Play Store service can be
 * reached here. a is the update availability (1 = not available, 2 = available, 3 = update in
 * progress), b the install status (0 = unknown, 11 = downloaded).
 */
public final class a {
    public final int a;
    public final int b;
    private final PendingIntent immediateUpdateIntent;

    /** immediateUpdateIntent starts the flow of update type 1; null when that type is not allowed. */
    public a(int updateAvailability, int installStatus, PendingIntent immediateUpdateIntent) {
        this.a = updateAvailability;
        this.b = installStatus;
        this.immediateUpdateIntent = immediateUpdateIntent;
    }

    /** The intent that starts the update flow of the options' type, or null when it is not allowed. */
    public PendingIntent a(c_2 options) {
        // Flexible updates always give null here, unlike Play Core.
        return options.type == 1 ? immediateUpdateIntent : null;
    }
}
