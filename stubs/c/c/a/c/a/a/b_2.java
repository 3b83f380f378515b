package c.c.a.c.a.a;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import c.c.a.c.a.d.e_2;
import c.c.a.c.a.j.q;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the Play Core update manager (AppUpdateManager, obfuscated): no Play Store service
 * can be reached here, so the update info answers that no update is available (availability 1,
 * install status 0). Only a test's own call to setTestAnswer/setTestFailure gives another answer.
 */
public class b_2 {
    private static a testAnswer;
    private static Exception testFailure;

    private final Set<c.c.a.c.a.d.c_2> listeners = new CopyOnWriteArraySet<>();

    /** For tests only: the info that b() answers with; null restores "no update available". */
    public static void setTestAnswer(a info) {
        testAnswer = info;
    }

    /** For tests only: the failure that b() answers with; null restores a successful answer. */
    public static void setTestFailure(Exception failure) {
        testFailure = failure;
    }

    /** The update info request. */
    public q<a> b() {
        if (testFailure != null) {
            return new q<>(null, testFailure);
        }
        return new q<>(testAnswer != null ? testAnswer : new a(1, 0, null), null);
    }

    /** Registers an install state listener. */
    public void a(c.c.a.c.a.d.c_2 listener) {
        listeners.add(listener);
    }

    /** Unregisters an install state listener. */
    public void b(c.c.a.c.a.d.c_2 listener) {
        listeners.remove(listener);
    }

    /** For tests only: reports an install status to every registered listener. */
    public void updateInstallState(int installStatus) {
        e_2 state = new e_2(installStatus);
        for (c.c.a.c.a.d.c_2 listener : listeners) {
            listener.a(state);
        }
    }

    /**
     * Starts the update flow of the given type for a result; false when the info allows no such
     * flow.
     */
    public boolean a(a info, int appUpdateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Play Core also refuses an info already used for a flow; this stub does not.
        PendingIntent intent = info.a(c_2.a(appUpdateType));
        if (intent == null) {
            return false;
        }
        activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, null, 0, 0, 0);
        return true;
    }

    /** Completes a downloaded update; nothing is ever downloaded here, so the task fails. */
    public q<Void> a() {
        return new q<>(null, new IllegalStateException("No downloaded update to install."));
    }
}
