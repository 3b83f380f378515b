package c.c.a.c.a.j;

/**
 * Stand-in for the Play Core task failure listener (OnFailureListener, obfuscated): no Play Store
 * service can be reached here.
 */
public interface a {
    void a(Exception exception);
}
