package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.model2.TreeNode;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;
import standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home > Related links: the top list, a row's second level, a link, and the toolbar's back. */
@RunWith(RobolectricTestRunner.class)
public class RelatedLinksTest {

    private static RelatedFragment open(MainTabActivity main) {
        RelatedFragment page = (RelatedFragment) AppRun.open(main, "Related links");
        // The wait polls the loader's status rather than the adapter's count, so an empty result,
        // as in the second test, still counts as loaded.
        AppRun.runUntil("the links", () -> page.loader.getStatus() == AsyncTask.Status.FINISHED);
        return page;
    }

    private static String titles(RelatedFragment page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.listView.getAdapter().getCount(); i++) {
            // Adapter items are TreeNode objects; only their title field is compared, and the list
            // is formatted by List.toString as "[a, b]".
            titles.add(((TreeNode) page.listView.getAdapter().getItem(i)).title);
        }
        return titles.toString();
    }

    /** The toolbar's navigation (back) button. */
    private static View back() {
        // Scans the direct children of the static MainTabActivity.toolbar for the first
        // ImageButton, and fails the test when there is none.
        for (int i = 0; i < MainTabActivity.toolbar.getChildCount(); i++) {
            if (MainTabActivity.toolbar.getChildAt(i) instanceof ImageButton) {
                return MainTabActivity.toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    @Test
    public void aRowOpensItsLinksAndBackReturnsToTheTopList() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        RelatedFragment page = open(main);
        assertEquals("[Databases, Library website]", titles(page));

        // Position 0 is "Databases"; clicking it replaces the items in the same ListView with that
        // row's second level.
        page.listView.performItemClick(null, 0, 0);
        assertEquals("[Newspaper archive, Encyclopedia]", titles(page));
        back().performClick();
        assertEquals("[Databases, Library website]", titles(page));

        page.listView.performItemClick(null, 0, 0);
        page.listView.performItemClick(null, 1, 1);
        TargetTypeFragment link = (TargetTypeFragment) AppRun.shown(main);
        assertEquals("http://127.0.0.1:18080/web/db/encyclopedia.html", shadowOf(link.webView).getLastLoadedUrl());
    }

    @Test
    public void noRelatedLinksShowAnEmptyListWithoutAnError() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        Element related = (Element) StandInServer.ensureStarted().data("content").getElementsByTagName("related").item(0);
        List<Node> groups = new ArrayList<>();
        while (related.getFirstChild() != null) {
            groups.add(related.removeChild(related.getFirstChild()));
        }
        RelatedFragment page;
        try {
            page = open(main);
        } finally {
            // The nodes are re-appended in their original order even if opening the page throws,
            // because later tests read the same document.
            groups.forEach(related::appendChild);
        }
        assertEquals("[]", titles(page));
        // The absence of an alert dialog shows that empty data is treated as an empty list, not as
        // a load failure.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
