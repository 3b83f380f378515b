/*
 * Shows a form for adding an account with a nickname and hands the entry to
 * SaveAccountClickListener, which reads the two fields and writes the results back into this
 * fragment's public fields. The cancel button goes to ClearInputListener. onResume focuses the
 * nickname field and posts ShowKeyboardRunnable. On destroy, the last account read by the save
 * listener is handed to the owner of the callback.
 */
package app.valnovan.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;

import java.util.HashMap;
import java.util.Map;

public class AddAccountFragment extends Fragment {
    public View rootView;
    public LoginFragment.ListCallback callback;
    public String nickname;
    public String account;
    public EditText nicknameField;
    public EditText accountField;
    /**
     * Filled by SaveAccountClickListener on each save click from the stored "accountItems" JSON,
     * then used for the duplicate check and rewritten in full.
     */
    public Map<String, Object> accounts = new HashMap<String, Object>();
    /**
     * Static, so it must be assigned before onCreateView runs, or the toolbar gets whatever title
     * the previous instance left.
     */
    public static String toolbarTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_target_type_add_account, container, false);
        nicknameField = (EditText)rootView.findViewById(IdRes.nicknameET);
        accountField = (EditText)rootView.findViewById(IdRes.accountET);
        AppUtils.setToolbarTitle(getActivity(), toolbarTitle, null);

        Button cancelBtn = ((Button)rootView.findViewById(IdRes.cancelBtn));
        // Both listeners keep a reference to this fragment and read and write its fields directly.
        cancelBtn.setOnClickListener(new ClearInputListener(this));
        Button addBtn = ((Button)rootView.findViewById(IdRes.saveBtn));
        addBtn.setOnClickListener(new SaveAccountClickListener(this));
        return rootView;
    }

    @Override
    public void onDestroy() {
        // When set, the callback must be an AccountAddedCallback, because of the cast. The account
        // is passed on even if the last save was rejected, since the save listener assigns it
        // before validating.
        if (callback != null)
            ((AccountAddedCallback) callback).owner.pendingAccount = account;
        super.onDestroy();
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever field holds focus; the
     * fragment must still be attached to an activity.
     */
    public static void hideKeyboard(AddAccountFragment fragment) {
        InputMethodManager inputMethodManager = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(fragment.getActivity().getWindow().getDecorView().getWindowToken(), 0);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (nicknameField != null) {
            nicknameField.requestFocus();
            // Posted rather than run directly, so the keyboard is requested after the focused view
            // is attached to the window.
            nicknameField.post(new ShowKeyboardRunnable(this));
        }
    }
}
