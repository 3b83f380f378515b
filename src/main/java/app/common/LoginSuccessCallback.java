/*
 * Reacts when the login task reports back. If AppUtils.loginTask shows success, it shows any login
 * message, updates the tab badge, closes the owner's submenu, starts user association on a
 * ChannelSyncThread when enabled, moves Firebase topic subscriptions to the new account and calls
 * the owner's onConfirm. State is shared through the static loginTask and the UserSession
 * singleton.
 */
package app.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import app.request.SyncCallback;

import app.account.UserSession;

import jaltetix.phone.gip.MainTabActivity;

public class LoginSuccessCallback implements SyncCallback {
    public final LoginClickListener owner;
    public final String account;
    public final String pw;

    public LoginSuccessCallback(LoginClickListener owner2, String account2, String pw2) {
        this.owner = owner2;
        this.account = account2;
        this.pw = pw2;
    }

    public void onSuccess() {
        // A failed login does nothing at all, not even call onConfirm.
        if (AppUtils.loginTask.loginSucceeded) {
            if (UserSession.getInstance().loginMessage != null && UserSession.getInstance().loginMessage.length() > 0) {
                new AlertDialog.Builder(this.owner.context).setMessage("Hello ~ " + UserSession.getInstance().displayName + "\n" + UserSession.getInstance().loginMessage).setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
                AppUtils.checkShowLog("ConstantClass", "user count" + UserSession.getInstance().userCount + ".....");
                // This badge update sits inside the message check, so the count is shown only when
                // a login message exists and the count is above zero.
                if (UserSession.getInstance().userCount > 0) {
                    MainTabActivity.setBadgeCount(UserSession.getInstance().userCount, true);
                }
            }
            if (!TextUtils.isEmpty(UserSession.getInstance().remark)) {
            }
            if (this.owner.menuItem != null && this.owner.menuItem.getSubMenu() != null) {
                this.owner.menuItem.getSubMenu().close();
            }
            // The setting must be exactly the lowercase string "true"; values such as "True" or
            // "1" skip the association thread.
            if (!TextUtils.isEmpty(AppUtils.gcmEnabledSetting) && "true".equals(AppUtils.gcmEnabledSetting)) {
                new ChannelSyncThread(this).start();
            }
            if (AppUtils.fcmEnabled) {
                // Unsubscribes when either stored value is non-empty and differs from this login;
                // for example, previousChannel "a" with account "b" leaves the lowercased topic
                // for "a".
                if (((TextUtils.isEmpty(this.owner.previousChannel) || this.owner.previousChannel.equals(this.account)) && (TextUtils.isEmpty(this.owner.previousAlias) || this.owner.previousAlias.equals(this.pw))) ? false : true) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic((this.owner.context.getString(StringResources.specified_channel) + this.owner.previousChannel).toLowerCase());
                }
                FirebaseMessaging.getInstance().subscribeToTopic(this.owner.context.getString(StringResources.all_registered_channel));
                FirebaseMessaging.getInstance().subscribeToTopic((this.owner.context.getString(StringResources.specified_channel) + this.account).toLowerCase());
                FirebaseInstanceId.getInstance().getId();
            }
            // ChannelSyncThread was only started and the topic changes only requested, so
            // onConfirm can run before either has finished.
            this.owner.callback.onConfirm();
        }
    }
}
