/*
 * Click handler that opens a target page from the first entry of the given list. That map supplies
 * the target type under "name" and the address under "value".
 */
package app.valnovan.list;

import android.os.Bundle;
import android.view.View;

import app.common.AppUtils;

import java.util.List;
import java.util.Map;

public class TargetClickListener implements View.OnClickListener {

	public final LibraryAccountFragment fragment;
	public final List tempList;
	
	public TargetClickListener(LibraryAccountFragment fragment, List tempList) {
		this.fragment = fragment;
		this.tempList = tempList;
	}

	@Override
	public void onClick(View view) {
		// Only the first entry is used; an empty list, or a missing name or value, makes this
		// throw.
		Map temp1 = (Map) tempList.get(0);	
		String targetType = temp1.get("name").toString();
		String url = temp1.get("value").toString();
		
		Bundle arguments = new Bundle();
		arguments.putString("targetType", targetType);
		arguments.putString("targetUrl", url);
		AppUtils.openFragment(fragment.getActivity(), arguments);
	}

}
