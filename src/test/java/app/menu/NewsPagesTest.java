package app.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import app.common.IdRes;
import app.valnovan.list.BookSearchTest;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.utils.DateChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home > News calendar (the library news of the days a date chooser shows) and Home > News links; a row opens its link. */
@RunWith(RobolectricTestRunner.class)
public class NewsPagesTest {

    /** Both pages load behind a progress dialog. */
    private static void loaded() {
        // Assumes the latest dialog is the progress dialog and waits until it is no longer
        // showing.
        AppRun.runUntil("the news", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh view for each position, so every row
            // is read whether or not the list has laid it out.
            out.append("[").append(BookSearchTest.texts(list.getAdapter().getView(i, null, list))).append("]");
        }
        return out.toString();
    }

    @Test
    public void aChosenWeekOrDayListsItsNewsAndARowOpensItsLink() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        MenuTpmlListFragment page = (MenuTpmlListFragment) AppRun.open(main, "News calendar");
        loaded();
        DateChooser chooser = page.dateChooser;
        Calendar today = Calendar.getInstance();
        // set() replaces the year through the second but keeps the current milliseconds, which
        // none of the assertions depend on.
        today.set(2026, Calendar.DECEMBER, 9, 12, 0, 0);   // the device's date: Wednesday 9 December 2026
        chooser.baseTime = today.getTimeInMillis();
        // updateDates is called so the chooser rebuilds its dates from the new baseTime instead of
        // the real current date.
        chooser.updateDates();
        ListView list = page.rootView.findViewById(IdRes.listView);

        // From Wednesday 9 December, next week shows 13 to 19 December, the month label reads
        // 2026/12, and only the event on the 19th falls inside it.
        chooser.findViewById(IdRes.nextWeekBtn).performClick();   // 13 to 19 December
        loaded();
        assertEquals("2026/12", ((TextView) chooser.findViewById(IdRes.monthTV)).getText().toString());
        assertEquals("[12月|19|週\n六|Course|E-book workshop for beginners|]", rows(list));

        ((GridView) chooser.findViewById(IdRes.dateGridView)).performItemClick(null, 0, 0);   // Sunday 13th: 10 to 16 December
        loaded();
        assertEquals("[12月|12|週\n六|Talk|Reading club: stories of the harbour|]", rows(list));

        list.performItemClick(null, 0, 0);
        Intent link = shadowOf(main).getNextStartedActivity();
        // Action and data are joined into one string, so a mismatch in either prints both in the
        // failure message.
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:18080/web/news?id=n1", link.getAction() + " " + link.getDataString());
    }

    @Test
    public void newsLinksListTheSitesNewsAndARowOpensItsLink() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        MenuLinkListFragment page = (MenuLinkListFragment) AppRun.open(main, "News links");
        loaded();
        ListView list = page.rootView.findViewById(IdRes.listView);
        assertEquals("[Branches closed on Labour Day|][Book sale at the Harbour Branch|][New opening hours|]", rows(list));

        // Position 1 is the second row, "Book sale at the Harbour Branch", whose link is
        // news/2.html.
        list.performItemClick(null, 1, 1);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:18080/web/news/2.html", link.getAction() + " " + link.getDataString());
    }
}
