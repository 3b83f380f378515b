package app.busstop.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.R;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** City > Nearest bus stop: the stops around the device's location, nearest first; a stop opens its route's arrivals. */
@RunWith(RobolectricTestRunner.class)
public class NearestStopTest {

    @Before
    public void locationAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // lastLocation is static and outlives each test, so it is cleared to make every test start
        // with no known location.
        AppUtils.lastLocation = null;
    }

    @Test
    public void nearbyStopsOpenTheirRoute() throws Exception {
        deviceAtTheMainLibrary();
        MainTabActivity main = AppRun.mainTabs();
        NearestStopFragment stops = (NearestStopFragment) AppRun.open(main, "Nearest bus stop");
        // The nearby stops load in the background, and stopList is set once they arrive.
        AppRun.runUntil("nearby stops", () -> stops.stopList != null);

        // only the stops within 0.01 degree, one row per stop and route, nearest first
        assertEquals(List.of("Library Square | 6 | 0.05", "Library Square | 8 | 0.05", "Museum | 紅1 | 0.25"),
                KaohsiungBusTest.rows(stops.stopList, R.id.ksbusstop_namezh, R.id.ksbusstop_routeid, R.id.ksbusstop_distance));

        // the route name of the stop leads (KSBUS_RELATED) to the route id whose arrivals are asked for
        stops.stopList.performItemClick(null, 2, 2);
        // The third row, Museum on 紅1, leads to route id 100.
        BusListFragment arrivals = (BusListFragment) AppRun.shown(main);
        AppRun.runUntil("arrivals", () -> arrivals.listView != null);
        assertEquals("100", arrivals.stopId);
        assertEquals(List.of("07:50 | Harbour Station", "08:05 | Museum"),
                KaohsiungBusTest.rows(arrivals.listView, IdRes.ksbus_estimatetime, IdRes.ksbus_stopname));
    }

    @Test
    public void noLocationAsksForIt() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        NearestStopFragment stops = (NearestStopFragment) AppRun.open(main, "Nearest bus stop");

        // With no fix, only a notice is shown and no load is started.
        assertEquals("請開啟GPS定位功能", ShadowToast.getTextOfLatestToast());
        assertNull(stops.loadTask);
    }

    @Test
    public void theLocationIsAskedForBeforeThePageOpens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceAtTheMainLibrary();
        MainTabActivity main = AppRun.mainTabs();
        AppRun.open(main, "Nearest bus stop");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request covers the whole locationPermissionList, not just fine location.
        assertEquals(List.of(AppUtils.locationPermissionList), List.of(request.requestedPermissions));
        AppRun.open(main, "Nearest bus stop"); // a second tap before the answer asks again
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();

        // the user allows it: the page opens with the stops around the device, then each answer opens its own page once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Answering the first request opens the page with the stops around the device.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        NearestStopFragment stops = (NearestStopFragment) AppRun.shown(main);
        AppRun.runUntil("nearby stops", () -> stops.stopList != null);
        assertEquals(3, stops.stopList.getAdapter().getCount());
        // Answering the second request opens another page, so the back stack holds two entries,
        // one for each answer.
        main.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AppRun.shown(main);
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A GPS fix at the main library, as the device's location service would give it. */
    static void deviceAtTheMainLibrary() {
        // This point lies within 0.01 degree of Library Square and Museum, the stops expected in
        // the list.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.6273);
        here.setLongitude(120.3014);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }
}
