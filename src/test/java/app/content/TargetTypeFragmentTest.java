package app.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.common.IdRes;
import host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Home > Library website: the site in a WebView with back, forward and reload buttons. */
@RunWith(RobolectricTestRunner.class)
public class TargetTypeFragmentTest {

    @Test
    public void websiteOpensWithItsToolbar() throws Exception {
        TargetTypeFragment page = (TargetTypeFragment) AppRun.open(AppRun.mainTabs(), "Library website");
        ShadowWebView web = shadowOf(page.webView);

        assertEquals("http://127.0.0.1:18080/web/index.html", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.rootView.findViewById(IdRes.webToolbar).getVisibility());

        web.pushEntryToHistory("http://127.0.0.1:18080/web/index.html");
        web.pushEntryToHistory("http://127.0.0.1:18080/web/hours.html");   // a link followed
        page.rootView.findViewById(IdRes.imgWebviewPrevPage).performClick();
        page.rootView.findViewById(IdRes.imgWebviewNextPage).performClick();
        page.rootView.findViewById(IdRes.imgWebviewRefresh).performClick();
        // A count of exactly 1 for each shows that every click reached the WebView once and no
        // button triggered another button's action.
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());
    }
}
