package app.valnovan.list;

import androidx.appcompat.app.AlertDialog;

import app.account.UserSession;
import app.common.BoolResourceIds;
import app.common.StringResources;
import app.model2.Account;
import app.request.SyncCallback;

/**
 * Runs when the login started on LoginFragment has finished; does nothing unless it succeeded.
 * With use statements enabled, an account that has not yet accepted one is shown the statement
 * (the login reply's remark), and SaveStatementClickListener records the acceptance and leaves the
 * page. Otherwise the greeting is shown and the page is left at once.
 */
public class LoginFinishCallback implements SyncCallback {

    public final LoginFragment host;
    public final String account;

    public LoginFinishCallback(LoginFragment host, String account) {
        this.host = host;
        this.account = account;
    }

    @Override
    public void onSuccess() {
        // A failed login changes nothing here, not even loginOK.
        if (!host.loginTask.loginSucceeded) {
            return;
        }
        LoginFragment.loginOK = true;

        if (host.getActivity().getResources().getBoolean(BoolResourceIds.showUseStatement)) {
            boolean accepted = false;
            // Any row for this account with useStatement set counts as accepted, whatever order
            // the rows come in.
            for (Account statement : host.statements) {
                if (statement.account.equals(account) && statement.useStatement) {
                    accepted = true;
                }
            }
            // Refusing only closes the dialog. loginOK is already true, but no greeting is shown
            // and the page stays.
            if (!accepted) {
                new AlertDialog.Builder(host.getActivity())
                        .setMessage(UserSession.getInstance().remark)
                        .setCancelable(false)
                        .setNegativeButton(StringResources.common_refuse, null)
                        .setPositiveButton(StringResources.common_agree, new SaveStatementClickListener(host, account))
                        .show();
                // The greeting and leaving the page are left to SaveStatementClickListener.
                return;
            }
        }

        LoginFragment.showInfo(host);
        // Pops only when something is stacked, so a login page that is a tab's own page stays.
        if (host.getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
            host.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
