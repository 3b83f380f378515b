/*
 * Calls AccountHelper.associateUser on a separate thread, passing the callback's account and its
 * owning listener's context; start returns without waiting for it.
 */
package app.common;

import app.push.AccountHelper;

public class ChannelSyncThread extends Thread {
    public final LoginSuccessCallback callback;

    public ChannelSyncThread(LoginSuccessCallback callback2) {
        this.callback = callback2;
    }

    public void run() {
        LoginSuccessCallback loginSuccessCallback = this.callback;
        AccountHelper.associateUser(loginSuccessCallback.owner.context, loginSuccessCallback.account);
    }
}
