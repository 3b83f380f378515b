package c.b.a.o;

import c.c.a.b.h.CameraUpdate;
import c.c.a.b.h.h.BitmapDescriptor;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps factories the app calls under this obfuscated name
 * (CameraUpdateFactory.newLatLngZoom and BitmapDescriptorFactory.defaultMarker): a map renderer
 * cannot run here.
 */
public final class f_2 {
    private f_2() {
    }

    /** A camera update to the position at the zoom level. */
    public static CameraUpdate a(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    /** A default marker icon of the hue. */
    public static BitmapDescriptor a(float hue) {
        return new BitmapDescriptor(hue);
    }
}
