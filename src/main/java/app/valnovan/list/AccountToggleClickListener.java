/*
 * Toggles the account picker on a LoginFragment and keeps the fragment's pickerShowing flag in
 * step with it, or shows a toast when the account list is empty.
 */
package app.valnovan.list;

import android.view.View;
import android.widget.Toast;

public class AccountToggleClickListener implements View.OnClickListener {
    private final LoginFragment fragment;

    public AccountToggleClickListener(LoginFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        if (fragment.accounts.size() > 0) {
            // While the picker is not showing, this click opens it.
            if (!fragment.pickerShowing) {
                fragment.pickAccountSection.setVisibility(View.VISIBLE);
                fragment.pickerShowing = true;
            } else {
                // Closing the picker also reveals the login section, while opening it leaves that
                // section as it was.
                fragment.pickAccountSection.setVisibility(View.GONE);
                fragment.loginSection.setVisibility(View.VISIBLE);
                fragment.pickerShowing = false;
            }
            LoginFragment.hideKeyboard(fragment);
        } else {
            // Nothing toggles while the list is empty, and the toast asks the user to add an
            // account first.
            Toast.makeText(fragment.getContext(), "請先新增帳號", Toast.LENGTH_SHORT).show();
        }
    }
}
