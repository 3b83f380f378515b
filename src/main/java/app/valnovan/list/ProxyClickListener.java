/*
 * Click handler that forwards a tap on another view to the reserve fragment's pickup spinner,
 * opening its choice list.
 */
package app.valnovan.list;

import android.view.View;

public class ProxyClickListener implements View.OnClickListener {

	public final ReserveFragment fragment;
	
	public ProxyClickListener(ReserveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.pickupSpinner.performClick(); // redirect to "Spinner" click
	}

}
