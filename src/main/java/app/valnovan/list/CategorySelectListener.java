/*
 * Spinner selection handler for the reserve screen. It stores the chosen position on the fragment
 * and shows the "text" entry of the matching pickup option in siteView.
 */
package app.valnovan.list;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

public class CategorySelectListener implements AdapterView.OnItemSelectedListener {

	public final ReserveFragment fragment;
	
	public CategorySelectListener(ReserveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		fragment.selectedPickupIndex = position ;

		// pickupOptions must hold a map at this position with a non-null "text" value, or this
		// throws.
		Map tempMap = (Map) this.fragment.pickupOptions.get(position) ;

		this.fragment.siteView.setText(tempMap.get("text").toString());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {}

}
