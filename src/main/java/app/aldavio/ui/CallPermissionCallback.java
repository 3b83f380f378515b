/*
 * Receives the result of the call-permission request made in requestPhonePermission. If granted,
 * it shows the owner's call confirmation dialog; if denied, it shows a message whose confirm
 * button only closes it.
 */
package app.aldavio.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.common.StringResources;
import app.ui.helpers.PermissionHelper.PermissionCallback;

public class CallPermissionCallback implements PermissionCallback {
    public final AldaVioDetailFragment owner;

    public CallPermissionCallback(AldaVioDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean access) {
        if (access) {//if granted ask to call
            AldaVioDetailFragment.showCallDialog(this.owner);
        } else {//else show info
            new AlertDialog.Builder(this.owner.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("請先提供權限才能撥打電話")
                    .setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {
                        // Left empty: the dialog closes by itself when the button is pressed.
                        public void onClick(DialogInterface dialog, int which) {

                        }}).show();
        }
    }
}
