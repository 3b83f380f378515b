/*
 * After a questionnaire submission succeeds, shows a thank-you dialog titled with the form's
 * title. Its confirm button records the questionnaire id as submitted in private shared
 * preferences. It then leaves the form and opens a CpFragment for the same id in updatable mode.
 * Nothing is recorded or navigated if the dialog is closed without pressing confirm.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.IdRes;
import app.common.StringResources;
import app.content.CpFragment;
import app.request.SyncCallback;

public class QuestionnaireDialogCallback implements SyncCallback {
    private final DynamicFormFragment fragment;

    private final String targetId;

    public QuestionnaireDialogCallback(DynamicFormFragment frag, String tid) {
        fragment = frag;
        targetId = tid;
    }

    @Override
    public void onSuccess() {
        // show popup dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
        dialog.setTitle(fragment.title).setMessage("感謝填寫")
                .setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Set questionnaire state to submitted after successful submission
                        SharedPreferences pref = fragment.getActivity().getSharedPreferences("QuestionnaireSubmitted", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Entries are keyed by targetId with the value true; commit writes
                        // synchronously before the screen changes.
                        editor.putBoolean(targetId, true).commit();

                        // Go back to Questionnaire selection page, then enter cpanswer page
                        fragment.getActivity().getSupportFragmentManager().popBackStack();
                        // The pop is queued first, so the form leaves the back stack before the
                        // replace below runs. The new page is then stacked above whatever lay
                        // under the form.
                        FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();

                        Fragment cpanswerfragment = new CpFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("targetType", "cp");
                        // Uses the same targetId as the preference key, so the answer page and the
                        // submitted flag refer to one questionnaire.
                        bundle.putString("targetId", targetId);
                        bundle.putString("updateMode", "updatable");
                        bundle.putString("text", "問卷回饋");

                        cpanswerfragment.setArguments(bundle);
                        transaction.replace(IdRes.realtabcontent, cpanswerfragment);
                        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }).show();
    }

}
