/*
 * Logs in through the Library > Account row, then drives the reader's pages: borrowed books with
 * renew, personal functions and holds, logout from the Library tab, borrow history sorting and
 * paging, the card application, the library card with its QR code, and self-service borrow from a
 * scanned barcode. Replies arrive after the clicks, so each step waits through AppRun.runUntil for
 * an adapter, a new alert or a visible panel before asserting. nextAlert spots a reply by
 * comparing the latest alert with the one seen before it.
 */
package app.valnovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.UserSession;
import app.common.IdRes;
import app.core.fragment.hylib.MyQrCodeFragment;
import app.list.batch.BatchListAdapter;
import app.menu.ItemFragment;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reader's records (lists, renew, cancel a hold, paging, logout) and the card and borrow pages. */
@RunWith(RobolectricTestRunner.class)
public class ReaderServicesTest {
    /**
     * Main tab activity built again before each test and shared by the helpers.
     */
    private MainTabActivity main;

    @Before
    public void loggedOut() throws Exception {
        // Every test starts logged out on a fresh main tab activity.
        UserSession.getInstance().logout();
        main = AppRun.mainTabs();
    }

    @Test
    public void borrowedBooksAreRenewedAfterConfirmation() {
        logIn("R1001", "0101");
        BaseAccountFragment records = list("Borrowed books");
        String row = rowText(records, 0);
        assertTrue(row, row.contains("River Town"));
        // The due date is taken from the row text right after "Due:" and parsed as an ISO date, so
        // the expected renewed date can be computed.
        LocalDate due = LocalDate.parse(value(row, "Due:"));

        BatchListAdapter adapter = (BatchListAdapter) records.adapter;
        ((BatchListAdapter.ViewHolder) adapter.getView(0, null, records.listView).getTag()).checkBox.performClick();
        adapter.actionMode.getMenu().performIdentifierAction(1, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Renew the selected books for 14 more days?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reply alert replaces the confirmation and gives the due date moved 14 days later.
        AlertDialog result = nextAlert(confirm);
        assertEquals("Renewed: River Town is due " + due.plusDays(14) + ".", shadowOf(result).getMessage().toString());
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The list reloads once the alert is dismissed; the first row then shows the new date.
        AppRun.runUntil("the renewed list", () -> rowText(records, 0).contains(due.plusDays(14).toString()));
    }

    @Test
    public void personalFunctionsOpenTheHoldsWhereOneIsCancelledThenLogOut() {
        logIn("R1001", "0101");
        BaseAccountFragment functions = list("Personal functions");
        assertTrue(LoginTest.texts(functions.contentView).contains("Hi~Lin Mei"));
        // The page greets the reader in its header and lists four entries, the second being Holds.
        assertEquals(4, functions.adapter.getCount());
        assertTrue(rowText(functions, 1).startsWith("Holds\n"));

        functions.listView.performItemClick(null, 1, 1);
        // The holds list is read once its adapter is set; its size is kept to check that exactly
        // one hold goes.
        BaseAccountFragment holds = loaded((BaseAccountFragment) AppRun.shown(main));
        int count = holds.adapter.getCount();
        String title = rowText(holds, 0).split("\n")[0];
        holds.listView.performItemClick(null, 0, 0);
        // Tapping a hold opens an item menu; its first item leads to the cancel confirmation named
        // by the hold's first text line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel the hold on " + title + "?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reply alert is confirmed, after which the list shrinks by one.
        nextAlert(confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.runUntil("the hold to go", () -> holds.adapter.getCount() == count - 1);

        // Going back reloads the functions page, so a new adapter object marks the reload as done.
        Object before = functions.adapter;
        main.getSupportFragmentManager().popBackStack();
        AppRun.shown(main);
        AppRun.runUntil("the functions again", () -> functions.adapter != before);
        functions.contentView.findViewById(IdRes.logoutBtn).performClick();
        // Logout leaves the functions page and clears the session account.
        AppRun.runUntil("logout", () -> AppRun.shown(main) != functions);
        assertNull(UserSession.getInstance().account);
    }

    @Test
    public void logoutFromTheLibraryTabGoesHome() {
        logIn("R1001", "0101");
        // Tab index 1 holds the Library list; idling the main looper applies the tab switch before
        // the list is read.
        MainTabActivity.tabViews.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoginTest.tap((ItemFragment) AppRun.shown(main), "Personal functions");
        BaseAccountFragment functions = loaded((BaseAccountFragment) AppRun.shown(main));

        functions.contentView.findViewById(IdRes.logoutBtn).performClick();
        AppRun.runUntil("logout", () -> UserSession.getInstance().account == null && AppRun.shown(main) != functions);
        // After logout the tab host is on tab 0, and a page that needs a login opens the login
        // page again.
        assertEquals(0, MainTabActivity.tabHost.getCurrentTab());
        assertTrue(AppRun.open(main, "Borrowed books") instanceof LoginFragment);
    }

    @Test
    public void borrowHistoryIsSortedAndPagedByTen() {
        logIn("R1001", "0101");
        BaseAccountFragment history = list("Borrow history");
        // Borrow history shows ten rows out of twelve records, with the total in the subtitle.
        assertEquals(10, history.adapter.getCount());
        assertEquals("共12筆", main.getSupportActionBar().getSubtitle().toString());
        assertTrue(rowText(history, 0).startsWith("Paper Boats\n"));

        // The sort menu opens a dialog whose positive button applies a sort by title.
        shadowOf(main).clickMenuItem(history.SORT_MENU_ID);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.runUntil("sorted by title", () -> rowText(history, 0).startsWith("A Map of Rain\n"));

        // Selecting row 9, the last of page one, then dragging upward from y 400 to 100 at the
        // list's end loads page two: the remaining 2 of 12 rows.
        history.listView.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        history.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        history.listView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        AppRun.runUntil("page 2", () -> history.adapter.getCount() == 2);
        assertTrue(rowText(history, 0).startsWith("Sea Glass\n"));
    }

    @Test
    public void applyPageLogsInAndListsThePersonalFunctions() {
        UserInfoFragment apply = (UserInfoFragment) AppRun.open(main, "Apply for a card");
        // Logged out, the apply page shows its apply button and a login form in its content view.
        assertEquals(View.VISIBLE, apply.applyButton.getVisibility());
        ((EditText) apply.contentView.findViewById(IdRes.account)).setText("R1001");
        ((EditText) apply.contentView.findViewById(IdRes.pw)).setText("0101");
        apply.contentView.findViewById(IdRes.loginBtn).performClick();

        // After the login the same page lists the personal functions, first Borrowed books.
        loaded(apply);
        assertEquals(View.VISIBLE, apply.libraryLoginLayout.getVisibility());
        assertTrue(rowText(apply, 0).startsWith("Borrowed books\n"));
    }

    @Test
    public void cardApplicationFromTheLoginPageRegistersAReaderWhoCanLogIn() {
        ItemFragment library = (ItemFragment) AppRun.open(main, "Library");
        LoginTest.tap(library, "Account");
        LoginFragment login = (LoginFragment) AppRun.shown(main);
        // The login page's apply section holds only the Apply for a card text, and clicking it
        // opens the apply page.
        assertEquals("Apply for a card\n", LoginTest.texts(login.applySection));
        login.applySection.performClick();
        UserInfoFragment apply = (UserInfoFragment) AppRun.shown(main);
        assertEquals("Apply for a card", main.getSupportActionBar().getTitle());
        assertTrue(LoginTest.texts(apply.loginPageLayout).endsWith("Apply online\n"));
        // Apply online shows the terms; agreeing opens a dynamic form.
        apply.applyButton.performClick();
        assertTrue(LoginTest.texts(apply.applyPageLayout).startsWith("Terms of the online application"));
        apply.contentView.findViewById(IdRes.applyAgreeBtn).performClick();
        AppRun.runUntil("the form", () -> AppRun.shown(main) instanceof DynamicFormFragment);
        DynamicFormFragment form = (DynamicFormFragment) AppRun.shown(main);

        ((EditText) DynamicFormFragment.findFieldView(form, "idNumber")).setText("E223456789");
        ((EditText) DynamicFormFragment.findFieldView(form, "pw")).setText("0312");
        // Menu item 1 submits; with Name empty only the required-field alert appears, and the same
        // item submits again once Name is filled.
        shadowOf(main).clickMenuItem(1);
        assertEquals("必填欄位:Name\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) DynamicFormFragment.findFieldView(form, "name")).setText("Chen Hui");
        shadowOf(main).clickMenuItem(1);
        // The welcome alert carries the new card number; value takes the text after "card number
        // is ", so "R1234." is returned and its period is stripped before logging in.
        AlertDialog result = nextAlert(ShadowAlertDialog.getLatestAlertDialog());
        String message = shadowOf(result).getMessage().toString();
        assertTrue(message, message.startsWith("Welcome, Chen Hui. Your card number is R"));
        assertEquals("Apply for a card", shadowOf(result).getTitle().toString());
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming returns to the same apply page instance.
        AppRun.runUntil("the apply page again", () -> AppRun.shown(main) == apply);

        logIn(value(message, "card number is ").replace(".", ""), "0312");
        // The new reader logs in with the password given on the form, and the session name is the
        // one typed.
        assertEquals("Chen Hui", UserSession.getInstance().name);
    }

    @Test
    public void libraryCardShowsTheCardTextAndATimedQrCode() throws Exception {
        logIn("R1001", "0101");
        LibraryCardFragment card = (LibraryCardFragment) AppRun.open(main, "Library card");
        // The greeting is filled from the session at once, while the card text arrives later.
        assertEquals("Mei 您好", card.userNameView.getText().toString());
        AppRun.runUntil("the card text", () -> card.cardContentView.getVisibility() == View.VISIBLE);
        assertEquals("Show this card at any branch.\nIt is valid for two years.", card.cardContentView.getText().toString());

        // After two seconds of idling the QR page's counter reads 598; after 600 more seconds the
        // code page is gone and the card page is shown again.
        card.genQrcodeButton.performClick();
        MyQrCodeFragment qr = (MyQrCodeFragment) AppRun.shown(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("598", qr.countDownView.getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) ((ViewGroup) qr.getView()).getChildAt(0)).getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row, which RGBLuminanceSource takes with
        // the same width and height for ZXing's QR reader.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals(UserSession.getInstance().getToken(), new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertTrue(AppRun.shown(main) instanceof LibraryCardFragment);
    }

    @Test
    public void selfServiceBorrowLendsAScannedCopy() throws Exception {
        logIn("R3003", "3003");
        BorrowEntryFragment entry = (BorrowEntryFragment) AppRun.open(main, "Self-service borrow");
        // The entry page's first visible text line is the greeting built from the account number.
        assertEquals("R3003 您好", LoginTest.texts(entry.contentView).split("\n")[0]);
        AppRun.runUntil("the notice", () -> entry.contentText.getVisibility() == View.VISIBLE);
        assertEquals("Scan the barcode on the back cover to borrow a book.", entry.contentText.getText().toString());

        scan(entry, "B9001");
        LibraryAccountFragment copy = (LibraryAccountFragment) AppRun.shown(main);
        // The copy page is read once resultHandler is set.
        AppRun.runUntil("the copy", () -> copy.resultHandler != null);
        assertTrue(LoginTest.texts(copy.contentView).contains("Harbour Lights"));
        copy.contentView.findViewById(IdRes.btn_send_borrow_query).performClick();
        AppRun.runUntil("the loan", () -> copy.borrowResultPanel.getVisibility() == View.VISIBLE);
        String result = LoginTest.texts(copy.borrowResultPanel);
        // The loan runs 14 days from today, as the date in the result panel shows.
        assertTrue(result, result.contains("借閱成功") && result.contains(LocalDate.now().plusDays(14).toString()));

        // The latest alert is kept so the refusal can be told apart as a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Back returns to the entry page, where a second copy, held for another reader, is
        // scanned.
        scan((BorrowEntryFragment) shownAfterBack(), "B9002");
        AppRun.runUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("This copy is held for another reader.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Goes through Library > Account each time and asserts that the session holds the typed
     * account.
     */
    private void logIn(String account, String password) {
        LoginTest.tap((ItemFragment) AppRun.open(main, "Library"), "Account");
        LoginTest.submit((LoginFragment) AppRun.shown(main), account, password, false);
        AppRun.runUntil("login", () -> !(AppRun.shown(main) instanceof LoginFragment));
        assertEquals(account, UserSession.getInstance().account);
    }

    private BaseAccountFragment list(String item) {
        return loaded((BaseAccountFragment) AppRun.open(main, item));
    }

    /**
     * A list page is read only after its adapter is set.
     */
    private static BaseAccountFragment loaded(BaseAccountFragment records) {
        AppRun.runUntil("the list", () -> records.adapter != null);
        return records;
    }

    /**
     * Builds the row afresh from the adapter instead of reading the list's children.
     */
    private static String rowText(BaseAccountFragment records, int position) {
        return LoginTest.texts(records.adapter.getView(position, null, records.listView));
    }

    private static String value(String text, String label) {
        // The label is quoted so it matches literally; the value is the run of non-space
        // characters right after it, so in "card number is R1234." it is "R1234.". A missing label
        // fails with the whole text.
        Matcher matcher = Pattern.compile(Pattern.quote(label) + "(\\S+)").matcher(text);
        assertTrue(text, matcher.find());
        return matcher.group(1);
    }

    private static AlertDialog nextAlert(AlertDialog previous) {
        // Any alert other than previous counts as the reply; its type is not checked.
        AppRun.runUntil("the reply", () -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Fragment shownAfterBack() {
        // Pops the current page and returns the fragment shown afterwards.
        main.getSupportFragmentManager().popBackStack();
        return AppRun.shown(main);
    }

    /** The scanner app returns a barcode, as after a scan. */
    private void scan(BorrowEntryFragment entry, String barcode) {
        // A package with the scanner's name is installed in the shadow package manager before the
        // scan button is tapped.
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.google.zxing.client.android";
        shadowOf(main.getPackageManager()).installPackage(scanner);
        entry.contentView.findViewById(IdRes.btn_scanner).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        // The result is handed back as the scanner would: RESULT_OK with the barcode in
        // SCAN_RESULT and its format in SCAN_RESULT_FORMAT.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", barcode).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        // Callers read the page shown after the result is handled.
        AppRun.shown(main);
    }
}
