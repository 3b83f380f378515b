package c.c.a.b.h.h;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps marker (Marker, obfuscated): a map renderer cannot run here. a is
 * its delegate, which holds what the marker shows; a.e() shows its info window.
 */
public final class b_2 {
    public final Delegate a;

    public b_2(c_2 options) {
        this.a = new Delegate(options.a, options.b, options.d);
    }

    public static final class Delegate {
        public final LatLng position;
        public final String title;
        public final BitmapDescriptor icon;
        public boolean infoWindowShown;

        Delegate(LatLng position, String title, BitmapDescriptor icon) {
            this.position = position;
            this.title = title;
            this.icon = icon;
        }

        /** Shows the info window. */
        public void e() throws RemoteException {
            // Only sets the flag; Maps draws the window.
            infoWindowShown = true;
        }
    }
}
