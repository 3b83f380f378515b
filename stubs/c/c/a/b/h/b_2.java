package c.c.a.b.h;

import c.c.a.b.h.h.c_2;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps map object (GoogleMap, obfuscated): a map renderer cannot run here,
 * so the map records the markers added to it and the camera position it is moved to.
 */
public class b_2 {
    /** Stand-in for a map callback interface the app implements without methods. */
    public interface a {
    }

    public final List<c.c.a.b.h.h.b_2> markers = new ArrayList<>();
    public LatLng cameraTarget;
    public float cameraZoom;

    /** Adds a marker made from the options. */
    public c.c.a.b.h.h.b_2 a(c_2 options) {
        c.c.a.b.h.h.b_2 marker = new c.c.a.b.h.h.b_2(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker (clear). */
    public void b() {
        markers.clear();
    }

    /** Moves the camera. */
    public void a(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }
}
