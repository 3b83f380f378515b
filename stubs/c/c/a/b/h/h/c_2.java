package c.c.a.b.h.h;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps marker options (MarkerOptions, obfuscated): a map renderer cannot
 * run here. a is the position, b the title, d the icon.
 */
public final class c_2 {
    public LatLng a;
    public String b;
    public BitmapDescriptor d;

    public c_2 a(LatLng position) {
        this.a = position;
        return this;
    }
}
