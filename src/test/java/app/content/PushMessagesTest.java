package app.content;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.List;

import app.account.UserSession;
import app.busstop.nearby.KaohsiungBusTest;
import app.common.IdRes;
import app.gcm.RegistrationStore;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home > Messages: the push messages the server sent to this device and to the logged-in account. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    @After
    public void logOut() {
        UserSession.getInstance().logout();
    }

    @Test
    public void messagesOfDeviceAndAccount() throws Exception {
        // a device registered for push earlier
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit().putString("gcmTokenId", "tok-reader-1").commit();
        // The token and the registered flag are both written before the main tabs are created, so
        // the page sees a registered device from its first request.
        RegistrationStore.setRegistered(RuntimeEnvironment.getApplication(), true);
        MainTabActivity main = AppRun.mainTabs();
        app.valnovan.list.BookSearchTest.logIn(main);

        List<String> rows = rows(main);
        assertEquals(List.of(" | 2024-05-01 09:00 | Your hold is ready at Main Library", " | 2024-05-02 10:30 | Book due in 3 days"), rows);
    }

    @Test
    public void unknownDeviceShowsTheFailure() throws Exception {
        MainTabActivity main = AppRun.mainTabs();

        List<String> rows = rows(main);
        assertEquals(1, rows.size());
        assertEquals(true, rows.get(0).startsWith("0 | "));
        assertEquals(true, rows.get(0).endsWith(" | 推播訊息接收失敗，請檢查相關推播服務"));
    }

    private static List<String> rows(MainTabActivity main) {
        NotificationFragment messages = (NotificationFragment) AppRun.open(main, "Messages");
        // The page fills listView only after its messages arrive, so the lambda polls for it
        // before any row is read.
        AppRun.runUntil("messages", () -> messages.listView != null);
        // The three ids pick, in order, the views read from each row; they are used here as they
        // stand.
        return KaohsiungBusTest.rows(messages.listView, IdRes.semaster, IdRes.classsName, IdRes.date_and_section);
    }
}
