/*
 * Tests the foods list page with the device placed at a fixed location. Setup creates the storage
 * folder the page caches its reply in, and grants the location. One test checks distance ordering,
 * the cached reply and the map page an item opens. Another answers the location request with a
 * refusal and checks the notices. A third opens a module node that has no data.
 */
package app.busstop.nearby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import app.common.AppUtils;
import app.common.IdRes;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;
import lib.common.io.storage.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** City > Kaohsiung foods: the foods list page from the open-data API, nearest to the device first. */
@RunWith(RobolectricTestRunner.class)
public class KaohsiungFoodsTest {

    /**
     * Runs before each test, so a test that needs the location refused must deny it again itself.
     */
    @Before
    public void contentInstalled() {
        // the splash has copied the bundled content: the storage folder the page caches its reply in exists
        new File(StorageUtils.getStoragePath(RuntimeEnvironment.getApplication())).mkdirs();
        // and the user has allowed the location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void foodsNearestFirst() throws Exception {
        // The fix is set before the tabs open, so the page measures each food's distance from it.
        NearestStopTest.deviceAtTheMainLibrary();
        MainTabActivity main = AppRun.mainTabs();
        ArticleListFragment foods = (ArticleListFragment) AppRun.open(main, "Kaohsiung foods");
        ListView list = foods.rootView.findViewById(IdRes.listView);
        AppRun.runUntil("foods", () -> list.getAdapter() != null);

        // Rows come in ascending distance from the fix. The smallest distance, 0.03, belongs to
        // the food nearest to it.
        assertEquals(List.of("Library Noodles | Beef noodles | 0.03", "Harbour Fish Soup | Seafood by the pier | 1.9",
                        "Hill Tea House | Oolong and snacks | 5.35"),
                KaohsiungBusTest.rows(list, IdRes.title, IdRes.subtitle, IdRes.distance));
        assertEquals("Food map", main.getSupportActionBar().getTitle());
        // The reply is cached as module1.xml under the storage path, which the setup created.
        assertEquals(true, new File(StorageUtils.getStoragePath(main) + "module1.xml").length() > 0);

        // a food is placed on the map page
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The first food's coordinates are handed to the map page, which holds them as its
        // location.
        app.content.MapFragment map = (app.content.MapFragment) AppRun.shown(main);
        assertEquals(22.6275, map.location.getLatitude(), 1e-9);
        assertEquals(120.3016, map.location.getLongitude(), 1e-9);
        assertEquals("Library Noodles", main.getSupportActionBar().getTitle());
    }

    @Test
    public void refusedTheLocationThePagesSaySo() throws Exception {
        // Overrides the grant made in setup, so opening the page raises a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NearestStopTest.deviceAtTheMainLibrary();
        MainTabActivity main = AppRun.mainTabs();
        AppRun.open(main, "Kaohsiung foods");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The refusal is fed back through the activity, as the system would deliver it.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        // The page still opens and lists foods without a location. A tap on a food then gives a
        // different notice, because no user location is known.
        ArticleListFragment foods = (ArticleListFragment) AppRun.shown(main);
        assertEquals("請開啟定位服務", ShadowToast.getTextOfLatestToast());
        ListView list = foods.rootView.findViewById(IdRes.listView);
        AppRun.runUntil("foods", () -> list.getAdapter() != null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.shown(main);
        assertEquals("無法取得使用者位置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownNodeShowsNoData() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        // The Bundle mimics a menu item that opens the module page for node "9";
        // AppUtils.openFragment reads it to pick the page.
        Bundle item = new Bundle();
        item.putString(AppUtils.targetTypeKey, "module");
        item.putString("targetModule", "KaohsiungFoods");
        item.putString(AppUtils.targetIdKey, "9");
        AppUtils.openFragment(main, item);
        // The notice appears only once the load task finishes, so the test waits for FINISHED
        // before reading the toast.
        AppRun.runUntil("the reply", () -> ((ArticleListFragment) AppRun.shown(main)).loadTask.getStatus()
                == android.os.AsyncTask.Status.FINISHED);

        assertEquals("本頁目前無資料", ShadowToast.getTextOfLatestToast());
    }
}
