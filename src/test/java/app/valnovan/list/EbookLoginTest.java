/*
 * Tests the e-book pages. These open an EbookLoginDialog, tagged "Borrow_History_Dialog_Fragment",
 * whose WebView loads the e-book system's authCenter.jsp with the reader's data and an rdurl to go
 * on to. The first test logs in first, reads the URL from the dialog's WebView, and fetches it and
 * the history page directly with page(), which carries a session cookie between requests. The
 * second test starts logged out and checks that a login dialog appears instead of the e-book
 * dialog. It then submits the login and waits for the dialog holding the reader's account and the
 * my_ebook redirect.
 */
package app.valnovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import app.account.UserSession;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** "E-book lend history", "My e-books": the dialog signs the reader in to the e-book system and goes on to the page; logged out, the login comes first. */
@RunWith(RobolectricTestRunner.class)
public class EbookLoginTest {

    /** The e-book system's session cookie, kept as the web view keeps it. */
    private String cookie;

    /**
     * Sends the stored cookie if there is one, and keeps only the name=value part of any
     * Set-Cookie header; for example "JSESSIONID=abc; Path=/" becomes "JSESSIONID=abc".
     */
    private String page(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        // getInputStream sends the request, so the reply headers are read only after it.
        try (InputStream in = connection.getInputStream()) {
            if (connection.getHeaderField("Set-Cookie") != null) {
                cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theDialogSignsTheReaderInToTheEbookSystem() throws Exception {
        UserSession.getInstance().logout();
        MainTabActivity main = AppRun.mainTabs();
        BookSearchTest.logIn(main);
        AppRun.open(main, "E-book lend history");
        EbookLoginDialog dialog = (EbookLoginDialog) main.getSupportFragmentManager().findFragmentByTag("Borrow_History_Dialog_Fragment");

        String url = shadowOf(dialog.webView).getLastLoadedUrl();
        // Only the prefix up to data= and the redirect target are checked, not the data value
        // itself.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/ebook/service/authCenter.jsp?data="));
        assertTrue(url, url.endsWith("&rdurl=http://127.0.0.1:18080/ebook/lend_history"));
        // what the web view shows: the sign-in page names the reader, then sends it on to the history
        String signedIn = page(url);
        // The sign-in page must both name the reader and carry the history URL it moves on to.
        assertTrue(signedIn, signedIn.contains("as R1001.") && signedIn.contains("url=http://127.0.0.1:18080/ebook/lend_history"));
        // This request reaches the history only through the cookie the sign-in call stored.
        assertTrue(page("http://127.0.0.1:18080/ebook/lend_history").contains("Stars over the Hill"));
    }

    @Test
    public void loggedOutTheRowAsksForALoginFirst() throws Exception {
        UserSession.getInstance().logout();
        MainTabActivity main = AppRun.mainTabs();
        AppRun.open(main, "My e-books");
        // Logged out, opening the row creates no e-book dialog yet.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Borrow_History_Dialog_Fragment"));

        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        LoginTest.submit(login, "R1001", "0101");
        // The dialog appears only after the login has completed, so the test polls the fragment
        // manager for its tag.
        AppRun.runUntil("the e-book page", () -> main.getSupportFragmentManager().findFragmentByTag("Borrow_History_Dialog_Fragment") != null);
        EbookLoginDialog dialog = (EbookLoginDialog) main.getSupportFragmentManager().findFragmentByTag("Borrow_History_Dialog_Fragment");
        assertEquals("R1001", dialog.accountName);
        assertTrue(dialog.authUrl, dialog.authUrl.endsWith("&rdurl=http://127.0.0.1:18080/ebook/my_ebook"));
    }
}
