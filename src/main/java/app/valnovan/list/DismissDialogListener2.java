/*
 * Dialog button handler that only closes the dialog; the fragment given to the constructor is not
 * kept.
 */
package app.valnovan.list;

import android.content.DialogInterface;

public class DismissDialogListener2 implements DialogInterface.OnClickListener {

    public DismissDialogListener2(BaseAccountFragment owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
