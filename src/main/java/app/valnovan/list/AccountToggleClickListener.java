package app.valnovan.list;

import android.view.View;
import android.widget.Toast;

/**
 * Toggles the saved account picker; with no saved accounts it only shows a toast.
 */
public class AccountToggleClickListener implements View.OnClickListener {
    private final LoginFragment fragment;

    public AccountToggleClickListener(LoginFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        if (fragment.accounts.size() > 0) {
            // pickerDismissed is true while the picker is showing, so this click opens it.
            if (!fragment.pickerDismissed) {
                fragment.pickAccountSection.setVisibility(View.VISIBLE);
                fragment.pickerDismissed = true;
            } else {
                fragment.pickAccountSection.setVisibility(View.GONE);
                fragment.loginSection.setVisibility(View.VISIBLE);
                fragment.pickerDismissed = false;
            }
            LoginFragment.hideKeyboard(fragment);
        } else {
            Toast.makeText(fragment.getContext(), "請先新增帳號", Toast.LENGTH_SHORT).show();
        }
    }
}
