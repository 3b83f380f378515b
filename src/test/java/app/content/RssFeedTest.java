/*
 * Exercises the News feed page, a BaseFragment whose items list of maps mirrors the RSS_content
 * table opened through RssDatabaseHelper. Each test opens the page through AppRun and waits for
 * loadTask to finish. column reads one key from every item, while readState queries is_read
 * straight from the database by guid. Feed changes are made by editing the served content DOM in
 * place and are undone in finally, because that document is shared by later tests.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.common.IdRes;
import app.rss.RssContentFragment;
import app.rss.RssDatabaseHelper;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;
import standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home > News feed: the RSS feed stored in rssdb, items marked read, new items on a later visit. */
@RunWith(RobolectricTestRunner.class)
public class RssFeedTest {

    /**
     * Returns only after loadTask is FINISHED, so items and the list adapter are filled by the
     * time the caller reads them.
     */
    private static BaseFragment open(MainTabActivity main) {
        BaseFragment page = (BaseFragment) AppRun.open(main, "News feed");
        AppRun.runUntil("feed loaded", () -> page.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        return page;
    }

    private static List<String> column(BaseFragment page, String name) {
        List<String> values = new ArrayList<>();
        for (Map<String, Object> item : page.items) {
            // String.valueOf turns a missing key into "null", so a comparison still works on rows
            // that lack the column.
            values.add(String.valueOf(item.get(name)));
        }
        return values;
    }

    private static String readState(String guid) {
        // Reads through a new helper's database, so the check sees what the page wrote rather than
        // what it shows; is_read is read as text and compared with "true".
        try (Cursor row = new RssDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT is_read FROM RSS_content WHERE guid = ?", new String[]{guid})) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    @Test
    public void feedIsStoredAndAnItemOpenedIsRead() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        BaseFragment page = open(main);

        assertEquals("[Branches closed on Labour Day, Book sale at the Harbour Branch, New opening hours]",
                column(page, "title").toString());
        // Three adapter rows for three items shows the list shows every stored item.
        assertEquals(3, ((ListView) page.rootView.findViewById(IdRes.listView)).getAdapter().getCount());

        ListView list = page.rootView.findViewById(IdRes.listView);
        // Position 0 is the first item listed; opening it shows its title and description and
        // marks its guid read in the table.
        list.performItemClick(null, 0, 0);
        RssContentFragment item = (RssContentFragment) AppRun.shown(main);
        assertEquals("Branches closed on Labour Day", ((TextView) item.rootView.findViewById(IdRes.titleText)).getText().toString());
        assertEquals("All branches are closed on 1 May.", ((TextView) item.rootView.findViewById(IdRes.descriptionText)).getText().toString());
        assertEquals("true", readState("http://127.0.0.1:18080/web/news/3.html"));
    }

    @Test
    public void itemMarkedReadStaysReadWhenTheFeedGainsItems() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        BaseFragment page = open(main);
        ListView list = page.rootView.findViewById(IdRes.listView);
        // The long-click listener is called directly, and item 0 of the dialog it raises is Mark
        // as read, applied to row 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // Mark as read
        assertEquals("true", readState("http://127.0.0.1:18080/web/news/2.html"));

        // the site publishes a newer item
        Element feed = (Element) StandInServer.ensureStarted().data("content").getElementsByTagName("feed").item(0);
        // The new item gets guid, pubDate and title attributes and is inserted before the first
        // item so that it heads the feed.
        Element added = feed.getOwnerDocument().createElement("item");
        added.setAttribute("guid", "http://127.0.0.1:18080/web/news/4.html");
        added.setAttribute("pubDate", "Sat, 04 May 2024 09:00:00 GMT");
        added.setAttribute("title", "Story time on Sunday");
        feed.insertBefore(added, feed.getElementsByTagName("item").item(0));
        // The added node is removed in finally, so the served feed goes back to three items
        // whatever the reopen does.
        try {
            page = open(main);
        } finally {
            feed.removeChild(added);
        }
        assertEquals("[Story time on Sunday, Branches closed on Labour Day, Book sale at the Harbour Branch, New opening hours]",
                column(page, "title").toString());
        // After the reopen, the row marked read has moved from index 1 to index 2 behind the new
        // item and still reads "true", while the new item at index 0 does not.
        assertEquals("true", column(page, "is_read").get(2));
        assertNotEquals("true", column(page, "is_read").get(0));
    }

    @Test
    public void aFeedWithNoItemsYetOpensAgain() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        Element feed = (Element) StandInServer.ensureStarted().data("content").getElementsByTagName("feed").item(0);
        List<Node> items = new ArrayList<>();
        // Items are removed one at a time and kept in order, since each removal shrinks the live
        // NodeList; finally appends them back in the same order.
        while (feed.getElementsByTagName("item").getLength() > 0) {
            items.add(feed.removeChild(feed.getElementsByTagName("item").item(0)));   // no items: no lastBuildDate
        }
        try {
            // The page is opened twice, and only the second visit is checked.
            open(main);
            BaseFragment again = open(main);
            assertEquals(View.GONE, again.progressBar.getVisibility());   // loaded, not stopped by an error
        } finally {
            for (Node item : items) {
                feed.appendChild(item);
            }
        }
    }
}
