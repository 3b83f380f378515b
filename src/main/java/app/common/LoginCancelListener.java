/*
 * Handles a dialog button click in one of two modes fixed at construction. With closeMenu set, it
 * dismisses the dialog and closes the menu item's submenu if there is one. Otherwise it pops the
 * activity's fragment back stack, or switches the main tab host to tab 0 when that stack is empty.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import jaltetix.phone.gip.MainTabActivity;

public final class LoginCancelListener implements DialogInterface.OnClickListener {
    public final boolean closeMenu;
    public final MenuItem menuItem;
    public final Context context;

    public LoginCancelListener(boolean closeMenu2, MenuItem menuItem2, Context context2) {
        this.closeMenu = closeMenu2;
        this.menuItem = menuItem2;
        this.context = context2;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        if (this.closeMenu) {
            dialogInterface.dismiss();
            MenuItem menuItem = this.menuItem;
            if (menuItem != null && menuItem.getSubMenu() != null) {
                this.menuItem.getSubMenu().close();
                return;
            }
            return;
        }

        // The context is cast to FragmentActivity only on this branch; any other context type
        // throws ClassCastException here.
        if (((FragmentActivity) this.context).getSupportFragmentManager().getBackStackEntryCount() > 0) {
            ((FragmentActivity) this.context).getSupportFragmentManager().popBackStack();
        } else {
            AppUtils.checkShowLog("ConstantClass", "login cancel");
            MainTabActivity.tabHost.setCurrentTab(0);
        }
    }
}
