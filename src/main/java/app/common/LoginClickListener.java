/*
 * Starts a login when a dialog button is clicked. It reads the typed account and password, builds
 * a LoginTask for the ReaderInfoModel:ReaderLogin address, stores it in the static
 * AppUtils.loginTask, attaches a LoginSuccessCallback and runs the task. The menu item, previous
 * channel and alias, and callback are only carried for that callback to read.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.request.LoginTask;

public final class LoginClickListener implements DialogInterface.OnClickListener {
    public final View view;
    public final Context context;
    public final CheckBox checkBox;
    public final MenuItem menuItem;
    public final String previousChannel;
    public final String previousAlias;
    public final AppUtils.LoginCallback callback;

    public LoginClickListener(View layoutView, Context context2, CheckBox cb, MenuItem mi, String prevChannel, String prevAlias, AppUtils.LoginCallback loginCB) {
        this.view = layoutView;
        this.context = context2;
        this.checkBox = cb;
        this.menuItem = mi;
        this.previousChannel = prevChannel;
        this.previousAlias = prevAlias;
        this.callback = loginCB;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // findViewById returns null if the view lacks the account or pw field, and this line would
        // then throw NullPointerException.
        String account = ((EditText) this.view.findViewById(IdRes.account)).getText().toString();
        String pw = ((EditText) this.view.findViewById(IdRes.pw)).getText().toString();
        // Only the account is logged; asterisks stand in for the password.
        AppUtils.checkShowLog("ConstantClass", "account pw:" + account + ",***");
        AppUtils.loginTask = new LoginTask(this.context, account, pw, AppUtils.dataSourceUrl + "ReaderInfoModel:ReaderLogin", true, this.checkBox.isChecked());
        AppUtils.loginTask.listeners.add(new LoginSuccessCallback(this, account, pw));
        AppUtils.loginTask.execute(new Void[0]);
    }
}
