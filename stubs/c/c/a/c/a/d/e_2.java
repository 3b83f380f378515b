package c.c.a.c.a.d;

/**
 * Stand-in for the Play Core install state (InstallState, obfuscated): no Play Store service can
 * be reached here. a is the install status (11 = downloaded, 4 = installed, ...).
 */
public final class e_2 {
    public final int a;

    public e_2(int installStatus) {
        this.a = installStatus;
    }
}
