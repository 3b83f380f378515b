/*
 * Robolectric tests of the app's launch: each builds the IndexCheck splash activity, takes the
 * next started intent from AppRun and starts that screen in turn, checking the route (Guide first,
 * IndexPage on a relaunch, MainTabActivity from a grid cell), the files and preferences start-up
 * writes, and the push topic subscription. device() runs before every test. The update-check test
 * switches the stub update manager to a failure through a static hook and clears it in finally,
 * because that static state outlives the test.
 */
package jaltetix.phone.gip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.Fragment;

import java.io.File;

import com.google.firebase.messaging.FirebaseMessaging;

import app.common.IdRes;
import app.menu.ItemFragment;
import host.AppRun;
import lib.common.io.storage.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash copies the content, answers start-up from the servers, then the guide leads to the home grid. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void device() throws Exception {
        AppRun.device();
    }

    @Test
    public void splashThenGuideThenHomeGrid() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setup() takes the splash through create, start and resume, so whatever it starts next is
        // captured as an intent rather than shown.
        Robolectric.buildActivity(IndexCheck.class).setup();
        Intent guide = AppRun.nextStarted();

        assertEquals(Guide.class.getName(), guide.getComponent().getClassName());
        // The copied content is checked as the file menu.xml in the app's storage directory.
        assertTrue(new File(StorageUtils.getStorageDir(app) + "menu.xml").isFile());
        // The login texts are read only after the paramsOfService preferences hold the key, so the
        // assert below does not race the start-up reply.
        AppRun.runUntil("login texts", () -> app.getSharedPreferences("paramsOfService", 0).contains("webpac.AppLogin.idHint"));
        assertEquals("Library card number", GipApplication.instance.getLoginString("webpac.AppLogin.idHint"));
        AppRun.runUntil("app name", () -> GipApplication.instance.appName != null);
        assertEquals("City Library", GipApplication.instance.appName);

        Guide page = AppRun.start(guide);
        // The guide has two pages; the skip button leaves without paging through them.
        assertEquals(2, page.adapter.getCount());
        page.findViewById(IdRes.btn_skip).performClick();
        IndexPage grid = AppRun.start(AppRun.nextStarted());
        assertEquals(5, grid.gridView.getAdapter().getCount());

        // a cell opens the main tabs at that item
        grid.gridView.performItemClick(null, 0, 0);
        MainTabActivity main = AppRun.start(AppRun.nextStarted());
        // tabViews is a static field of MainTabActivity, read here through the class.
        assertEquals(5, MainTabActivity.tabViews.size());
        Fragment first = main.getSupportFragmentManager().findFragmentById(IdRes.realtabcontent);
        // The fragment in the tab container must be an ItemFragment for the menu item of cell 0,
        // whose menuId is home.
        assertEquals("home", ((ItemFragment) first).menuId);
    }

    @Test
    public void theGuideShowsOnceSoARelaunchOpensTheGrid() throws Exception {
        Robolectric.buildActivity(IndexCheck.class).setup();
        assertEquals(Guide.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        // launched again while the process lives (after the exit dialog)
        Robolectric.buildActivity(IndexCheck.class).setup();
        // The first launch in this test already showed the guide, so the second launch in the same
        // process goes straight to the grid.
        assertEquals(IndexPage.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedUpdateCheckStillStartsTheApp() throws Exception {
        // While a failure is set, the stub manager's b() answers with a failed task carrying this
        // exception instead of an info saying no update is available.
        c.c.a.c.a.a.b_2.setTestFailure(new java.io.IOException("store unreachable"));
        try {
            Robolectric.buildActivity(IndexCheck.class).setup();
            Intent next = AppRun.nextStarted();
            // Only the package of the next screen is checked, so either Guide or IndexPage passes
            // after the failed check.
            assertTrue(next.getComponent().getClassName().startsWith("jaltetix.phone.gip."));
            assertTrue(new File(StorageUtils.getStorageDir(RuntimeEnvironment.getApplication()) + "menu.xml").isFile());
        } finally {
            // The failure is held in a static field, so it is cleared even when an assert throws,
            // or later tests would see a failing update check.
            c.c.a.c.a.a.b_2.setTestFailure(null);
        }
    }

    @Test
    public void splashSubscribesTheDevicesPushTopic() throws Exception {
        Robolectric.buildActivity(IndexCheck.class).setup();
        AppRun.nextStarted();
        // The stub FirebaseMessaging keeps topics in a process-wide set and returns a copy of it
        // here.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("all_devices"));
    }
}
