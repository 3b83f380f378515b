package app.valnovan.list;

import android.view.View;
import android.widget.AdapterView;

public class UnitSelectListener implements AdapterView.OnItemSelectedListener {
	
	public final BaseAccountFragment fragment;
	
	public UnitSelectListener(BaseAccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		fragment.unusedCounter = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {

	}

}
