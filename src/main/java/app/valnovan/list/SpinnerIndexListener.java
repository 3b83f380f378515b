/*
 * Spinner selection handler that records the chosen position as the fragment's sort field index.
 * Clearing the selection leaves the last index unchanged.
 */
package app.valnovan.list;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerIndexListener implements AdapterView.OnItemSelectedListener {

	public final BaseAccountFragment fragment;
	
	public SpinnerIndexListener(BaseAccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		fragment.chosenSortFieldIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {

	}

}
