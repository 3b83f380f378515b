/*
 * Opens the New books form, waits for its fields, selects the second month and submits through the
 * menu, then checks the query action of the results page and the two books it lists. Rows are read
 * with BookSearchTest.row, where each row starts with the title followed by '|'.
 */
package app.valnovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "New books": the query form from NewBookQueryItems, then the books catalogued in the chosen month. */
@RunWith(RobolectricTestRunner.class)
public class NewBookQueryTest {

    @Test
    public void theFormQueriesTheBooksCataloguedInAMonth() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        QueryResultFragment form = (QueryResultFragment) AppRun.open(main, "New books");
        // The fields can only be looked up once fieldViews is set.
        AppRun.runUntil("the form", () -> form.fieldViews != null);

        Spinner month = (Spinner) DynamicFormFragment.findFieldView(form, "month");
        assertEquals(4, month.getCount());
        assertEquals("2026-12", month.getSelectedItem());
        // Index 1 is the month after the default 2026-12 in the spinner, which the action below
        // shows as 2026-11.
        month.setSelection(1);
        // Menu item 1 submits the form and opens the results page.
        shadowOf(main).clickMenuItem(1);
        BaseAccountFragment books = (BaseAccountFragment) AppRun.shown(main);
        AppRun.runUntil("the books", () -> books.listView != null && books.listView.getAdapter() != null);

        // The chosen month is passed as the month parameter of the query action.
        assertTrue(books.action.startsWith("BookSearchModel:NewBookQuery&parameter=month:2026-11"));
        assertEquals(2, books.listView.getAdapter().getCount());
        assertTrue(BookSearchTest.row(books.listView, 0).startsWith("Stars over the Hill|"));
        assertTrue(BookSearchTest.row(books.listView, 1).startsWith("Programming with Rivers|"));
    }
}
