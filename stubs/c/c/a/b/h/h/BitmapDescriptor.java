package c.c.a.b.h.h;

/**
 * Stand-in for the Google Maps marker icon (BitmapDescriptor): a map renderer cannot run here. It
 * holds the hue of a default marker (made by c.b.a.o.f_2).
 */
public final class BitmapDescriptor {
    /**
     * Maps' BitmapDescriptor is opaque; this one exposes hue.
     */
    public final float hue;

    public BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
