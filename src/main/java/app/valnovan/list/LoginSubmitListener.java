/*
 * Validates the login form and starts a LoginTask whose completion is handled by
 * LoginFinishCallback. Lengths are checked on the raw text against an integer resource limit, and
 * only the first over-long field gets an error. The account actually sent is the host's accountId,
 * trimmed and upper-cased. An empty account or password shows a toast instead of logging in.
 */
package app.valnovan.list;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.common.AppUtils;
import app.valnovan.core.R;
import app.request.LoginTask;

//進行登入動作
public class LoginSubmitListener implements View.OnClickListener{

    public final LoginFragment host;

    public LoginSubmitListener(LoginFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        boolean isOkToLogin = true;
        String account = host.accountEdit.getText().toString();
        String password = host.pwdEdit.getText().toString();
        int max = host.getActivity().getResources().getInteger(R.integer.valnovan_login_input_limit_size);
        // For example, with a limit of 20, a 21-character account flags the account field and the
        // password is not checked on that click.
        if (account.length() > max) {
            isOkToLogin = false;
            host.accountEdit.setError(host.getString(R.string.valnovan_login_input_limit));
        } else if (password.length() > max) {
            isOkToLogin = false;
            host.pwdEdit.setError(host.getString(R.string.valnovan_login_input_limit));
        }

        if (isOkToLogin) {
            int inputHiddenCodeOption = host.getActivity().getResources().getInteger(R.integer.inputHiddenCodeOption);
            // When this resource equals 2, the account field always refreshes accountId. Otherwise
            // it does so only while that field has focus, and accountId keeps whatever value it
            // already held.
            if (inputHiddenCodeOption == 2) {
                host.accountId = host.accountEdit.getText().toString();

            }else{
                if (host.accountEdit.hasFocus()) {
                    host.accountId = host.accountEdit.getText().toString();
                }
            }

            account = host.accountId.trim().toUpperCase();
            password = host.pwdEdit.getText().toString().trim();

            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                Toast.makeText(host.getContext(), "帳號或密碼未填", Toast.LENGTH_SHORT).show();
            } else {
                // The false flag and the save-account switch state go to LoginTask. The callback
                // is added before execute so it is registered when the task completes.
                host.loginTask = new LoginTask(host.getActivity(), account, password,
                        AppUtils.dataSourceUrl + "ReaderInfoModel:ReaderLogin", false, host.saveAccountSwitch.isChecked());
                host.loginTask.listeners.add(new LoginFinishCallback(host, account));
                host.loginTask.execute();
            }
        }
    }
}
