/*
 * When the setting dialog closes with a choice, stores the chosen index in the fragment and asks
 * the fragment to perform the submit action built from the click listener's module and method.
 */
package app.valnovan.list;

import android.content.DialogInterface;

public class SettingDismissListener implements DialogInterface.OnDismissListener {

    public final SettingClickListener clickListener;
    public final NotificationSettingDialog dialog;

    public SettingDismissListener(SettingClickListener settingClickListener, NotificationSettingDialog dialog) {
        this.clickListener = settingClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Submits only when the dialog reports a choice. The value sent is the chosen index, for
        // example "Mod:Set&parameter=value:1".
        if (this.dialog.selected) {
            clickListener.fragment.selectedSettingIndex = this.dialog.selectedIndex;
            String action = clickListener.module + ":" + clickListener.method + "&parameter=value:" + clickListener.fragment.selectedSettingIndex;
            // The title passed is characters 2 to 5 of the prefixed title, so titleArray[0] needs
            // at least six characters.
            clickListener.fragment.performAction(action, clickListener.titleArray[0].substring(2, 6));
        }
    }

}
