/*
 * Tests the "Services" page, a pager with a single GridMenuFragment whose cells carry their menu
 * XML Element as the view tag; button() finds a cell by that element's text attribute. Clicking
 * the phone cell shows a confirm dialog naming the number, and confirming requests CALL_PHONE. The
 * test feeds a denial, then grants the permission through the shadow application and confirms
 * again to get an ACTION_CALL intent. The main looper is idled after each confirmation so posted
 * work runs before the checks.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.w3c.dom.Element;

import app.common.IdRes;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** More > Services: the paged grid of the menu's Page items; a phone item asks, then dials. */
@RunWith(RobolectricTestRunner.class)
public class PagedGridTest {

    @Test
    public void phoneItemAsksThenDialsWithThePermission() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        PagerFragment pages = (PagerFragment) AppRun.open(main, "Services");
        assertEquals(1, pages.pagerAdapter.getCount());
        // With a single page, the grid is the first fragment in the pager's child fragment
        // manager.
        GridMenuFragment grid = (GridMenuFragment) pages.childFM.getFragments().get(0);
        View call = button(grid, "Call the library");

        // no permission yet: yes asks for it; refused, a notice shows and nothing is dialled
        call.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The message shows the number as configured, dash and '#' included.
        assertTrue(shadowOf(ask).getMessage().toString().contains("07-1234567#1"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Drains the activity started by the permission request, so the later assertNull sees only
        // what follows the denial.
        shadowOf(main).getNextStartedActivity(); // the system's permission screen
        // Invokes the activity's callback directly with the request's own code and permissions and
        // a denial, as the system would.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // A dialog other than the confirm dialog after the denial is the notice.
        assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(main).getNextStartedActivity());

        // granted: yes dials the number, '#' as a pause and without dashes
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // Worked example: "07-1234567#1" drops its dash to give 071234567, and its '#' becomes ','
        // for the pause, giving 071234567,1.
        assertEquals("tel:071234567,1", dial.getDataString());
    }

    /**
     * Package-private, so other tests in app.menu can use it; it scans only the direct children of
     * menuItemContainer, skips cells whose tag is not an Element, and fails when nothing matches.
     */
    static View button(GridMenuFragment grid, String text) {
        ViewGroup cells = grid.getView().findViewById(IdRes.menuItemContainer);
        for (int i = 0; i < cells.getChildCount(); i++) {
            Object item = cells.getChildAt(i).getTag();
            if (item instanceof Element && text.equals(((Element) item).getAttribute("text"))) {
                return cells.getChildAt(i);
            }
        }
        throw new AssertionError("no grid item " + text);
    }
}
