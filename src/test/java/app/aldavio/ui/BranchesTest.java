/*
 * Tests the branch pages under Robolectric, starting from the "Branches" list on the main tabs.
 * Before each test, start-up runs and the tabs are built fresh. A test then taps a list row to
 * reach that branch's detail page. Branch news loads in the background, so each test waits for
 * newsItems before it reads the page. The call path grants or refuses CALL_PHONE and reads started
 * intents from the application shadow. The map path checks markers, the camera target and the
 * answer to a location request fed back through the activity.
 */
package app.aldavio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.IdRes;
import app.valnovan.list.BookDetailTest;
import app.valnovan.list.BookSearchTest;
import app.valnovan.list.MapFragment;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** "Branches": the branches stored at start-up, a branch's page with its news, the call and the map. */
@RunWith(RobolectricTestRunner.class)
public class BranchesTest {
    /**
     * Built again before every test; openBranch and each test open their pages on this activity.
     */
    private MainTabActivity main;

    @Before
    public void branches() throws Exception {
        // Start-up must finish before the tabs are built, so the branches are stored when the list
        // page reads them.
        BookDetailTest.startUp();
        main = AppRun.mainTabs();
    }

    private AldaVioDetailFragment openBranch(int position) {
        AldaVioListFragment list = (AldaVioListFragment) AppRun.open(main, "Branches");
        // The row view is built here and passed to performItemClick, so the list's item listener
        // fires as a tap on that row would. The shown fragment is then cast, and the cast fails if
        // the tap opened some other page.
        list.listView.performItemClick(list.listView.getAdapter().getView(position, null, list.listView), position, 0);
        return (AldaVioDetailFragment) AppRun.shown(main);
    }

    /** The call the app started (the splash has started the guide before it). */
    private static Intent startedCall() {
        Intent started;
        // getNextStartedActivity removes one queued intent per call, so intents started earlier
        // are skipped until an ACTION_CALL turns up. If the queue holds no call, the loop returns
        // null and the caller's getAction throws.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && !Intent.ACTION_CALL.equals(started.getAction()));
        return started;
    }

    private static String text(View page, int id) {
        // The cast fails if the id belongs to a view that is not a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aBranchShowsItsHoursNewsCallAndMap() {
        AldaVioListFragment list = (AldaVioListFragment) AppRun.open(main, "Branches");
        // Builds rows 0 to 2 with a null convertView and joins every text with "|". This checks
        // both the stored names and their order in one string.
        assertEquals("4劃|Main Library|7劃|Harbour Branch|9劃|Hill Branch|", BookSearchTest.texts(list.listView.getAdapter().getView(0, null, list.listView))
                + BookSearchTest.texts(list.listView.getAdapter().getView(1, null, list.listView))
                + BookSearchTest.texts(list.listView.getAdapter().getView(2, null, list.listView)));

        AldaVioDetailFragment branch = openBranch(1);
        // newsItems stays null until the background news load completes; reading the views earlier
        // would see an empty page.
        AppRun.runUntil("the news", () -> branch.newsItems != null);
        assertEquals("Tue-Sat 09:00-17:00|20 Pier Street|07-5510333", text(branch.contentView, IdRes.lbs_period_tv) + "|"
                + text(branch.contentView, IdRes.lbs_address_btn) + "|" + text(branch.contentView, IdRes.lbs_phone_btn));
        assertEquals("12月|24|週\n四|Service|Closed on Christmas Eve afternoon|", BookSearchTest.texts(branch.newsContainer));

        // Granting the permission first makes the tap go straight to the confirm dialog rather
        // than to a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        branch.phoneButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call starts from a message posted to the main looper after the confirm, so the
        // looper is idled before the intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = startedCall();
        assertEquals(Intent.ACTION_CALL + " tel:07-5510333", call.getAction() + " " + call.getData());

        branch.addressButton.performClick();
        MapFragment map = (MapFragment) AppRun.shown(main);
        // The map shows every branch, three markers, and centres the camera on the tapped branch's
        // latitude.
        assertEquals(3, map.googleMap.markers.size());
        assertEquals(22.6151, map.googleMap.cameraTarget.latitude, 0.0001);

        // The button is found by position: the third child of the first child of the map's root.
        // Any change to that layout moves it.
        TextView allBranches = (TextView) ((ViewGroup) ((ViewGroup) map.getView()).getChildAt(0)).getChildAt(2);
        assertEquals("所有圖書館", allBranches.getText().toString());
        allBranches.performClick();
        // Two taps toggle the button twice, so the marker count must come back to three.
        allBranches.performClick();
        assertEquals(3, map.googleMap.markers.size());
    }

    @Test
    public void theBranchMapAsksForTheLocationAndRefusedSaysSo() {
        AldaVioDetailFragment branch = openBranch(0);
        AppRun.runUntil("the news", () -> branch.newsItems != null);
        branch.addressButton.performClick();
        MapFragment map = (MapFragment) AppRun.shown(main);

        ((ViewGroup) ((ViewGroup) map.rootView).getChildAt(0)).getChildAt(0).performClick();
        // Tapping the first child of the same bar asks for the location. The request is then
        // answered with a refusal through the activity, as the system would deliver it.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("請開啟GPS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBranchWithoutNewsHidesTheNewsAndACallWithoutPermissionIsRefused() {
        AldaVioDetailFragment branch = openBranch(2);
        AppRun.runUntil("the news", () -> branch.newsItems != null);
        // Branch 2 has no news, so once loading ends its news title is GONE.
        assertEquals(View.GONE, branch.contentView.findViewById(IdRes.newsListViewTitle).getVisibility());

        branch.phoneButton.performClick();
        // Without a prior grant, the call tap raises a permission request instead of the dialog.
        // Refusing it leads to an alert with a message.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("請先提供權限才能撥打電話", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
