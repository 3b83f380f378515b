/*
 * Checks that the application instance, a string resource and the AppTheme style all resolve in
 * one Robolectric run.
 */
package jaltetix.phone.gip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest, the aapt-built resources and the compiled app meet in one Robolectric run. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void applicationReadsItsResourcesAndTheme() {
        GipApplication application = (GipApplication) RuntimeEnvironment.getApplication();
        assertSame(application, GipApplication.instance);
        assertEquals("GIP", application.getString(app.common.R.string.app_name));

        // obtainStyledAttributes resolves against the theme just set, and hasValue(0) checks the
        // single requested attribute. The finally block recycles the array even when the assertion
        // fails.
        application.setTheme(app.common.R.style.AppTheme);
        TypedArray a = application.obtainStyledAttributes(new int[] {androidx.appcompat.R.attr.windowActionBar});
        try {
            assertTrue(a.hasValue(0));
        } finally {
            a.recycle();
        }
    }
}
