/*
 * On click, empties and unfocuses the nickname and account fields of an AddAccountFragment, pops
 * one back-stack entry and hides the keyboard.
 */
package app.valnovan.list;

import android.view.View;

public class ClearInputListener implements View.OnClickListener {

    public final AddAccountFragment fragment;

    public ClearInputListener(AddAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AddAccountFragment f = fragment;
        f.nicknameField.setText("");
        f.nicknameField.clearFocus();
        f.accountField.setText("");
        f.accountField.clearFocus();
        // popBackStack only queues the pop, so the keyboard is hidden while the fragment is still
        // attached.
        fragment.getActivity().getSupportFragmentManager().popBackStack();
        AddAccountFragment.hideKeyboard(fragment);
    }

}
