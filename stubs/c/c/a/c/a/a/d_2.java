package c.c.a.c.a.a;

import android.content.Context;

/**
 * Stand-in for the Play Core update manager factory (AppUpdateManagerFactory and its component,
 * obfuscated): no Play Store service can be reached here. a(context).f.zza() gives a manager.
 */
public final class d_2 {
    public final Provider f = new Provider();

    private d_2() {
    }

    public static d_2 a(Context context) {
        return new d_2();
    }

    public static final class Provider {
        private Provider() {
        }

        public b_2 zza() {
            return new b_2();
        }
    }
}
