/*
 * Dialog click listener that does nothing; its constructor ignores the GridMenuFragment argument,
 * so a click just closes the dialog.
 */
package app.menu;

import android.content.DialogInterface;

public class EmptyClickListener implements DialogInterface.OnClickListener {
	public EmptyClickListener(GridMenuFragment gridMenuFragment) {
		
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
