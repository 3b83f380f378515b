/*
 * Reacts to clicks on the clear view of a CopyQueryFragment by showing a short toast through the
 * owner's hostContext.
 */
package app.busstop.nearby;

import android.view.View;
import android.widget.Toast;

import app.common.IdRes;

public class ClearClickListener implements View.OnClickListener {
	
	public final CopyQueryFragment owner;
	
	public ClearClickListener(CopyQueryFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		if (viewId == IdRes.clear) {
			// TODO: implement clear text.
			Toast.makeText(owner.hostContext, "清除文字  實做中....", Toast.LENGTH_SHORT).show();
		}
		
	}

}
