/*
 * Handles the exit dialog's confirm button by clearing the user session and then closing the app.
 */
package app.valnovan.list;

import android.content.DialogInterface;

import app.account.UserSession;

import jaltetix.phone.gip.MainTabActivity;

/**
 * 對話方塊按鈕事件聆聽者類別，負責處理傳入之按鈕事件動作(離開系統)。
 */
public class ExitDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The parent fragment is accepted but not kept.
     */
    public ExitDialogClickListener(LoginFragment parent) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserSession.getInstance().clear();
        MainTabActivity.exitApp();
    }
}
