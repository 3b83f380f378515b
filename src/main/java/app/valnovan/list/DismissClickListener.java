/*
 * Dismisses the dialog whose button was pressed; the fragment passed to the constructor is not
 * stored.
 */
package app.valnovan.list;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

	public DismissClickListener(BaseAccountFragment BaseAccountFragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

	}

}
