/*
 * Dismisses the dialog whose button was clicked; the fragment passed to the constructor is not
 * used.
 */
package app.valnovan.list;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

	public DismissDialogListener(BaseAccountFragment f){
	}

	@Override
    public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
