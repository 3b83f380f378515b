/*
 * Walks a table of rows. Each row holds a menu item, the fragment class it must open, a sample
 * button id and the sample's page name. For each row the test opens the page, checks the notices
 * from Submit and Clear, then taps the sample button. It then checks that the page shown loads the
 * sample address. The Taiwan page appears five times, once per sample button, because each row
 * taps one button and reopens the page from the menu.
 */
package app.busstop.nearby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.common.IdRes;
import app.content.TargetTypeFragment;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** City > the four "all code" copy queries: Submit and Clear answer with a notice, each sample opens its page. */
@RunWith(RobolectricTestRunner.class)
public class CopyQueryTest {
    /**
     * Every sample address starts with this; each row's last column is appended, for example
     * SAMPLES + "copy_query_1".
     */
    private static final String SAMPLES = "http://127.0.0.1:18080/samples/";

    @Test
    public void samplesOpenTheirPages() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        Object[][] pages = {
                {"Copy query", CopyQueryFragment.class, IdRes.sample, "copy_query_2_1"},
                {"Copy query with certificate", CopyQueryWithCertFragment.class, IdRes.sample, "copy_query_1"},
                {"Copy query without apply", ChinaCopyQueryFragment.class, IdRes.sample, "copy_query_2_1"},
                {"Taiwan copy query", TaiwanCopyQueryFragment.class, IdRes.sample1, "copy_query_3_1"},
                {"Taiwan copy query", TaiwanCopyQueryFragment.class, IdRes.sample2, "copy_query_3_2"},
                {"Taiwan copy query", TaiwanCopyQueryFragment.class, IdRes.sample3, "copy_query_3_3"},
                {"Taiwan copy query", TaiwanCopyQueryFragment.class, IdRes.sample4, "copy_query_3_4"},
                {"Taiwan copy query", TaiwanCopyQueryFragment.class, IdRes.sample5, "copy_query_3_5"}};
        for (Object[] page : pages) {
            Fragment query = AppRun.open(main, (String) page[0]);
            // Compares exact classes, so a subclass of the expected fragment would fail.
            assertEquals(page[1], query.getClass());
            View form = query.getView();
            form.findViewById(IdRes.submit).performClick();
            assertEquals("查詢 實做中....", ShadowToast.getTextOfLatestToast());
            form.findViewById(IdRes.clear).performClick();
            assertEquals("清除文字  實做中....", ShadowToast.getTextOfLatestToast());

            // The sample tap pushes a TargetTypeFragment; the next row starts again by opening its
            // page from the menu.
            form.findViewById((Integer) page[2]).performClick();
            TargetTypeFragment sample = (TargetTypeFragment) AppRun.shown(main);
            assertEquals(SAMPLES + page[3], shadowOf(sample.webView).getLastLoadedUrl());
        }
    }
}
