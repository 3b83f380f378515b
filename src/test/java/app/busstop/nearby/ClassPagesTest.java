/*
 * Logs a user in through LoginTask, then opens the "Student class" and "Absence class" pages on
 * the main tabs. It checks the timetable URL each account gets and the absence rows. Login state
 * lives in the UserSession singleton, which both pages read. That singleton outlives a test, so
 * the @After logout keeps one test's login from reaching the next.
 */
package app.busstop.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.List;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.IdRes;
import app.core.fragment.module.AbsenceClassFragment;
import app.request.LoginTask;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** City > Student class / Absence class: the logged-in student's (or teacher's) timetable page and absences. */
@RunWith(RobolectricTestRunner.class)
public class ClassPagesTest {

    /**
     * UserSession is a single shared instance; without this logout, the next test would start
     * signed in.
     */
    @After
    public void logOut() {
        UserSession.getInstance().logout();
    }

    @Test
    public void classesAndAbsencesOfTheUser() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        // a student's id has 8 characters
        logIn(main, "S1234567", "4567");

        TargetTypeFragment timetable = (TargetTypeFragment) AppRun.open(main, "Student class");
        // The timetable URL is the student base URL with the id appended; for this login that
        // gives studentClassApiUrl + "S1234567".
        assertEquals(AppUtils.studentClassApiUrl + "S1234567", shadowOf(timetable.webView).getLastLoadedUrl());

        AbsenceClassFragment absences = (AbsenceClassFragment) AppRun.open(main, "Absence class");
        ListView list = absences.rootView.findViewById(IdRes.absence_class_listview);
        // The absences arrive in the background, and the adapter stays null until they do.
        AppRun.runUntil("absences", () -> list.getAdapter() != null);
        assertEquals(List.of("112-2 | Marine Biology | 2024-03-06 section 3", "112-2 | Chinese Literature | 2024-03-11 section 1"),
                KaohsiungBusTest.rows(list, IdRes.semaster, IdRes.classsName, IdRes.date_and_section));

        // A second login replaces the session without a logout. The four-character id must then
        // lead to the teacher URL instead of the student one.
        logIn(main, "T042", "0042");
        timetable = (TargetTypeFragment) AppRun.open(main, "Student class");
        assertEquals(AppUtils.teacherClassApiUrl + "T042", shadowOf(timetable.webView).getLastLoadedUrl());
    }

    /** Signs in as a reader of the stand-in's data, as the login page does. */
    private static void logIn(MainTabActivity main, String id, String password) {
        // execute returns at once, so runUntil polls until the task reports FINISHED before any
        // page reads the session.
        LoginTask task = new LoginTask(main, id, password, AppUtils.dataSourceUrl + "ReaderInfoModel:ReaderLogin", false, false);
        task.execute();
        AppRun.runUntil("login", () -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
    }

    @Test
    public void loggedOutAsksToLogIn() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        // Logs out at the start too, so no login made by start-up or an earlier test remains.
        UserSession.getInstance().logout();

        TargetTypeFragment timetable = (TargetTypeFragment) AppRun.open(main, "Student class");
        // Logged out, the page never creates its webView and shows a dialog instead.
        assertNull(timetable.webView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so that the next assertion sees the dialog raised by the absence page, not
        // this one.
        ShadowDialog.getLatestDialog().dismiss();

        AbsenceClassFragment absences = (AbsenceClassFragment) AppRun.open(main, "Absence class");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The adapter stays null, so no absence rows were loaded for the logged-out user.
        assertNull(((ListView) absences.rootView.findViewById(IdRes.absence_class_listview)).getAdapter());
    }
}
