/*
 * Drives the node list page through the main tabs and checks two outcomes: a tapped row opens a
 * new page of the same type listing that row's children, and a page with no children shows a
 * dialog titled with its name whose positive button takes the user back. Both tests reach the page
 * through AppRun.mainTabs and AppRun.open. They wait in loaded until the page's items are filled,
 * then read the titles straight from the adapter's row maps.
 */
package app.valnovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.IdRes;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home > More pages > E-resource list: information nodes (GIPInfoModel:LP) shown as cards, one level opening the next. */
@RunWith(RobolectricTestRunner.class)
public class TargetListFragmentTest {

    /**
     * Waits until the page's items field is non-null by driving the main looper through
     * AppRun.runUntil, then returns the page's list view. On a page that has already loaded, the
     * wait ends at once, so the tests can call this repeatedly on the same page.
     */
    private static ListView loaded(TargetListFragment page) {
        AppRun.runUntil("node loaded", () -> page.items != null);
        return page.contentView.findViewById(IdRes.listView);
    }

    /**
     * Reads the "title" entry of each adapter row, so every row item must be a Map. An empty
     * adapter gives an empty list, which prints as "[]".
     */
    @SuppressWarnings("unchecked")
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((Map<String, Object>) adapter.getItem(i)).get("title")));
        }
        return titles;
    }

    @Test
    public void nodeListOpensItsSubNodes() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        TargetListFragment page = (TargetListFragment) AppRun.open(main, "E-resource list");
        ListView list = loaded(page);
        assertEquals("[Newspaper archive, Science databases, Trial databases]", titles(list.getAdapter()).toString());

        // Position 1 is the second row, "Science databases". The page it opens is read from the
        // tab content area, not from the old page.
        list.performItemClick(null, 1, 1);
        TargetListFragment science = (TargetListFragment) AppRun.shown(main);
        assertEquals("[Science Direct, Encyclopedia, Physics]", titles(loaded(science).getAdapter()).toString());
        assertEquals("Science databases", science.name);

        // every level asks for its own node
        loaded(science).performItemClick(null, 2, 2);
        // Position 2 on the science page is "Physics", whose own node holds a single entry.
        assertEquals("[Physics archive]", titles(loaded((TargetListFragment) AppRun.shown(main)).getAdapter()).toString());
    }

    @Test
    public void emptyNodeSaysSoAndGoesBack() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        TargetListFragment page = (TargetListFragment) AppRun.open(main, "E-resource list");
        // Position 2 is "Trial databases". Its load is awaited before the dialog is read, so the
        // dialog is checked only after the items have arrived.
        loaded(page).performItemClick(null, 2, 2);
        TargetListFragment trial = (TargetListFragment) AppRun.shown(main);
        loaded(trial);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Trial databases", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the content area shows a page other than the trial page; assertSame then
        // requires it to be the original list instance, not a new one.
        AppRun.runUntil("back", () -> AppRun.shown(main) != trial);
        assertSame(page, AppRun.shown(main));
    }
}
