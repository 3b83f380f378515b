/*
 * Stores the selected spinner position in the fragment's locationIndex; when the selection is
 * cleared, the last stored index is kept.
 */
package app.valnovan.list;

import android.view.View;
import android.widget.AdapterView;

public class LocationSelectListener implements AdapterView.OnItemSelectedListener {
	public final  BaseAccountFragment fragment;
	
	public LocationSelectListener(BaseAccountFragment f){
		fragment = f;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		fragment.locationIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
}
