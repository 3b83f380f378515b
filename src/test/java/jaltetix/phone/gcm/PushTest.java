/*
 * Feeds GCM intents through GCMReceiver and GCMIntentService the way the deliver helper does, then
 * checks the notifications that result, what their tap intents open, and how registration tokens
 * reach the push server and the preferences. The notice helper delivers a message with a target
 * and returns its tap intent. The launch helper runs that intent through IndexCheckNavigator with
 * the guide flag chosen and returns the next activity, which AppRun.start then opens. The service
 * controller and startId are shared by every deliver call in a test, so later intents go to the
 * same running service.
 */
package jaltetix.phone.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.IndexCheckNavigator;
import app.content.CpFragment;
import app.content.LandingPageFragment;
import app.gcm.RegistrationStore;
import host.AppRun;
import jaltetix.phone.gip.Guide;
import jaltetix.phone.gip.IndexCheck;
import jaltetix.phone.gip.MainTabActivity;
import standin.PushReplies;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;

/** Push: a GCM message becomes a notification whose tap opens its target; GCM's registration reaches the push server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;
    /**
     * Null until the first deliver call; every later delivery in the same test reuses this
     * controller.
     */
    private ServiceController<GCMIntentService> service;
    /**
     * Grows by one for each delivery, so each startCommand gets a distinct id, starting at 1.
     */
    private int startId;

    /**
     * Runs before each test: mounts storage, starts the local server, and fetches the notification
     * manager whose shadow records posted notifications.
     */
    @Before
    public void device() throws Exception {
        AppRun.device();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messageNotificationOpensItsTarget() throws Exception {
        // notice waits for exactly one notification, so the test relies on starting with none
        // posted.
        Intent tap = notice("New page: About us", "about", "cp");
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New page: About us", shown.extras.getString(Notification.EXTRA_TEXT));

        // the tap starts the launcher, which hands the target on to the main tabs
        assertEquals("notification", tap.getAction());
        // it replaces the app's running screens: one main screen, whose exit leaves the app
        int replace = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with replace keeps only those two bits, so extra flags on the tap do not fail
        // the check, but a missing one does.
        assertEquals(replace, tap.getFlags() & replace);
        // Passing false to launch skips the guide, and the launcher's next activity is expected to
        // be MainTabActivity.
        MainTabActivity main = AppRun.start(launch(tap, false));
        Fragment target = AppRun.shown(main);
        assertTrue(target instanceof CpFragment);
        assertEquals("about", target.getArguments().getString(AppUtils.targetIdKey));
        // The test ends only after the page's load task has finished.
        AppRun.runUntil("the page", () -> ((CpFragment) target).loadTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void aTapThroughTheGuideKeepsItsTarget() throws Exception {
        Intent tap = notice("New page: About us", "about", "cp");

        // a first run: the launcher shows the guide, whose Skip leads on to the target
        Guide guide = AppRun.start(launch(tap, true));
        guide.findViewById(IdRes.btn_skip).performClick();
        MainTabActivity main = AppRun.start(AppRun.nextStarted());
        assertTrue(AppRun.shown(main) instanceof CpFragment);
        CpFragment page = (CpFragment) AppRun.shown(main);
        AppRun.runUntil("the page", () -> page.loadTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void aListNoticeOpensTheListUnderItsMessage() throws Exception {
        // AppRun.nextStarted on the next line takes the activity this first run started, so the
        // later launch call reads the activity that the tap starts.
        Robolectric.buildActivity(IndexCheck.class).setup();   // the content installed
        AppRun.nextStarted();
        Intent tap = notice("News this week", "news", "lp");

        MainTabActivity main = AppRun.start(launch(tap, false));
        LandingPageFragment list = (LandingPageFragment) AppRun.shown(main);
        AppRun.runUntil("the list loaded", () -> list.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        // The "news" list is expected to hold three rows and to put the message text in the
        // toolbar title.
        assertEquals(3, ((ListView) list.rootView.findViewById(IdRes.listView)).getCount());
        assertEquals("News this week", main.getSupportActionBar().getTitle());
    }

    @Test
    public void aCategoryListNoticeOpensItsCategories() throws Exception {
        Robolectric.buildActivity(IndexCheck.class).setup();
        AppRun.nextStarted();
        MainTabActivity main = AppRun.start(launch(notice("News by category", "news2", "lp"), false));
        LandingPageFragment list = (LandingPageFragment) AppRun.shown(main);
        AppRun.runUntil("the categories", () -> list.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        ListView categories = list.rootView.findViewById(IdRes.listView);
        // getView builds row 1 straight from the adapter, and its title view must read "Services".
        assertEquals("Services", ((TextView) categories.getAdapter().getView(1, null, categories).findViewById(IdRes.title)).getText());

        categories.performItemClick(null, 1, 1);   // that category's articles
        LandingPageFragment articles = (LandingPageFragment) AppRun.shown(main);
        // Requires the shown page to be a different fragment from the category list, then waits
        // for that page's own load; catCode holds the tapped category's code.
        AppRun.runUntil("the articles", () -> articles != list && articles.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("services", articles.catCode);
        assertEquals(2, ((ListView) articles.rootView.findViewById(IdRes.listView)).getCount());

        // Back pops the articles page, and idling the main looper lets the pop finish before the
        // shown page is read.
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppRun.shown(main) == list);
    }

    @Test
    public void messageWithoutTargetJustOpensTheApp() throws Exception {
        // The first message has a target id but no message text or targetType; the wait for
        // exactly one notification shows that only the second message, which has text, posts one.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("additionalData", "{\"targetId\":\"about\"}"));
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hello")
                .putExtra("additionalData", "{\"targetId\":\"about\"}"));
        AppRun.runUntil("the notification", () -> shadowOf(notifications).size() == 1);

        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // With no targetType, the tap is a plain ACTION_MAIN intent with no TARGET_ID extra.
        assertEquals(Intent.ACTION_MAIN, tap.getAction());
        assertNull(tap.getStringExtra("TARGET_ID"));
        assertEquals("Hello", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void registrationReachesThePushServer() throws Exception {
        // Config is read as in AppRun.mainTabs before the registration intent is handled.
        AppUtils.initConfig(app);
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "tok-new-device"));
        AppRun.runUntil("the device registered", () -> RegistrationStore.isRegistered(app));
        // The server's map records the token with an empty string value, and the token is also
        // saved under gcmTokenId in MyPreferences.
        assertEquals("", PushReplies.registered.get("tok-new-device"));
        assertEquals("tok-new-device", app.getSharedPreferences("MyPreferences", 0).getString("gcmTokenId", ""));

        // An "unregistered" intent with the same token should remove it from the server's map and
        // then clear the stored registered state; each change is waited on in turn.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "tok-new-device"));
        AppRun.runUntil("the device unregistered", () -> !PushReplies.registered.containsKey("tok-new-device"));
        AppRun.runUntil("the state stored", () -> !RegistrationStore.isRegistered(app));
    }

    @Test
    public void tokenTheServerMissedIsSentAtStartUp() throws Exception {
        // commit writes synchronously, so the token is stored before the check; isRegistered being
        // false means the token is saved but not yet confirmed.
        app.getSharedPreferences("MyPreferences", 0).edit().putString("gcmTokenId", "tok-offline").commit();
        assertFalse(RegistrationStore.isRegistered(app));

        // No intent is delivered here, so calling initConfig alone is expected to send the saved
        // token and mark the device registered.
        AppUtils.initConfig(app);
        AppRun.runUntil("the device registered", () -> RegistrationStore.isRegistered(app));
        assertTrue(PushReplies.registered.containsKey("tok-offline"));
    }

    /** A GCM message with a target, once its notification shows: the intent its tap sends. */
    private Intent notice(String message, String targetId, String targetType) {
        // additionalData is built as a JSON string by concatenation; for example, targetId "about"
        // with targetType "cp" gives {"targetId":"about","targetType":"cp"}.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
                .putExtra("additionalData", "{\"targetId\":\"" + targetId + "\",\"targetType\":\"" + targetType + "\"}"));
        AppRun.runUntil("the notification", () -> shadowOf(notifications).size() == 1);
        // getSavedIntent returns the intent wrapped inside the notification's content
        // PendingIntent.
        return shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    /** The launcher started by a tap, on a first run (the guide) or not: the activity it opens next. */
    private static Intent launch(Intent tap, boolean firstRun) {
        // Sets the static AppUtils.showGuide before the navigator runs, which chooses whether the
        // launcher leads to Guide.
        AppUtils.showGuide = firstRun;
        // The IndexCheck activity is built but not created; only its navigator runs, with the tap
        // as the activity's intent.
        new IndexCheckNavigator(Robolectric.buildActivity(IndexCheck.class, tap).get()).run();
        return AppRun.nextStarted();
    }

    /** What GCM does: a broadcast to GCMReceiver, which starts GCMIntentService with it. */
    private void deliver(Intent gcm) {
        // onReceive is called directly. The service it starts is only recorded, so it is read back
        // and started by hand.
        new GCMReceiver().onReceive(app, gcm);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // one running service takes every intent, as on a device
        service = service == null ? Robolectric.buildService(GCMIntentService.class, started).create() : service.withIntent(started);
        // Each call passes a new startId to the same controller.
        service.startCommand(0, ++startId);
    }
}
