package c.c.a.c.a.d;

/**
 * Stand-in for the Play Core install state listener (InstallStateUpdatedListener, obfuscated): no
 * Play Store service can be reached here. a receives an e_2 install state.
 */
public interface c_2 {
    void a(Object state);
}
