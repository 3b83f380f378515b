package app.valnovan.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import app.common.AppUtils;
import app.ui.helpers.PermissionHelper;

/**
 * Moves the map to the device's last known network location and marks it with an info window,
 * once the location permission has been asked for.
 */
public class LocateClickListener implements View.OnClickListener {
    private final MapFragment mapFragment;

    public LocateClickListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onClick(View view) {
        // the location permission is asked for first
        new PermissionHelper(mapFragment.requireActivity(), mapFragment).askThen(AppUtils.locationPermissionList, this::locate);
    }

    @SuppressLint("MissingPermission")
    public void locate() {
        // Needs an attached activity; requireActivity throws if the fragment is detached.
        LocationManager locationManager = (LocationManager) mapFragment.requireActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is checked, even though the toast asks the user to turn on
        // GPS. Refused the location permission, the provider counts as off.
        if (new PermissionHelper(mapFragment.requireActivity(), mapFragment).hasPermissions(AppUtils.locationPermissionList)
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mapFragment.currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // getLastKnownLocation can return null when no fix is cached; in that case nothing
            // happens.
            if (mapFragment.currentLocation != null) {
                mapFragment.distanceCalculator.setLocation(mapFragment.currentLocation);
                double lat1 = mapFragment.currentLocation.getLatitude();
                double lng1 = mapFragment.currentLocation.getLongitude();
                //setting camera
                if (mapFragment.googleMap != null) {
                    //marker setting
                    LatLng latLng = new LatLng(lat1, lng1);

                    c.c.a.b.h.h.c_2 myLocationMarker = new c.c.a.b.h.h.c_2();
                    myLocationMarker.a(latLng);
                    myLocationMarker.b = "您的位置";
                    // Marker icon uses hue 30.
                    myLocationMarker.d = c.b.a.o.f_2.a(30.0F);
                    c.c.a.b.h.h.b_2 marker = mapFragment.googleMap.a(myLocationMarker);

                    // show the marker's info window
                    try {
                        marker.a.e();
                    } catch (RemoteException e) {
                        throw new c.c.a.b.h.h.d_2(e);
                    }

                    if (mapFragment.googleMap != null) {
                        LatLng mapPosition = new LatLng(lat1, lng1);
                        // Camera centers on the user at zoom level 10.
                        mapFragment.googleMap.a(c.b.a.o.f_2.a(mapPosition, 10.0F));

                    }

                }
            }
        } else {
            Toast.makeText(mapFragment.getActivity(), "請開啟GPS", Toast.LENGTH_SHORT).show();
        }
    }

}
