/*
 * Robolectric tests of the "Library guide" page. Each test opens the page through AppRun and reads
 * back the HTML that the page's WebView last received through loadDataWithBaseURL. One test first
 * writes a file into the app's storage folder. It expects that text, with the version placeholder
 * replaced by AppUtils.versionName, and a base URL pointing at the file. The other test writes
 * nothing and expects the bundled guide text with no placeholder left in it.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.common.AppUtils;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;
import lib.common.io.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home > Library guide: the stored copy of html/guide.html (links resolved in its folder), else the bundled one, with the version filled in. */
@RunWith(RobolectricTestRunner.class)
public class HtmlFragmentTest {

    /**
     * Returns the data argument of the WebView's last loadDataWithBaseURL call, so the assertions
     * see the HTML after substitution rather than a loaded URL.
     */
    private static String shown(MainTabActivity main) {
        HtmlFragment page = (HtmlFragment) AppRun.open(main, "Library guide");
        return shadowOf((android.webkit.WebView) page.rootView.findViewById(app.common.IdRes.web)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void storedCopyOfTheGuideIsShown() throws Exception {
        MainTabActivity main = CpFragmentTest.installed();
        // The path is built by plain string concatenation onto getBaseDir, so the stored copy sits
        // at that directory followed by html/guide.html.
        File stored = new File(StorageUtils.getBaseDir(RuntimeEnvironment.getApplication()) + "html/guide.html");
        Files.write(stored.toPath(), "<p>Updated guide, app {$$version$$}</p>".getBytes(StandardCharsets.UTF_8));

        assertTrue(shown(main).contains("Updated guide, app " + AppUtils.versionName));
        // relative links and images resolve against the stored copy's folder
        WebView web = ((HtmlFragment) AppRun.shown(main)).rootView.findViewById(app.common.IdRes.web);
        assertEquals("file://" + stored.getPath(), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void withoutAStoredCopyTheBundledGuideIsShown() throws Exception {
        String page = shown(AppRun.mainTabs());

        assertTrue(page, page.contains("Opening hours: Tuesday to Sunday"));
        // Checks that the placeholder is replaced in the bundled copy too, not only in a stored
        // one.
        assertFalse(page.contains("{$$version$$}"));
    }
}
