package c.c.a.b.h.h;

import android.os.RemoteException;

/**
 * Stand-in for the Google Maps runtime remote exception (RuntimeRemoteException, obfuscated): a
 * map renderer cannot run here. It wraps a RemoteException from a map delegate.
 */
public final class d_2 extends RuntimeException {
    public d_2(RemoteException cause) {
        super(cause);
    }
}
