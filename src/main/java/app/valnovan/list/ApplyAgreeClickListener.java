/*
 * On a tap, fetches the page named by the fragment's sourceType and sourceValue with a
 * DataSyncTask stored on the fragment. When the task finishes, the registration form opens in
 * place of the current tab content. The form gets the fragment's name as its title and the reply's
 * first action as its submit target.
 */
package app.valnovan.list;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.IdRes;
import app.library.parser.PageXmlHandler;
import app.request.DataSyncTask;
import app.request.SyncCallback;

import java.util.ArrayList;
import java.util.Map;

/**
 * After the terms are accepted, loads the registration form (module:method of this page) and opens
 * it in a DynamicFormFragment, the first tab group as its fields and the first action as submit.
 */
public class ApplyAgreeClickListener implements View.OnClickListener {

    public final UserInfoFragment fragment;

    public ApplyAgreeClickListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.applyTask = new DataSyncTask(fragment.getActivity(), null,
                fragment.sourceType + ":" + fragment.sourceValue);
        // The callback is added before execute so it is already in place when the task finishes.
        fragment.applyTask.listeners.add(new SyncCallback() {
            @Override
            public void onSuccess() {
                // A missing handler or a failed sync stops here, and no form opens.
                if (fragment.applyTask.handler == null || !fragment.applyTask.succeeded) {
                    return;
                }
                PageXmlHandler handler = (PageXmlHandler) fragment.applyTask.handler;
                ArrayList<Map<String, Object>> dataSet = handler.tabGroups.get(0);
                Map<String, String> insertAction = handler.actionList.get(0);

                Bundle bundle = new Bundle();
                bundle.putString("title", fragment.name);
                // The action is joined as module:method; for example, submitModule "a" and
                // submitMethod "b" give "a:b".
                bundle.putString("action", insertAction.get("submitModule") + ":" + insertAction.get("submitMethod"));
                bundle.putString("name", insertAction.get("name"));
                bundle.putSerializable("data", dataSet);
                bundle.putString("submitType", "insert");

                Fragment form = new DynamicFormFragment();
                form.setArguments(bundle);
                FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(IdRes.realtabcontent, form);
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                // Adding the transaction to the back stack lets Back return to the page the form
                // replaced.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        fragment.applyTask.execute();
    }
}
