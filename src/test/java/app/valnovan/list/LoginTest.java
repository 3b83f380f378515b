/*
 * Drives the app's login flows under Robolectric on a main tab activity, starting each test logged
 * out with no tmp.data file. Tests open pages through AppRun, type into the login page, the login
 * dialog or the saved-accounts pages, then check UserSession, the shown fragment, dialogs, toasts
 * and whether tmp.data exists. Login and logout replies arrive after the click, so each test
 * passes AppRun.runUntil a condition that marks the step as done, such as the login page no longer
 * being shown. The static helpers submit, tap, dialogMessage and texts are also called from
 * ReaderPageTest and ReaderServicesTest, so their signatures and text format are shared.
 */
package app.valnovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;

import com.google.firebase.messaging.FirebaseMessaging;

import app.account.UserSession;
import app.common.IdRes;
import app.core.fragment.hylib.MyQrCodeFragment;
import app.content.TargetTypeFragment;
import app.menu.ItemFragment;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;
import standin.PushReplies;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Library login (ReaderLogin), logout, remember-me, the pages that need a login first and the login's push topics. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Main tab activity built again before each test; the helpers that look up the shown fragment
     * read it.
     */
    private MainTabActivity main;

    @Before
    public void loggedOut() throws Exception {
        // The logout and the file delete come before the activity is built, so no test starts with
        // a session or remembered fields left by an earlier test.
        UserSession.getInstance().logout();
        savedLogin().delete();
        main = AppRun.mainTabs();
    }

    @Test
    public void accountRowLogsInThenLogsOut() {
        ItemFragment library = (ItemFragment) AppRun.open(main, "Library");
        tap(library, "Account");
        LoginFragment login = (LoginFragment) AppRun.shown(main);
        // remember is false here, which is why tmp.data must still be missing after this
        // successful login.
        submit(login, "R1001", "0101", false);
        // The login counts as done once the shown fragment is no longer a LoginFragment.
        AppRun.runUntil("login", () -> !(AppRun.shown(main) instanceof LoginFragment));

        assertEquals("Lin Mei", UserSession.getInstance().name);
        assertEquals("R1001", UserSession.getInstance().accountId);
        // The greeting joins the reader name and the unread count; for R1001 the reply gives one
        // new message.
        assertEquals("Hello ~ Lin Mei\nYou have 1 new message.", dialogMessage(ShadowDialog.getLatestDialog()));
        assertTrue(AppRun.shown(main) instanceof ItemFragment);
        assertFalse(savedLogin().exists());

        // Tapping the same Account row while logged in logs out instead of opening the login page;
        // getLoginData turning null marks the end.
        tap(library, "Account");
        AppRun.runUntil("logout", () -> UserSession.getInstance().getLoginData() == null);
        assertNull(UserSession.getInstance().account);
    }

    @Test
    public void wrongPasswordShowsTheServersReasonAndStaysLoggedOut() {
        ItemFragment library = (ItemFragment) AppRun.open(main, "Library");
        tap(library, "Account");
        LoginFragment login = (LoginFragment) AppRun.shown(main);
        // Password 9999 is refused. remember is true, yet tmp.data must still be missing
        // afterwards, so the login is only remembered when it succeeds.
        submit(login, "R1001", "9999", true);
        // ProgressDialog is a subclass of AlertDialog and is the latest alert while the request
        // runs, so the condition skips it and waits for the error alert itself.
        AppRun.runUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        assertEquals("Wrong card number or password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(UserSession.getInstance().account);
        assertTrue(AppRun.shown(main) instanceof LoginFragment);
        assertFalse(savedLogin().exists());
    }

    @Test
    public void twoSavedAccountsArePickedFromAndADuplicateIsRefused() {
        ItemFragment library = (ItemFragment) AppRun.open(main, "Library");
        tap(library, "Account");
        LoginFragment login = (LoginFragment) AppRun.shown(main);
        // The saved-accounts section is visible on the login page; picking from an empty store
        // gives a toast instead of a list.
        assertEquals(View.VISIBLE, login.accountEventSection.getVisibility());
        login.selectAccountButton.performClick();
        assertEquals("請先新增帳號", ShadowToast.getTextOfLatestToast());

        // Lower-case r1001 is saved first, and adding R1001 later is refused as a duplicate, so
        // saved numbers are compared without regard to case.
        addAccount(login.addAccountButton, "Mei", "r1001");
        // Each save returns to a login page, so the add button is taken from the LoginFragment
        // shown now, not from the first one.
        addAccount(((LoginFragment) AppRun.shown(main)).addAccountButton, "Yu", "R3003");
        AddAccountFragment duplicate = addAccount(((LoginFragment) AppRun.shown(main)).addAccountButton, "Mei 2", "R1001");
        assertEquals("This account is already saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cancel leaves the refused add page without saving, so only Mei and Yu are stored.
        duplicate.rootView.findViewById(IdRes.cancelBtn).performClick();

        login = (LoginFragment) AppRun.shown(main);
        login.selectAccountButton.performClick();
        row(login.accountList, "Yu").performClick();
        // Picking a row fills the account field masked: the last two characters are starred, so
        // R3003 shows as R30**.
        assertEquals("R30**", login.accountEdit.getText().toString());
        // The password is not filled in from a saved account, so it is typed before logging in.
        login.pwdEdit.setText("3003");
        login.loginButton.performClick();
        AppRun.runUntil("login", () -> !(AppRun.shown(main) instanceof LoginFragment));
        assertEquals("R3003", UserSession.getInstance().accountId);

        // The card page needs the login just made; its text becomes visible once loaded.
        LibraryCardFragment card = (LibraryCardFragment) AppRun.open(main, "Library card");
        AppRun.runUntil("the card text", () -> card.cardContentView.getVisibility() == View.VISIBLE);
        // Switch account opens the login page again; after the second login the same card instance
        // is shown again and reloads for the other account.
        card.switchAccountButton.performClick();
        login = (LoginFragment) AppRun.shown(main);
        login.selectAccountButton.performClick();
        row(login.accountList, "Mei").performClick();
        login.pwdEdit.setText("0101");
        login.loginButton.performClick();
        AppRun.runUntil("the other account's card", () -> AppRun.shown(main) == card && card.cardContentView.getVisibility() == View.VISIBLE);
        // The greeting uses the saved nickname Mei, not the reader name Lin Mei.
        assertEquals("Mei 您好", card.userNameView.getText().toString());
    }

    @Test
    public void savedAccountsPageAddsAndDeletesTheAccountsTheLoginPagePicksFrom() {
        ItemFragment library = (ItemFragment) AppRun.open(main, "Library");
        tap(library, "Saved accounts");
        AccountManagerFragment manager = (AccountManagerFragment) AppRun.shown(main);
        // The manager page finds its add button by id in its root view; accounts saved here land
        // in the store the login page reads.
        addAccount(manager.rootView.findViewById(IdRes.btn_add_account), "Mei", "R1001");
        addAccount(manager.rootView.findViewById(IdRes.btn_add_account), "Yu", "R3003");
        assertEquals(2, manager.accounts.size());

        row(manager.accountList, "Mei").findViewById(IdRes.deleteIV).performClick();
        // Delete asks for confirmation; idling the main looper runs the queued main-thread work so
        // the count below sees the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.accounts.size());

        tap(library, "Account");
        LoginFragment login = (LoginFragment) AppRun.shown(main);
        // The login page lists only Yu, so the delete on the manager page reached the shared
        // store.
        assertEquals(1, login.accounts.size());
        assertEquals("Yu", login.accounts.get(0).nickname);
        assertEquals("R3003", login.accounts.get(0).account);
    }

    @Test
    public void rememberedLoginIsFilledInOnBothLoginForms() {
        ItemFragment library = (ItemFragment) AppRun.open(main, "Library");
        tap(library, "Account");
        // remember is true, so this successful login writes tmp.data.
        submit((LoginFragment) AppRun.shown(main), "R1001", "0101", true);
        AppRun.runUntil("login", () -> !(AppRun.shown(main) instanceof LoginFragment));
        assertTrue(savedLogin().exists());
        // Logging out keeps tmp.data, so the next login page fills in from it.
        UserSession.getInstance().logout();

        tap(library, "Account");
        LoginFragment login = (LoginFragment) AppRun.shown(main);
        // The remembered account is shown masked, R1001 as R10**, while the password is shown as
        // stored and the switch is restored on.
        assertEquals("R10**", login.accountEdit.getText().toString());
        assertEquals("0101", login.pwdEdit.getText().toString());
        assertTrue(login.saveAccountSwitch.isChecked());
        login.loginButton.performClick();
        AppRun.runUntil("login with the saved card", () -> !(AppRun.shown(main) instanceof LoginFragment));
        // Logging in from the masked field still sets the full number R1001, so the mask is for
        // display only.
        assertEquals("R1001", UserSession.getInstance().account);
        UserSession.getInstance().logout();

        // While logged out, the website entry shows the app's login dialog, which fills both
        // fields from the same file without masking.
        AppRun.open(main, "Reader services website");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("R1001", ((EditText) dialog.findViewById(IdRes.account)).getText().toString());
        assertEquals("0101", ((EditText) dialog.findViewById(IdRes.pw)).getText().toString());
    }

    @Test
    public void pagesThatNeedALoginAskForItFirst() {
        AppRun.open(main, "Borrowed books");
        main.onBackPressed(); // Back leaves the login page and its page, as 取消 does
        AppRun.shown(main);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        // Opened again, the page waits behind the login page; after the login the borrowed-books
        // list replaces it once its adapter is set.
        AppRun.open(main, "Borrowed books");
        LoginFragment login = (LoginFragment) AppRun.shown(main);
        submit(login, "R1001", "0101", false);
        AppRun.runUntil("the borrowed books", () -> AppRun.shown(main) instanceof BaseAccountFragment
                && ((BaseAccountFragment) AppRun.shown(main)).adapter != null);
        BaseAccountFragment records = (BaseAccountFragment) AppRun.shown(main);
        // texts gathers the visible texts of the first row, built from the adapter.
        assertTrue(texts(records.adapter.getView(0, null, records.listView)).contains("River Town"));

        UserSession.getInstance().logout();
        // The website page asks through an alert dialog, not LoginFragment, and has no WebView
        // until that login completes.
        TargetTypeFragment page = (TargetTypeFragment) AppRun.open(main, "Reader services website");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(page.webView);
        submit(dialog, "R1001", "0101");
        AppRun.runUntil("the page after login", () -> page.webView != null);
        // The dialog login fills displayName from the reply.
        assertEquals("Lin Mei", UserSession.getInstance().displayName);
        // After the login the WebView loads an address on the loopback host.
        assertEquals("http://127.0.0.1:18080/web/index.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void myQrCodeAsksForALoginFirst() {
        // The QR page also needs a login first; once shown, its first child image holding a
        // drawable shows a code was drawn.
        AppRun.open(main, "My QR code");
        submit((LoginFragment) AppRun.shown(main), "R1001", "0101", false);
        AppRun.runUntil("the code", () -> AppRun.shown(main) instanceof MyQrCodeFragment);

        MyQrCodeFragment qr = (MyQrCodeFragment) AppRun.shown(main);
        assertNotNull(((ImageView) ((ViewGroup) qr.getView()).getChildAt(0)).getDrawable());
    }

    @Test
    public void loginDialogSubscribesTheAccountsTopicsAndSyncsItsChannel() {
        // A push token is stored in MyPreferences before the login, so the login has a token to
        // register.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit().putString("gcmTokenId", "tok-reader").commit();
        TargetTypeFragment page = (TargetTypeFragment) AppRun.open(main, "Reader services website");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        submit(dialog, "R1001", "0101");
        AppRun.runUntil("the page after login", () -> page.webView != null);

        // The dialog login subscribes a topic for all registered users and one made from the
        // lower-cased account: R1001 gives user_r1001.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(Arrays.asList("all_registered", "user_r1001")));
        // PushReplies.registered maps the stored token to the account once the channel sync is
        // answered, which can come after the page loads, so it is waited on by itself.
        AppRun.runUntil("the channel synced", () -> "R1001".equals(PushReplies.registered.get("tok-reader")));

        tap((ItemFragment) AppRun.open(main, "Library"), "Account");
        AppRun.runUntil("logout", () -> UserSession.getInstance().getLoginData() == null);
        // After logout the account's topic is gone; all_registered is not checked.
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("user_r1001"));
    }

    /** Types into the login page as a user does (account, then password) and taps Log in. */
    public static void submit(LoginFragment login, String account, String password, boolean remember) {
        // Each field is focused before it is filled, in the order a user would tap them.
        login.accountEdit.requestFocus();
        login.accountEdit.setText(account);
        login.pwdEdit.requestFocus();
        login.pwdEdit.setText(password);
        // true makes a successful login write tmp.data; false leaves no file.
        login.saveAccountSwitch.setChecked(remember);
        login.loginButton.performClick();
    }

    /** Types into the app's login dialog and taps its OK. */
    static void submit(AlertDialog dialog, String account, String password) {
        ((EditText) dialog.findViewById(IdRes.account)).setText(account);
        ((EditText) dialog.findViewById(IdRes.pw)).setText(password);
        // Each caller follows this with AppRun.runUntil on the page's result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps an add-account button and saves the account that the add page is given. */
    private AddAccountFragment addAccount(View addButton, String nickname, String account) {
        addButton.performClick();
        // The add page is whatever is shown after the tap; the cast fails the test if the button
        // opened something else.
        AddAccountFragment add = (AddAccountFragment) AppRun.shown(main);
        add.nicknameField.setText(nickname);
        add.accountField.setText(account);
        // After a save the previous page returns, or for a duplicate the add page stays with an
        // alert.
        add.rootView.findViewById(IdRes.saveBtn).performClick();
        AppRun.shown(main);
        // Returned so a caller can cancel an add page whose save was refused.
        return add;
    }

    /** The row of a saved-accounts list with this nickname, bound by the list's adapter as it is shown. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, String nickname) {
        // Rows are built rather than read from laid-out children: each position gets a fresh
        // holder of view type 0, is bound, and its nickname text is compared; the first match is
        // returned.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            if (nickname.equals(((TextView) holder.itemView.findViewById(IdRes.nicknameTV)).getText().toString())) {
                return holder.itemView;
            }
        }
        // An unknown nickname fails the test at once instead of returning null.
        throw new AssertionError("no saved account " + nickname);
    }

    /**
     * Finds the first item whose title entry equals text, clicks that position in the list view
     * and calls AppRun.shown on the list's activity, as the tests do after each navigation.
     */
    static void tap(ItemFragment list, String text) {
        for (int i = 0; i < list.items.size(); i++) {
            if (text.equals(list.items.get(i).get("title"))) {
                ListView listView = list.rootView.findViewById(IdRes.listView);
                // No row view is passed; the position is also given as the id.
                listView.performItemClick(null, i, i);
                AppRun.shown((MainTabActivity) list.getActivity());
                return;
            }
        }
        // The message prints every item map, so a failing run shows which titles were there.
        throw new AssertionError("no row " + text + " in " + list.items);
    }

    static String dialogMessage(android.app.Dialog dialog) {
        // Reads the framework message view by android.R.id.message, so it also works for the
        // greeting dialog taken from getLatestDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Every text shown in a view, one per line. */
    static String texts(View view) {
        // A view that is not VISIBLE adds nothing, nor do its children, so hidden sections drop
        // out.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Buttons and EditTexts are TextViews too, so they end the walk here; a group holding
            // "Lin Mei" and a logout button gives "Lin Mei\n" then the button's text and a
            // newline.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        // Views that are neither text nor groups, such as images, add an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Remembered-login file in the app's files directory; the tests read its presence as whether
     * remember was on at the last successful login.
     */
    private static File savedLogin() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "tmp.data");
    }
}
