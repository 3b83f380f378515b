package c.c.a.c.a.j;

/**
 * Stand-in for the Play Core task success listener (OnSuccessListener, obfuscated): no Play Store
 * service can be reached here.
 */
public interface b_2<T> {
    void a(T result);
}
