/*
 * Handles the login button on the user info page. It copies the account and password fields onto
 * the host fragment and, when both are non-empty, starts a LoginTask against the ReaderLogin
 * endpoint. A success callback is registered before the task runs; it shows any server message,
 * may update the tab badge, then swaps the host from its info scroll view to the library login
 * layout and reloads it. Empty input only produces an error dialog.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.common.AppUtils;
import app.valnovan.core.R;
import app.request.LoginTask;
import app.request.SyncCallback;
import app.account.UserSession;

import jaltetix.phone.gip.MainTabActivity;

public class AccountLoginListener implements View.OnClickListener{
    public final UserInfoFragment host;

    public AccountLoginListener(UserInfoFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // The typed values are kept on the host fragment as well as being passed to the task
        // below.
        host.savedAccount = ((EditText) host.contentView.findViewById(R.id.account)).getText().toString();
        host.savedPassword = ((EditText) host.contentView.findViewById(R.id.pw)).getText().toString();
        if (host.savedAccount != null && host.savedAccount.length() > 0
                && host.savedPassword != null && host.savedPassword.length() > 0) {
            // The true flag and the keep-password checkbox state go to LoginTask unchanged;
            // LoginSubmitListener passes false in the same position.
            host.userInfoTask = new LoginTask(host.getActivity(), host.savedAccount, host.savedPassword,
                    AppUtils.dataSourceUrl + "ReaderInfoModel:ReaderLogin", true, host.keepPasswordBox.isChecked());
            // The callback is added before execute so that it is already registered when the task
            // finishes.
            host.userInfoTask.listeners.add(new SyncCallback() {
                @Override
                public void onSuccess() {
                    // onSuccess alone does not mean the credentials were accepted. When
                    // loginSucceeded is false, nothing on screen changes.
                    if (host.userInfoTask.loginSucceeded) {
                        if (UserSession.getInstance().message != null && UserSession.getInstance().message.length() > 0) {
                            new AlertDialog.Builder(host.getActivity())
                                    .setMessage("Hello ~ " + UserSession.getInstance().userName + "\n" + UserSession.getInstance().message)
                                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    })
                                    .show();

                            // The badge is touched only inside the message branch. A login with an
                            // empty message leaves it unchanged even when userCount is positive.
                            AppUtils.checkShowLog("user count", UserSession.getInstance().userCount + ".....");
                            if (UserSession.getInstance().userCount > 0) {
                                MainTabActivity.setBadgeCount(UserSession.getInstance().userCount, true);
                            }
                        }
                        // This runs for every accepted login, whether or not the dialog was shown.
                        host.userInfoScroll.setVisibility(View.GONE);
                        host.libraryLoginLayout.setVisibility(View.VISIBLE);
                        host.reloadData();
                    }
                }
            });

            host.userInfoTask.execute();
        } else {
            new AlertDialog.Builder(host.getActivity())
                    .setTitle(R.string.common_error)
                    .setMessage(host.getActivity().getString(R.string.valnovan_login_error_msg_account_pw_cant_be_empty))
                    .setPositiveButton(R.string.common_confirm, null)
                    .show();
        }
    }
}
