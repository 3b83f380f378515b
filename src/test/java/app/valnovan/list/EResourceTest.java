/*
 * Tests the "E-resources" page: a view with type switches and three resource labels, each opening
 * a TargetListFragment for its information node. The test clicks E-books, waits for the node's
 * items, and checks the list name and its single row. It then goes back, switches to the second
 * type and opens Databases, whose row comes from that type's node.
 */
package app.valnovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import app.common.IdRes;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "E-resources": three types, each opening the list of its information node (GIPInfoModel:LP). */
@RunWith(RobolectricTestRunner.class)
public class EResourceTest {

    @Test
    public void aTypeOpensTheListOfItsNode() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        View types = AppRun.open(main, "E-resources").getView();
        // Both type labels and all three resource labels are visible at the same time.
        assertEquals("Single type|Multiple types|Databases|Journals|E-books|", BookSearchTest.texts(types));

        types.findViewById(IdRes.ebookTextView).performClick();
        TargetListFragment ebooks = (TargetListFragment) AppRun.shown(main);
        // The wait treats a non-null items field as the node's reply having arrived.
        AppRun.runUntil("the node", () -> ebooks.items != null);

        assertEquals("E-books", ebooks.name);
        ListView list = ebooks.contentView.findViewById(IdRes.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(BookSearchTest.row(list, 0).contains("E-book platform"));

        // the second type asks the node after each type's own
        main.onBackPressed();
        // After going back, the types page is looked up again from what is shown rather than
        // reused.
        types = AppRun.shown(main).getView();
        types.findViewById(IdRes.typeLayout2).performClick();
        // Clicking typeLayout2 before dbTextView selects the second type, so the databases come
        // from that type's node.
        types.findViewById(IdRes.dbTextView).performClick();
        TargetListFragment databases = (TargetListFragment) AppRun.shown(main);
        AppRun.runUntil("the node", () -> databases.items != null);
        assertTrue(BookSearchTest.row(databases.contentView.findViewById(IdRes.listView), 0).contains("Database search"));
    }
}
