/*
 * Opens the add-account page for its account manager fragment by passing each click to
 * AccountManagerFragment.showAccountDetail.
 */
package app.valnovan.list;

import android.view.View;

public class AddAccountClickListener implements View.OnClickListener{
    public final AccountManagerFragment fragment;
    public AddAccountClickListener(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        AccountManagerFragment.showAccountDetail(fragment);
    }
}
