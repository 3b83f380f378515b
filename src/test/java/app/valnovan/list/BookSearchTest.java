/*
 * Tests the Search tab and provides helpers that other tests share: logIn() signs in through
 * LoginTask, while texts() and row() flatten a view tree into "|"-separated text. Each test starts
 * logged out on fresh main tabs. search() waits for both spinners, chooses a field and a keyword,
 * clicks search and returns the fragment then shown. The zones (popular loans, new books, course
 * groupings and links) load asynchronously, so the tests wait on adapter counts before asserting.
 */
package app.valnovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.stream.Collectors;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.IdRes;
import app.common.R;
import app.request.LoginTask;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;
import standin.CatalogueReplies;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Search tab: its zones from the catalogue, a search and its results, a search without a match. */
@RunWith(RobolectricTestRunner.class)
public class BookSearchTest {
    private MainTabActivity main;
    private BookSearchFragment page;

    @Before
    public void searchTab() throws Exception {
        UserSession.getInstance().logout();
        main = AppRun.mainTabs();
    }

    /** Signs in as a reader of the stand-in's data, as the login page does. */
    public static void logIn(MainTabActivity main) {
        LoginTask task = new LoginTask(main, "R1001", "0101", AppUtils.dataSourceUrl + "ReaderInfoModel:ReaderLogin", false, false);
        task.execute();
        // Blocks until the task has finished so that callers see the session it set; it does not
        // check whether the login succeeded.
        AppRun.runUntil("login", () -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
    }

    /** Every text shown under a view, in order, each followed by "|". */
    public static String texts(View view) {
        // A hidden or gone view adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            // Text is trimmed and empty text is dropped, so blank labels leave no stray "|"; for
            // example " Author: " gives "Author:|".
            return text.isEmpty() ? "" : text + "|";
        }
        StringBuilder out = new StringBuilder();
        // The instanceof check in the loop condition makes a view that is neither a TextView nor a
        // group return "" without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    public static String row(ListView list, int position) {
        // Builds a fresh row view for the position with a null convertView, so any row can be read
        // whatever is laid out.
        return texts(list.getAdapter().getView(position, null, list));
    }

    private BaseAccountFragment search(String keyword, int field) {
        // Waits for both spinners; the first chooses the search field by index, and the title
        // search below uses index 1.
        AppRun.runUntil("search fields", () -> page.spinnerLayout != null && page.spinnerLayout.getChildCount() == 2);
        ((Spinner) page.spinnerLayout.getChildAt(0)).setSelection(field);
        ((EditText) page.contentView.findViewById(IdRes.search_edit)).setText(keyword);
        page.contentView.findViewById(IdRes.search_btn).performClick();
        // Returns whichever fragment is shown after the click, cast to the results fragment.
        return (BaseAccountFragment) AppRun.shown(main);
    }

    @Test
    public void searchTabShowsItsZonesAndATitleSearchListsTheMatches() {
        logIn(main);
        page = (BookSearchFragment) AppRun.open(main, "Search");
        RecyclerView popular = page.contentView.findViewById(R.id.rcl_popular_lend);
        ViewGroup newBooks = page.contentView.findViewById(R.id.new_books_container);
        ListView courses = page.contentView.findViewById(IdRes.listView);
        // Seven popular covers, seven new books, and an adapter on the course list mean all the
        // zones have loaded.
        AppRun.runUntil("the zones", () -> popular.getAdapter().getItemCount() == 7 && newBooks.getChildCount() == 7
                && courses.getAdapter() != null);

        assertEquals("Cooking by the Sea", page.newBooks.get(0).get("title"));
        // Each course row shows a grouping label and its count; the first three rows are
        // concatenated in order.
        assertEquals("依開課教師|2|依開課系所|3|依課程名稱|3|", row(courses, 0) + row(courses, 1) + row(courses, 2));
        assertEquals(8, ((ListView) page.contentView.findViewById(R.id.list_hyperlink)).getAdapter().getCount());
        assertTrue(CatalogueReplies.statistics.contains("R1001,1"));

        BaseAccountFragment results = search("harbour", 1);
        // The keyword "harbour" matches two titles, and the first row carries the full record
        // line.
        AppRun.runUntil("the results", () -> results.listView != null && results.listView.getAdapter().getCount() == 2);
        assertEquals("The Harbour Lights|Author:Chen Mei-ling|Publisher:Harbour Press|Year:2025|Call number:863.57 8745|",
                row(results.listView, 0));
        assertTrue(row(results.listView, 1).startsWith("Rivers and Harbours|"));
    }

    @Test
    public void aPopularCoverOpensItsOwnBook() {
        page = (BookSearchFragment) AppRun.open(main, "Search");
        RecyclerView popular = page.contentView.findViewById(R.id.rcl_popular_lend);
        ViewGroup newBooks = page.contentView.findViewById(R.id.new_books_container);
        // Waits for a bound view holder at position 1, not just an item count, because the click
        // needs its itemView.
        AppRun.runUntil("the zones", () -> popular.findViewHolderForAdapterPosition(1) != null && newBooks.getChildCount() == 7);
        popular.findViewHolderForAdapterPosition(1).itemView.performClick();
        LibraryAccountFragment detail = (LibraryAccountFragment) AppRun.shown(main);
        AppRun.runUntil("the record", () -> detail.resultHandler != null);

        assertEquals("The Harbour Lights", detail.getArguments().getString("title"));
        // The action argument ends with id:1001, so the detail page asks for the clicked cover's
        // book, not the first cover's.
        assertTrue(detail.getArguments().getString("action"), detail.getArguments().getString("action").endsWith("id:1001"));
    }

    @Test
    public void theTeacherZoneGroupsTheCoursesAndOpensACoursesBooks() {
        page = (BookSearchFragment) AppRun.open(main, "Search");
        ListView zone = page.contentView.findViewById(IdRes.listView);
        AppRun.runUntil("the teacher zone", () -> zone.getAdapter() != null);
        // Row 0 of the zone is the grouping by teacher, and clicking it opens an
        // ExpandableBookFragment.
        zone.performItemClick(zone.getAdapter().getView(0, null, zone), 0, 0);
        ExpandableBookFragment teachers = (ExpandableBookFragment) AppRun.shown(main);

        // Groups are maps whose "group" entry is the teacher's name, listed in order.
        assertEquals("[Prof. Chen, Prof. Lin]", teachers.groups.stream().map(group -> group.get("group")).collect(Collectors.toList()).toString());
        assertEquals("Modern Fiction", teachers.children.get(0).get(0).get("title"));
        ExpandableListView list = teachers.rootView.findViewById(IdRes.mExpandableListView);
        list.performItemClick(null, 1, 0);
        BaseAccountFragment books = (BaseAccountFragment) AppRun.shown(main);
        AppRun.runUntil("the course's books", () -> books.listView != null && books.listView.getAdapter() != null);
        // Row 1 of the opened course's list must be a book of that course.
        assertTrue(BookSearchTest.row(books.listView, 1).startsWith("Stars over the Hill|"));
    }

    @Test
    public void aSearchWithoutMatchShowsTheNoResultText() {
        page = (BookSearchFragment) AppRun.open(main, "Search");
        search("zzz", 0);
        AppRun.runUntil("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // With no match, the tab shows an alert dialog with this text instead of a results list.
        assertEquals("No books found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
