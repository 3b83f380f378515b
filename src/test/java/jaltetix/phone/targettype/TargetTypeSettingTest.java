/*
 * Robolectric tests of the settings screen and the Language page reached from the main tabs' More
 * entries. Each opens MainTabActivity through AppRun, picks an entry by name and acts on the
 * screen it starts, then reads the results back from the settings shared preferences,
 * AppUtils.currentLanguage, the list rows' value texts and the in-process PushReplies records. The
 * dialog steps idle the main looper before asserting so that posted work has run.
 */
package jaltetix.phone.targettype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import app.common.AppUtils;
import app.common.IdRes;
import app.content.CpFragment;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;
import standin.PushReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** More > Settings (language, notification topics and links) and More > Language. */
@RunWith(RobolectricTestRunner.class)
public class TargetTypeSettingTest {

    @Test
    public void settingsChooseTheLanguageAndOpenTheLinks() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        AppRun.open(main, "Settings");
        Intent intent = AppRun.nextStarted();
        assertEquals(TargetTypeSetting.class.getName(), intent.getComponent().getClassName());
        TargetTypeSetting settings = AppRun.start(intent);
        ListView rows = settings.findViewById(IdRes.listView);
        // the language, the notifications, then the About and Privacy links
        assertEquals(4, rows.getAdapter().getCount());

        // Row 0 is the language row; its click opens a single-choice dialog taken from the shadow
        // as the latest alert dialog.
        rows.performItemClick(null, 0, 0);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Position 2 in the language dialog is the one stored as en; the choice takes effect only
        // after the positive button.
        choice.getListView().performItemClick(null, 2, 2);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the work posted by the dialog has run before the preference
        // and the row are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", prefs().getString("supports_languages", null));
        assertEquals("en", AppUtils.currentLanguage);
        // The row's view is built again from the adapter, so the value text shows what the adapter
        // now holds.
        TextView value = rows.getAdapter().getView(0, null, rows).findViewById(IdRes.txt_item_value);
        assertEquals("English", value.getText().toString());

        // a cp link opens its page inside the settings screen
        rows.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        CpFragment page = (CpFragment) settings.getSupportFragmentManager().findFragmentById(IdRes.fragment_container);
        assertEquals("about", page.cpId);
        assertEquals("About", settings.getSupportActionBar().getTitle().toString());
        // The page loads through an AsyncTask, so the test waits for its status to be FINISHED
        // before checking the fragment is resumed.
        AppRun.runUntil("the page to load", () -> page.loadTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertTrue(page.isResumed());
    }

    @Test
    public void notificationTopicChosenInSettingsReachesThePushServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The push token is stored in MyPreferences before the tabs start, and the test waits
        // until PushReplies has a registration under that token.
        app.getSharedPreferences("MyPreferences", 0).edit().putString("gcmTokenId", "tok-settings").commit();
        // The language preference is set to en before the tabs open.
        prefs().edit().putString("supports_languages", "en").commit();
        MainTabActivity main = AppRun.mainTabs();
        AppRun.runUntil("the device registered", () -> PushReplies.registered.containsKey("tok-settings"));
        AppRun.open(main, "Settings");
        TargetTypeSetting settings = AppRun.start(AppRun.nextStarted());
        ListView rows = settings.findViewById(IdRes.listView);
        TextView name = rows.getAdapter().getView(1, null, rows).findViewById(IdRes.txt_item_name);
        assertEquals("Notifications", name.getText().toString());

        rows.performItemClick(null, 1, 1);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the topics dialog is events; the same position is then checked and confirmed.
        assertEquals("events", choice.getListView().getAdapter().getItem(1).toString());
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The topics sent for the token must be exactly the one-element list events, compared with
        // List.equals.
        AppRun.runUntil("the topic sent", () -> Arrays.asList("events").equals(PushReplies.nodes.get("tok-settings")));
        TextView value = rows.getAdapter().getView(1, null, rows).findViewById(IdRes.txt_item_value);
        assertEquals("events", value.getText().toString());
    }

    @Test
    public void languagePageStoresTheChoice() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        ListView languages = (ListView) AppRun.open(main, "Language").getView();
        // The Language page lists three languages and sets the action bar title to Language.
        assertEquals(3, languages.getCount());
        assertEquals("Language", main.getSupportActionBar().getTitle().toString());

        // Unlike the settings dialog, a tap on this list stores the choice at once with no confirm
        // button; position 1 gives gb.
        languages.performItemClick(null, 1, 1);

        assertEquals("gb", prefs().getString("supports_languages", null));
        assertEquals("gb", AppUtils.currentLanguage);
    }

    /**
     * The settings preferences file, opened in private mode, is where the language choice is kept
     * under supports_languages.
     */
    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
