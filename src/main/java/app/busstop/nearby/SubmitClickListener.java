/*
 * Shows a fixed short Toast in the owner fragment's hostContext when the clicked view has the id
 * IdRes.submit; clicks on any other view do nothing.
 */
package app.busstop.nearby;

import android.view.View;
import android.widget.Toast;

import app.common.IdRes;

public class SubmitClickListener implements View.OnClickListener{
	public final CopyQueryFragment owner;

	public SubmitClickListener(CopyQueryFragment owner) {
		this.owner=owner;
	}

	@Override
	public void onClick(View v) {
				if(v.getId()==IdRes.submit){
					Toast.makeText(owner.hostContext, "查詢 實做中....",Toast.LENGTH_SHORT).show();
				}
	}		
}
