/*
 * Runs the reader page from More pages: starting logged out after the splash screen has prepared
 * content, the reader tries a wrong and then a right password, reads the messages, deletes one,
 * opens another and logs out. Each step waits on the page's AsyncTask reaching FINISHED rather
 * than on what is shown. The page is read with LoginTest.texts and dialogMessage.
 */
package app.valnovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Map;

import app.account.UserSession;
import app.common.IdRes;
import app.content.CpFragment;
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

/** Home > More pages > Reader page: log in on the page, the reader's messages, delete one, log out. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPageTest {
    private MainTabActivity main;

    @Before
    public void loggedOut() throws Exception {
        // Logging out and deleting tmp.data first keeps the page's login part empty and its login
        // button shown at the start.
        UserSession.getInstance().logout();
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "tmp.data").delete();
        AppRun.device();
        Robolectric.buildActivity(IndexCheck.class).setup();   // the splash installs the content folder the page is kept in
        AppRun.nextStarted();
        main = AppRun.mainTabs();
    }

    private static void logIn(LibraryUserInfoFragment page, String account, String password) {
        ((EditText) page.rootView.findViewById(IdRes.account)).setText(account);
        ((EditText) page.rootView.findViewById(IdRes.pw)).setText(password);
        page.rootView.findViewById(IdRes.loginBtn).performClick();
        // Done when the login task reaches FINISHED, whether the login passed or failed.
        AppRun.runUntil("login", () -> page.loginTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void readerLogsInSeesAndDeletesMessagesThenLogsOut() {
        LibraryUserInfoFragment page = (LibraryUserInfoFragment) AppRun.open(main, "Reader page");
        assertTrue(LoginTest.texts(page.rootView).contains("登入"));
        assertFalse(LoginTest.texts(page.rootView).contains("登出"));

        logIn(page, "R1001", "9999");
        // A refused login leaves "false" under logined in the page's result map.
        assertEquals("false", page.loginResult.get("logined"));
        assertEquals("登入失敗", LoginTest.dialogMessage(ShadowAlertDialog.getLatestAlertDialog()));

        // Keep is checked before the good login, so it writes tmp.data, which refills the login
        // part after logout.
        page.keepCheckBox.setChecked(true);
        logIn(page, "R1001", "0101");
        // Logged in, the page's first texts are the reader name and then the logout button.
        assertTrue(LoginTest.texts(page.rootView).startsWith("Lin Mei\n登出\n"));
        ListView list = page.rootView.findViewById(IdRes.listView);
        assertEquals("Night Harbour is ready\nRiver Town is due soon\n", titles(list));

        // Long-pressing the first row and confirming deletes it; loadTask is null until a load
        // starts, so the wait checks for that first.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.runUntil("the list after the delete", () -> page.loadTask != null && page.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("River Town is due soon\n", titles(list));
        list.performItemClick(null, 0, 0);
        CpFragment message = (CpFragment) AppRun.shown(main);
        AppRun.runUntil("the message", () -> message.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        // Tapping the remaining message opens a CpFragment whose WebView is given HTML containing
        // its due date.
        assertTrue(shadowOf(message.webView).getLastLoadDataWithBaseURL().data.contains("Due 2025-07-10"));
        main.getSupportFragmentManager().popBackStackImmediate();   // back on the page, still logged in: it loads again
        AppRun.runUntil("the page again", () -> page.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("River Town is due soon\n", titles(page.rootView.findViewById(IdRes.listView)));

        page.logoutButton.performClick();
        assertTrue(LoginTest.texts(page.rootView).startsWith("R1001\n0101\n"));   // the login part, filled in from tmp.data
        assertFalse(LoginTest.texts(page.rootView).contains("登出"));
    }

    /**
     * Reads the title entry of each adapter item, which must be a Map, one line per row.
     */
    private static String titles(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(((Map<?, ?>) list.getAdapter().getItem(i)).get("title")).append('\n');
        }
        return out.toString();
    }
}
