package app.valnovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import app.common.IdRes;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** "E-resources": a type opens its node list (GIPInfoModel:LP); a node without entries says so. */
@RunWith(RobolectricTestRunner.class)
public class EResourceTest {

    @Test
    public void databasesListTheirNodeAndAnEmptySubNodeSaysNoData() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        EResourceFragment types = (EResourceFragment) AppRun.open(main, "E-resources");
        types.getView().findViewById(IdRes.dbTextView).performClick();
        TargetListFragment databases = (TargetListFragment) AppRun.shown(main);
        AppRun.runUntil("the databases", () -> databases.items != null);

        assertEquals("Databases", databases.name);
        ListView list = databases.contentView.findViewById(IdRes.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(BookSearchTest.row(list, 0).contains("Newspaper archive"));
        assertTrue(BookSearchTest.row(list, 2).contains("Trial databases"));

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        TargetListFragment trial = (TargetListFragment) AppRun.shown(main);
        AppRun.runUntil("the reply", () -> trial.items != null);
        assertEquals("No data.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
