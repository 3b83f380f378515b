/*
 * Click handler for the clear button of the certificate query page; for a view with the clear id
 * it shows a short toast through the fragment's hostContext.
 */
package app.busstop.nearby;

import android.view.View;
import android.widget.Toast;

import app.common.IdRes;

public class ClearClickListener2 implements View.OnClickListener{
	public final CopyQueryWithCertFragment fragment;

	public ClearClickListener2(CopyQueryWithCertFragment parent){
		this.fragment=parent;
	}
	
	@Override
	public void onClick(View v) {
		if( v.getId()==IdRes.clear){
			Toast.makeText(fragment.hostContext, "清除文字  實做中....",Toast.LENGTH_SHORT).show();
		}
	}
}
