/*
 * Closes the given ebook login dialog when the view it is attached to is clicked.
 */
package app.valnovan.list;

import android.view.View;

public class DialogCloseListener implements View.OnClickListener {
	public final EbookLoginDialog dialog;

	public DialogCloseListener(EbookLoginDialog d){
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}  
}
