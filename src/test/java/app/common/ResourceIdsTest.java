/*
 * Checks that the hand-written id classes hold the same numbers as the generated R classes. Both
 * are read by reflection, one pair of classes at a time. It also reads a few of those ids through
 * the application's own resources. Finally it inflates the splash layout to check that the views
 * looked up by id exist with the right types.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jaltetix.phone.gip.GipApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fixed ids of the first commit reach their resources, and layouts hold the views their code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyFixedIdIsTheResourceOfItsName() throws Exception {
        // Each hand-written class is paired with the generated class for the same resource type.
        assertSamePins(StringResources.class, R.string.class);
        assertSamePins(IntResourceIds.class, R.integer.class);
        assertSamePins(BoolResourceIds.class, R.bool.class);
        assertSamePins(ResIds.class, R.array.class);
        assertSamePins(RawResourceIds.class, R.raw.class);
    }

    @Test
    public void pinnedIdsReadTheirValues() {
        GipApplication application = (GipApplication) RuntimeEnvironment.getApplication();
        // A constant and a static-block id, read through the app's own code.
        assertEquals("GIP", application.getString(StringResources.app_name));
        // The login hint must be the same text whether read through R or through the application's
        // getLoginString key.
        assertEquals(application.getString(R.string.valnovan_login_id_hint),
                application.getLoginString("webpac.AppLogin.idHint"));
        // The integer resource is read through the hand-written id; a wrong id would make
        // getInteger throw.
        assertEquals(0, application.getResources().getInteger(IntResourceIds.badgeCount));
        assertTrue(application.getResources().getStringArray(ResIds.setting_items).length > 0);
    }

    @Test
    public void splashLayoutHoldsTheViewsIndexCheckUses() {
        // Inflated with a null parent, so layout params are not applied; only the ids and view
        // types are checked.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(LayoutRes.index_check, null);
        assertTrue(root.findViewById(IdRes.outly) instanceof RelativeLayout);
        assertTrue(root.findViewById(IdRes.progress_bar) instanceof ProgressBar);
        assertTrue(root.findViewById(IdRes.progress_circle_bar) instanceof ProgressBar);
        assertTrue(root.findViewById(IdRes.bg) != null && root.findViewById(IdRes.progress_bar_text) != null);
    }

    private static void assertSamePins(Class<?> pins, Class<?> generated) throws Exception {
        // Only static int fields are compared; other fields are skipped. The message names the
        // field, such as "StringResources.app_name". getField throws NoSuchFieldException when R
        // has no field of that name, which fails the test.
        for (Field field : pins.getDeclaredFields()) {
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                assertEquals(pins.getSimpleName() + "." + field.getName(),
                        field.getInt(null), generated.getField(field.getName()).getInt(null));
            }
        }
    }
}
