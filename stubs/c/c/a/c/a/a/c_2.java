package c.c.a.c.a.a;

/**
 * Stand-in for the Play Core update options (AppUpdateOptions, obfuscated): no Play Store service
 * can be reached here. a(type) gives the default options for an update type (1 = immediate).
 */
public final class c_2 {
    final int type;

    private c_2(int type) {
        this.type = type;
    }

    public static c_2 a(int appUpdateType) {
        return new c_2(appUpdateType);
    }
}
