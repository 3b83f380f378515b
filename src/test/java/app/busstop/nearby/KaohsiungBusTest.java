/*
 * Tests the bus pages: the route list fetched from the open-data API, typing to filter it, and a
 * route's arrival times in both directions. Each test opens the route page on fresh main tabs and
 * waits for its adapter, since routes load in the background. The last test pops back to check
 * that the list is rebuilt without duplicates. rows() turns any ListView into one string per row
 * and is shared by other tests in this package.
 */
package app.busstop.nearby;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import app.common.IdRes;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** City > Kaohsiung bus: the routes from the open-data API, filtered by typing, a route's arrival times both ways. */
@RunWith(RobolectricTestRunner.class)
public class KaohsiungBusTest {

    @Test
    public void routesFilterAndArrivals() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        KaohsiungBusFragment routes = (KaohsiungBusFragment) AppRun.open(main, "Kaohsiung bus");
        // routes.adapter is set only when the fetched routes arrive, so every test waits for it
        // first.
        AppRun.runUntil("routes", () -> routes.adapter != null);

        // URL-encoded names decoded; route 6 is described by its two ends
        assertEquals(List.of("6 | Harbour-Hill Park", "紅1 | Harbour - Museum", "8 | Station - North"),
                rows(routes.listView, android.R.id.text1, android.R.id.text2));

        // Filtering runs in the background, so the test waits until only the one matching route is
        // left in the adapter.
        routes.searchInput.setText("紅");
        AppRun.runUntil("filtered routes", () -> routes.listView.getAdapter().getCount() == 1);
        // A null view is accepted; position 0 now means the only route left after filtering.
        routes.listView.performItemClick(null, 0, 0);
        BusListFragment arrivals = (BusListFragment) AppRun.shown(main);
        AppRun.runUntil("arrivals", () -> arrivals.listView != null);

        assertEquals(List.of("07:50 | Harbour Station | KKA-101", "08:05 | Museum | "),
                rows(arrivals.listView, IdRes.ksbus_estimatetime, IdRes.ksbus_stopname, IdRes.ksbus_carid));
        ((ToggleButton) arrivals.rootView.findViewById(IdRes.togglebutton)).performClick();
        // The toggle switches to the other direction, so the rows become that direction's times,
        // stops and car ids.
        assertEquals(List.of("08:30 | Museum | KKA-102", "08:45 | Harbour Station | "),
                rows(arrivals.listView, IdRes.ksbus_estimatetime, IdRes.ksbus_stopname, IdRes.ksbus_carid));

        // Both directions of route id 100 are stored, two rows each, so four rows in all.
        // try-with-resources closes the cursor.
        try (Cursor stored = new BusDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select StopName from KaohsiungBusEstimateTime where Id=? order by _id", new String[]{"100"})) {
            assertEquals(4, stored.getCount());
        }
    }

    @Test
    public void oneWayRouteHasNoReturnTimes() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        KaohsiungBusFragment routes = (KaohsiungBusFragment) AppRun.open(main, "Kaohsiung bus");
        AppRun.runUntil("routes", () -> routes.adapter != null);
        // Position 2 is the third route in the unfiltered list.
        routes.listView.performItemClick(null, 2, 2);
        BusListFragment arrivals = (BusListFragment) AppRun.shown(main);
        AppRun.runUntil("arrivals", () -> arrivals.listView != null);
        assertEquals(2, arrivals.listView.getAdapter().getCount());

        ((ToggleButton) arrivals.rootView.findViewById(IdRes.togglebutton)).performClick();
        // After the toggle this route has no rows in the other direction, so the list empties and
        // a notice is shown.
        assertEquals(0, arrivals.listView.getAdapter().getCount());
        assertEquals("此頁暫時無資料", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromARouteListsEachRouteOnce() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        KaohsiungBusFragment routes = (KaohsiungBusFragment) AppRun.open(main, "Kaohsiung bus");
        AppRun.runUntil("routes", () -> routes.adapter != null);
        routes.listView.performItemClick(null, 0, 0);
        BusListFragment arrivals = (BusListFragment) AppRun.shown(main);
        AppRun.runUntil("arrivals", () -> arrivals.listView != null);

        // Keeps the first adapter so the wait below can tell when the list has been rebuilt.
        ListAdapter first = routes.adapter;
        main.getSupportFragmentManager().popBackStackImmediate();
        // Going back reloads the routes into a new adapter. A count of 3 shows the rows were
        // replaced, not added a second time.
        AppRun.runUntil("routes again", () -> routes.adapter != first);
        assertEquals(3, routes.listView.getAdapter().getCount());
    }

    /** Each row's texts in the given views, joined by " | ". */
    public static List<String> rows(ListView list, int... ids) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Builds each row with a null convertView, so rows off screen are included. Every id must
        // name a TextView in the row; with ids text1 and text2, the first row reads "6 |
        // Harbour-Hill Park".
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int id : ids) {
                texts.add(((TextView) row.findViewById(id)).getText().toString());
            }
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }
}
