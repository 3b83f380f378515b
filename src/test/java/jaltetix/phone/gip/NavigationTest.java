/*
 * Checks navigation between the home grid, the tabs and the menu list pages, plus the exit prompt.
 * Most tests start from AppRun.mainTabs, switch tabs by clicking entries in
 * MainTabActivity.tabViews, and tap rows by title through the tap helper, reading the shown page
 * from the content area after each step. Pages are compared by identity, so back must return the
 * same fragment instance.
 */
package jaltetix.phone.gip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.IdRes;
import app.menu.ItemFragment;
import app.menu.MenuGroupFragment;
import app.valnovan.list.LoginFragment;
import app.valnovan.list.LoginTest;
import host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home grid, the tab bar, the menu lists and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void homeGridOpensTheTappedItemsTab() throws Exception {
        AppRun.device();
        AppUtils.initConfig(RuntimeEnvironment.getApplication());
        IndexPage grid = Robolectric.buildActivity(IndexPage.class).setup().get();
        // Five grid cells are expected from the bundled menu.xml config.
        assertEquals(5, grid.gridView.getAdapter().getCount());

        grid.gridView.performItemClick(null, 1, 1);
        // Cell 1 should open the main tabs on tab 1, and the grid finishes itself.
        MainTabActivity main = AppRun.start(shadowOf(grid).getNextStartedActivity());
        assertTrue(grid.isFinishing()); // leaving the tabs leaves the app

        assertEquals(1, MainTabActivity.tabHost.getCurrentTab());
        assertEquals("library", ((ItemFragment) AppRun.shown(main)).menuId);

        // with the grid home on (menu.xml displayGridHome), the first tab leads back to the grid
        MainTabActivity.tabViews.get(0).performClick();
        // The next started activity is read from main's shadow and must be IndexPage, not a tab
        // switch.
        assertEquals(IndexPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabSwitchAndBack() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        // Index 4 is the fifth tab, "more"; idling lets its fragment transaction run.
        MainTabActivity.tabViews.get(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ItemFragment more = (ItemFragment) AppRun.shown(main);
        assertEquals("more", more.menuId);
        assertEquals(4, MainTabActivity.tabHost.getCurrentTab());

        // a row of the tab's list stacks its page (here a group list, every group open)
        tap(more, "Opening hours");
        MenuGroupFragment hours = (MenuGroupFragment) AppRun.shown(main);
        ExpandableListView groups = hours.rootView.findViewById(IdRes.mExpandableListView);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        // Group 1, the second group, is expanded without any tap.
        assertTrue(groups.isGroupExpanded(1));

        // AppRun.shown runs pending transactions itself, so no idle is needed after this back
        // press.
        main.onBackPressed();
        assertEquals(more, AppRun.shown(main));

        // back on a tab's own page asks before leaving; yes clears the session and closes
        UserSession.getInstance().account = "A123";
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, UserSession.getInstance().account);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTabsPageIsTheRootSoLogoutKeepsTheLibraryList() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        MainTabActivity.tabViews.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ItemFragment library = (ItemFragment) AppRun.shown(main);
        tap(library, "Account");
        LoginFragment login = (LoginFragment) AppRun.shown(main);
        LoginTest.submit(login, "R1001", "0101", false);
        // Waits both for login data and for the shown page to return to the library list, meaning
        // the login page has popped itself.
        AppRun.runUntil("login", () -> UserSession.getInstance().getLoginData() != null && AppRun.shown(main) == library);

        // Account again logs out; the tab's own list stays, under its own title
        tap(library, "Account");
        // The second tap on Account logs out; the wait ends once login data is cleared and the
        // library page's progress dialog is hidden.
        AppRun.runUntil("logout", () -> UserSession.getInstance().getLoginData() == null && !library.progressDialog.isShowing());
        assertEquals(library, AppRun.shown(main));
        assertEquals("Library", main.getSupportActionBar().getTitle());
    }

    @Test
    public void menuListOpensItsSubPage() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        ItemFragment home = (ItemFragment) AppRun.shown(main);

        tap(home, "More pages");

        ItemFragment sub = (ItemFragment) AppRun.shown(main);
        assertEquals("home_sub", sub.menuId);
        assertEquals("[Privacy, E-resource list, Reader page]", titles(sub));
        main.onBackPressed();
        assertEquals(home, AppRun.shown(main));
    }

    /** Taps the row of a menu list that shows this title. */
    static void tap(ItemFragment list, String title) {
        ListView rows = list.rootView.findViewById(IdRes.listView);
        for (int i = 0; i < list.items.size(); i++) {
            if (title.equals(list.items.get(i).get("title"))) {
                rows.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Builds the same bracketed form as List.toString from the items' titles; for example, titles
     * a and b give "[a, b]". An empty list gives only "]".
     */
    static String titles(ItemFragment list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.items.size(); i++) {
            out.append(i == 0 ? "[" : ", ").append(list.items.get(i).get("title"));
        }
        return out.append("]").toString();
    }
}
