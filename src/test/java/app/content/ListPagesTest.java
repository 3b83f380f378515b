/*
 * Drives the Home tab's list pages under Robolectric through AppRun, which opens a page by its
 * label and polls until a condition holds. The News tests open a LandingPageFragment, wait for its
 * loadTask, and read row titles from the list adapter. Connectivity is switched off and back on
 * through the shadowed ConnectivityManager to show the list coming from the cached file. The
 * failure tests swap a static site URL in AppUtils and restore it in finally, because every later
 * test reads the same field. The category tests wait for listAdapter before touching tabs, rows or
 * the search panel.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.StringResources;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.search.SearchBar;
import lib.common.io.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** List pages of the Home tab: News (one list with a search bar, cached; a notice when the site does not answer) and News by category (tabs, local search). */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {

    /**
     * Opening is not enough to read the list: the page loads on an AsyncTask, so this polls until
     * the task status is FINISHED and only then returns the fragment.
     */
    private static LandingPageFragment openNews(MainTabActivity main) {
        LandingPageFragment page = (LandingPageFragment) AppRun.open(main, "News");
        AppRun.runUntil("news loaded", () -> page.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        return page;
    }

    /**
     * Rows may be Map items, read by their "title" key, where String.valueOf turns a missing key
     * into "null", or ArticleItem objects whose fields map holds the title; the unchecked cast
     * covers the Map branch.
     */
    @SuppressWarnings("unchecked")
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads through the adapter rather than the visible child views, so rows scrolled off
        // screen still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            titles.add(item instanceof Map ? String.valueOf(((Map<String, Object>) item).get("title"))
                    : ((app.busstop.nearby.ListPageDao.ArticleItem) item).fields.get("title"));
        }
        return titles;
    }

    @Test
    public void newsListComesFromTheSiteIsCachedAndSearched() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each call to openNews returns a fresh page reference, which is why page is reassigned
        // before each phase and never reused across them.
        MainTabActivity main = CpFragmentTest.installed();
        LandingPageFragment page = openNews(main);

        assertEquals("[Summer reading club opens, New self-service machines, Reading club for adults]",
                titles(page.rootView.findViewById(IdRes.listView)).toString());
        // The online load leaves lpnews.xml under the storage path, and the offline phase below
        // needs this file to exist.
        assertTrue(new File(StorageUtils.getStoragePath(app) + "lpnews.xml").isFile());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active NetworkInfo is saved so it can be put back after the offline phase; setting
        // it to null makes the device look offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        page = openNews(main);   // offline: the cached list
        // Three rows, the same count as the online list, shows the page fell back to the cached
        // file instead of ending empty.
        assertEquals(3, titles(page.rootView.findViewById(IdRes.listView)).size());

        shadowOf(network).setActiveNetworkInfo(online);
        page = openNews(main);
        SearchBar bar = page.rootView.findViewById(IdRes.cabinetSearchBar);
        assertEquals(View.VISIBLE, page.rootView.findViewById(IdRes.searchLayout).getVisibility());
        assertEquals("Search news", bar.searchEditText.getHint().toString());
        page.pageNumber = 2;   // as after a swipe to page 2: a new search starts at page 1
        bar.searchEditText.setText("club");
        bar.searchButton.performClick();
        // A separate reference is needed because page is reassigned above, and a lambda can only
        // capture an effectively final variable.
        LandingPageFragment searched = page;
        AppRun.runUntil("search", () -> searched.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("[Summer reading club opens, Reading club for adults]",
                titles(page.rootView.findViewById(IdRes.listView)).toString());

        bar.searchEditText.setText("zzz");   // no hits: no rows left from the search before
        bar.searchButton.performClick();
        AppRun.runUntil("search", () -> searched.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        // A search with no hits must show this toast and also empty the list, so that rows from
        // the "club" search do not stay on screen.
        assertEquals("本頁目前無資料", ShadowToast.getTextOfLatestToast());
        assertEquals(0, titles(page.rootView.findViewById(IdRes.listView)).size());
    }

    @Test
    public void aFailedDownloadEndsWithTheNoticeAndNoSpinner() throws Exception {
        MainTabActivity main = CpFragmentTest.installed();
        // The old URL is kept so the finally block can restore it even if opening throws; leaving
        // the static field changed would break every later test.
        String site = AppUtils.websiteCpUrl;
        AppUtils.websiteCpUrl = "http://127.0.0.1:1/cp?id=";   // the site does not answer
        LandingPageFragment page;
        try {
            page = openNews(main);
        } finally {
            AppUtils.websiteCpUrl = site;
        }
        // The failed download has to end with the without_network toast and the spinner hidden,
        // not with a spinner left running.
        assertEquals(main.getString(StringResources.without_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.rootView.findViewById(IdRes.progress_bar).getVisibility());
    }

    @Test
    public void categoriesThatDoNotLoadEndWithTheNoticeAndNoSpinner() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        // Same pattern as the News failure test, but for websiteLpUrl, the URL the category page
        // loads from.
        String site = AppUtils.websiteLpUrl;
        AppUtils.websiteLpUrl = "http://127.0.0.1:1/lp?id=";   // the site does not answer
        TwoLevelsListFragment page;
        try {
            page = (TwoLevelsListFragment) AppRun.open(main, "News by category");
        } finally {
            AppUtils.websiteLpUrl = site;
        }
        // This page is awaited by its progress bar turning GONE rather than by a load task; the
        // toast is checked only after that.
        AppRun.runUntil("no spinner", () -> page.progressBar.getVisibility() == View.GONE);
        assertEquals(main.getString(StringResources.without_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsByCategoryShowsOneTabPerCategory() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        TwoLevelsListFragment page = (TwoLevelsListFragment) AppRun.open(main, "News by category");
        // A non-null listAdapter is the signal that categories have loaded, so tabs and rows exist
        // from here on.
        AppRun.runUntil("categories", () -> page.listAdapter != null);

        LinearLayout tabs = page.contentView.findViewById(IdRes.category_container);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Events", ((Button) tabs.getChildAt(1)).getText().toString());
        assertEquals(4, titles(page.mainListView).size());

        // Clicking the Events tab narrows the list in place to its two articles, with nothing to
        // wait for.
        tabs.getChildAt(1).performClick();
        assertEquals("[Author talk at the Main Library, Film night]", titles(page.mainListView).toString());

        // Position 1 under Events is Film night; the CpFragment it opens having cpId c3 shows that
        // the row carries its article id to the content page.
        page.mainListView.performItemClick(null, 1, 1);
        CpFragment article = (CpFragment) AppRun.shown(main);
        AppRun.runUntil("article", () -> article.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("c3", article.cpId);
    }

    @Test
    public void newsByCategoryLocalSearchFiltersTheList() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        TwoLevelsListFragment page = (TwoLevelsListFragment) AppRun.open(main, "News by category");
        AppRun.runUntil("categories", () -> page.listAdapter != null);
        assertEquals(View.VISIBLE, page.contentView.findViewById(IdRes.searchPanel).getVisibility());

        // Setting the text alone filters the list, with no button press or load: "Film" leaves one
        // of the four rows, and the clear button brings all four back.
        page.searchText.setText("Film");
        assertEquals("[Film night]", titles(page.mainListView).toString());
        page.clearSearchButton.performClick();
        assertEquals(4, titles(page.mainListView).size());
    }
}
