/*
 * Opens a survey article from the news list and checks that a missing required answer blocks
 * sending, that a complete answer is sent and opens the feedback page, and that the saved flag
 * stops a second attempt. The QuestionnaireSubmitted preferences are cleared first, so the outcome
 * does not depend on an earlier run.
 */
package app.valnovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import app.content.CpFragment;
import app.content.TwoLevelsListFragment;
import host.AppRun;
import jaltetix.phone.gip.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The questionnaire of a news article: its form from the data source, the answers sent once only. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    /**
     * The survey is the article at position 3, clicked once the list adapter is set.
     */
    private static TwoLevelsListFragment tapSurvey(MainTabActivity main) {
        TwoLevelsListFragment news = (TwoLevelsListFragment) AppRun.open(main, "News by category");
        AppRun.runUntil("the articles", () -> news.listAdapter != null);
        news.mainListView.performItemClick(null, 3, 3);
        return news;
    }

    @Test
    public void theAnswersAreSentOnceThenTheFeedbackPageOpens() throws Exception {
        MainTabActivity main = AppRun.mainTabs();
        main.getSharedPreferences("QuestionnaireSubmitted", 0).edit().clear().commit();
        tapSurvey(main);
        DynamicFormFragment form = (DynamicFormFragment) AppRun.shown(main);
        AppRun.runUntil("the questions", () -> form.fieldViews != null);

        ((Spinner) DynamicFormFragment.findFieldView(form, "visits")).setSelection(1);
        shadowOf(main).clickMenuItem(1001);   // a required answer left empty: nothing is sent
        AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
        // The required-field alert names each missing question after its prefix, one per line.
        assertEquals("必填欄位:What should we improve?\n", shadowOf(required).getMessage().toString());
        // submitTask stays null, so no request was started.
        assertNull(form.submitTask);
        ((EditText) DynamicFormFragment.findFieldView(form, "comment")).setText("More seats");
        shadowOf(main).clickMenuItem(1001);
        // The thanks alert is a new dialog, so the wait ends once the latest alert is no longer
        // the required-field one.
        AppRun.runUntil("the thanks", () -> ShadowAlertDialog.getLatestAlertDialog() != required);
        assertEquals("感謝填寫", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.runUntil("the feedback page", () -> AppRun.shown(main) instanceof CpFragment);
        // Confirming stores a true flag under the survey id and opens the feedback page for that
        // same id.
        assertTrue(main.getSharedPreferences("QuestionnaireSubmitted", 0).getBoolean("Survey2026", false));
        assertEquals("Survey2026", ((CpFragment) AppRun.shown(main)).cpId);

        // Opened again, the set flag makes an alert appear in place of the form.
        tapSurvey(main);
        AppRun.shown(main);
        assertEquals("您已填寫過，謝謝您！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
