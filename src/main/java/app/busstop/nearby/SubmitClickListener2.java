/*
 * Click handler for the submit button of the certificate query page; for a view with the submit id
 * it shows a short toast through the fragment's hostContext.
 */
package app.busstop.nearby;

import android.view.View;
import android.widget.Toast;

import app.common.IdRes;

public class SubmitClickListener2 implements View.OnClickListener{
	public final CopyQueryWithCertFragment fragment;

	public SubmitClickListener2(CopyQueryWithCertFragment parent) {
		this.fragment=parent;
	}

	@Override
	public void onClick(View v) {
				if(v.getId()==IdRes.submit){
					Toast.makeText(fragment.hostContext, "查詢 實做中....",Toast.LENGTH_SHORT).show();
				}
	}		
}
