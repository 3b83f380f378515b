/*
 * Click listener that empties the account and password fields in a UserInfoFragment's current
 * view. It leaves the keep-password checkbox and any saved credential file as they are.
 */
package app.valnovan.list;

import android.view.View;
import android.widget.EditText;

import app.common.IdRes;

public class ClearFieldsClickListener implements View.OnClickListener {

    public final UserInfoFragment fragment;

    public ClearFieldsClickListener(final UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EditText mAccount = (EditText)fragment.contentView.findViewById(IdRes.account);
        mAccount.setText("");
        EditText mPw = (EditText)fragment.contentView.findViewById(IdRes.pw);
        mPw.setText("");
    }
}
