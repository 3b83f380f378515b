package app.valnovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import app.account.UserSession;
import app.aldavio.ui.AldaVioDao;
import app.common.IdRes;
import host.AppRun;
import jaltetix.phone.gip.IndexCheck;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** "Book detail": the record, its holdings, the branches holding it on the map, and a refused hold. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {
    private MainTabActivity main;
    /**
     * Set by openDetail; text() and the tests read its contentView, so they need openDetail first.
     */
    private LibraryAccountFragment detail;

    @Before
    public void bookDetail() throws Exception {
        UserSession.getInstance().logout();
        main = AppRun.mainTabs();
    }

    /** The start-up stores the branches (AldaVioInfo) as the splash does. */
    public static void startUp() throws Exception {
        AppRun.device();
        // Robolectric's setup() drives the splash activity through create, start, resume and
        // visible, so its start-up work begins here.
        Robolectric.buildActivity(IndexCheck.class).setup();
        // Queries with an empty argument and ends the wait when exactly three branch rows are
        // stored.
        AppRun.runUntil("the branches", () -> new AldaVioDao(RuntimeEnvironment.getApplication()).queryKeepSites("").size() == 3);
    }

    private String text(int id) {
        return ((TextView) detail.contentView.findViewById(id)).getText().toString();
    }

    private void openDetail() {
        detail = (LibraryAccountFragment) AppRun.open(main, "Book detail");
        // The wait treats a non-null resultHandler as the sign that the record has loaded.
        AppRun.runUntil("the record", () -> detail.resultHandler != null);
    }

    @Test
    public void detailShowsTheRecordItsHoldingsAndTheBranchesOnTheMap() throws Exception {
        startUp();
        openDetail();

        assertEquals("The Harbour Lights|Author:Chen Mei-ling|Publisher:Harbour Press|Year:2025|ISBN:9789861234501|"
                + "Call number:863.57 8745|Availability:1 of 2 copies on the shelf|", BookSearchTest.texts(detail.contentView.findViewById(IdRes.text)));
        assertEquals("Holdings 2", text(IdRes.text_detail_collections_title) + " " + text(IdRes.text_detail_collections_dynamic));
        assertEquals("Hold|Inter-library hold|Add to my collection|Share", text(IdRes.text_detail_reserve) + "|"
                + text(IdRes.text_detail_branch_borrow) + "|" + text(IdRes.text_detail_favorite) + "|" + text(IdRes.text_detail_share));

        detail.contentView.findViewById(IdRes.rlt_detail_collections).performClick();
        BaseAccountFragment holdings = (BaseAccountFragment) AppRun.shown(main);
        // Availability reads 1 of 2 copies, and the holdings list has two rows; row 1 is the copy
        // on loan.
        AppRun.runUntil("the holdings", () -> holdings.listView != null && holdings.listView.getAdapter().getCount() == 2);
        assertEquals("Harbour Branch|Barcode:31001000012|Call number:863.57 8745|State:on loan, due 2027-01-05|",
                BookSearchTest.row(holdings.listView, 1));

        // Pops back to the detail page so that its menu offers item 300, the map.
        main.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(main).clickMenuItem(300);
        MapFragment map = (MapFragment) AppRun.shown(main);
        // Three branches are stored, but only two markers are expected, one for each branch
        // holding this book.
        AppRun.runUntil("the markers", () -> map.googleMap.markers.size() == 2);
        assertEquals("Main Library", map.googleMap.markers.get(0).a.title);
    }

    @Test
    public void aHoldAtABranchWithACopyOnTheShelfIsRefusedWithTheServersMessage() {
        BookSearchTest.logIn(main);
        openDetail();
        detail.contentView.findViewById(IdRes.text_detail_reserve).performClick();
        BaseAccountFragment branches = (BaseAccountFragment) AppRun.shown(main);
        AppRun.runUntil("the pick-up branches", () -> branches.listView != null && branches.listView.getAdapter().getCount() == 3);
        ListView list = branches.listView;
        // Position 0 is passed together with its built row view; the click opens a choice dialog
        // whose first item is then picked.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The positive button submits the chosen option and shows a confirm dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm dialog is kept so that the wait can detect the next dialog, the server's
        // reply.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        AppRun.runUntil("the reply", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm);

        assertEquals("A copy is on the shelf at Main Library: borrow it there.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
