/*
 * Clears the login account field on focus; on blur saves the typed text to accountId and shows
 * maskAccount's version, so only the fragment holds the real value.
 */
package app.valnovan.list;

import android.view.View;

public class FieldFocusListener implements View.OnFocusChangeListener {
	public final LoginFragment fragment;

	public FieldFocusListener(LoginFragment loginFragment) {
		fragment = loginFragment;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			this.fragment.accountEdit.setText("");
		} else {
			this.fragment.accountId = this.fragment.accountEdit.getText().toString();
			String hiddenAccountId = this.fragment.maskAccount(this.fragment.accountId);
			this.fragment.accountEdit.setText(hiddenAccountId);
		}
	}
}
