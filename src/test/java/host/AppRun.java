package host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.XmlConfigLoader;
import jaltetix.phone.gip.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** Runs the app in Robolectric as a device would: storage mounted, stand-in server up, time passing. */
public final class AppRun {
    private AppRun() {
    }

    /** A device with its storage mounted and the app's servers answering on this machine. */
    public static void device() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInServer.ensureStarted();
    }

    /** Lets the main looper, background threads and the clock run until the condition holds. */
    public static void runUntil(String what, BooleanSupplier done) {
        // 20 seconds of wall time at most. Each pass advances the looper clock by 100 ms, so
        // posted delays pass faster than real time. The 10 ms sleep lets background threads run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs whatever the work that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, once it has started one. */
    public static Intent nextStarted() {
        // An array lets the lambda store the intent, since getNextStartedActivity hands each
        // intent out only once.
        Intent[] next = new Intent[1];
        runUntil("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; the class is loaded from that name.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs what the activity posted while it was being set up.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The main tabs as the splash leaves them: config read from the bundled menu.xml, the first tab open. */
    public static MainTabActivity mainTabs() throws Exception {
        device();
        // The config is read before the activity starts, as the splash does.
        AppUtils.initConfig(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class);
        intent.putExtra("position", 0);
        return start(intent);
    }

    /** Opens the first menu.xml item with this text as a tap on it does, and returns the page it shows. */
    public static Fragment open(MainTabActivity main, String itemText) {
        // "*" visits every element in document order, nested items included, so the first match
        // wins.
        NodeList nodes = XmlConfigLoader.getInstance().loadRootElement(main).getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if (itemText.equals(element.getAttribute("text"))) {
                // The element's attributes become the bundle that openFragment reads.
                AppUtils.openFragment(main, AppUtils.readAttributes(new Bundle(), element));
                shadowOf(Looper.getMainLooper()).idle();
                return shown(main);
            }
        }
        throw new AssertionError("no menu item " + itemText);
    }

    /** The page shown in the main tabs' content area. */
    public static Fragment shown(MainTabActivity main) {
        // Fragment commits are asynchronous. Without this, a page that was just opened would not
        // be found yet.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(IdRes.realtabcontent);
    }
}
