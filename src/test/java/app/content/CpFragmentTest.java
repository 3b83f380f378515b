/*
 * Tests content pages on tabs that start from an installed device. The installed content is what
 * lets a page fall back to its stored copy. A page loads in the background, so each test waits for
 * its loadTask before reading the HTML last given to the WebView. The tests cover the site reply
 * being stored to disk and its tabs, the share and favourite actions, and the offline notice. They
 * also cover the calendar intent an event page starts.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.common.IdRes;
import app.common.StringResources;
import host.AppRun;
import jaltetix.phone.gip.IndexCheck;
import jaltetix.phone.gip.MainTabActivity;
import lib.common.io.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Content pages (Home > About, Home > More pages > Privacy, a news article): refreshed from the site, or the stored page with a notice without a network; an event's calendar action. */
@RunWith(RobolectricTestRunner.class)
public class CpFragmentTest {

    /** The main tabs after the splash has installed the bundled content, as on a device. */
    static MainTabActivity installed() throws Exception {
        // Order matters. The splash activity runs first and copies the bundled content. Its
        // started intent is then taken off the queue, so later getNextStartedActivity calls see
        // only intents started by the page. Only after that are the tabs built.
        AppRun.device();
        Robolectric.buildActivity(IndexCheck.class).setup();
        AppRun.nextStarted();
        return AppRun.mainTabs();
    }

    private static CpFragment open(MainTabActivity main, String item) {
        CpFragment page = (CpFragment) AppRun.open(main, item);
        // The page's HTML is set only when loadTask finishes, so reading it earlier would fail.
        AppRun.runUntil(item + " loaded", () -> page.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        return page;
    }

    private static String shown(CpFragment page) {
        // Returns the HTML from the WebView's last loadDataWithBaseURL call, which is how the page
        // shows its content.
        return shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aboutPageComesFromTheSiteWithTabsShareAndFavourite() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CpFragment page = open(installed(), "About");

        // The refreshed reply is written to cp/about/cp.xml under the storage path, so this also
        // proves the page saved it.
        String stored = new String(Files.readAllBytes(new File(StorageUtils.getStoragePath(app) + "cp/about/cp.xml").toPath()), "UTF-8");
        assertTrue(stored.contains("<TabName>Opening hours</TabName>"));
        LinearLayout tabs = page.rootView.findViewById(IdRes.category_container);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Overview", ((Button) tabs.getChildAt(0)).getText().toString());
        assertTrue(shown(page).contains("news, catalogue, your account"));

        // Tapping the second tab swaps the HTML to that tab's content.
        tabs.getChildAt(1).performClick();
        assertTrue(shown(page).contains("Tuesday to Sunday, 08:30 to 21:00"));

        // The share item is found by its menu id, Menu.FIRST + 3000.
        MenuItem share = page.menu.findItem(Menu.FIRST + 3000);
        assertEquals("分享至Facebook", share.getTitle().toString());
        page.onOptionsItemSelected(share);
        // The share address carries the page's own address, with id=about, as a parameter.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://127.0.0.1:18080/cp?id=about",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // The button toggles. The first tap stores an "about" entry in the "cp" JSON of
        // MyFavorites, and the second tap removes it, leaving "{}".
        page.favoriteButton.performClick();
        String favourites = app.getSharedPreferences("MyFavorites", 0).getString("cp", "");
        assertTrue(favourites, favourites.contains("\"about\":{"));
        page.favoriteButton.performClick();
        assertEquals("{}", app.getSharedPreferences("MyFavorites", 0).getString("cp", null));
    }

    @Test
    public void withoutANetworkThePageSaysSo() throws Exception {
        MainTabActivity main = installed();
        // With no active network info, the page treats the device as offline. It shows its stored
        // copy with the disconnect notice.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CpFragment page = open(main, "Privacy");

        assertEquals(main.getString(StringResources.common_networkDisconnectkMsg), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(page).contains("kept on this device only when you choose to be remembered"));
    }

    @Test
    public void eventPageAddsItsEventToTheCalendar() throws Exception {
        MainTabActivity main = installed();
        TwoLevelsListFragment list = (TwoLevelsListFragment) AppRun.open(main, "News by category");
        AppRun.runUntil("categories", () -> list.listAdapter != null);
        // The first category row opens an event page, which is the one carrying the calendar
        // action.
        list.mainListView.performItemClick(null, 0, 0);
        CpFragment page = (CpFragment) AppRun.shown(main);
        AppRun.runUntil("the event page", () -> page.loadTask.getStatus() == AsyncTask.Status.FINISHED);

        // The calendar item is found by its menu id, 5000.
        MenuItem calendar = page.menu.findItem(5000);
        assertEquals("Add to calendar", calendar.getTitle().toString());
        page.onOptionsItemSelected(calendar);
        Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, insert.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.getType());
        assertEquals("Author talk at the Main Library", insert.getStringExtra("title"));
        // The begin and end extras are epoch milliseconds, and they are formatted in the JVM's
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals("2027-01-16 08:00", format.format(new Date(insert.getLongExtra("beginTime", 0))));
        assertEquals("2027-01-16 17:00", format.format(new Date(insert.getLongExtra("endTime", 0))));
    }
}
