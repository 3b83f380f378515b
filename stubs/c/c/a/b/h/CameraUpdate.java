package c.c.a.b.h;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps camera update (CameraUpdate): a map renderer cannot run here. It
 * holds the target and zoom level the camera is to move to (made by c.b.a.o.f_2).
 */
public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;

    public CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
