/*
 * Keeps the MapFragment passed to its constructor and defines nothing else.
 */
package app.valnovan.list;

public class MapReadyCallback implements c.c.a.b.h.b_2.a {
    private final MapFragment mapFragment;

    public MapReadyCallback(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }
}
