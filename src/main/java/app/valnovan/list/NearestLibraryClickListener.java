/*
 * Picks one site from the map fragment's site list and hands its coordinates to the map. With a
 * known location it picks the nearest site, and without one it picks the currently selected site.
 */
package app.valnovan.list;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public class NearestLibraryClickListener implements View.OnClickListener {
    private final MapFragment mapFragment;

    public NearestLibraryClickListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onClick(View view) {
        // Zero marks that no distance has been kept yet.
        double buttonDistance = 0;
        int nearestLibraryIndex = 0;
        for (int i = 0; i < mapFragment.sites.size(); i++) {
            String strLat = mapFragment.sites.get(i).latitude;
            String strLng = mapFragment.sites.get(i).longitude;
            // A site whose coordinates fail to parse, or whose check throws, is skipped.
            try {

                double distance = mapFragment.distanceCalculator.distanceKm(Double.parseDouble(strLat), Double.parseDouble(strLng));
                if (mapFragment.currentLocation == null && mapFragment.selectedSite.aldavioId.equals(mapFragment.sites.get(i).aldavioId)) {

                    nearestLibraryIndex = i;
                } else if (mapFragment.currentLocation != null) {
                    // For example, distances of 3.2, 1.5 and 2.0 km pick index 1.
                    if (buttonDistance == 0 || distance < buttonDistance) {
                        buttonDistance = distance;
                        nearestLibraryIndex = i;
                    }

                }

            } catch (Exception e) {

            }

        }
        // Index 0, the first site, is used when nothing matched, so the list must not be empty
        // here.
        String branchName = mapFragment.sites.get(nearestLibraryIndex).name;
        double lat = Double.parseDouble(mapFragment.sites.get(nearestLibraryIndex).latitude);
        double lng = Double.parseDouble(mapFragment.sites.get(nearestLibraryIndex).longitude);
        if (mapFragment.googleMap != null) {
            LatLng latLng = new LatLng(lat, lng);
            mapFragment.googleMap.a(c.b.a.o.f_2.a(latLng, 10));
        }
    }
}
