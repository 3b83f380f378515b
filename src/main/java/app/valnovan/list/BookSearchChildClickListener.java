/*
 * Opens a class's book search results when a child row of the expandable list is tapped. The row's
 * map is read from fragment.children by group and child position. A BaseAccountFragment is then
 * opened in realtabcontent with the BookSearchModel module, the SClassBookSearchHoldResult method,
 * the row's scId as the parameter and its title as the text.
 */
package app.valnovan.list;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.R;

public class BookSearchChildClickListener implements ExpandableListView.OnChildClickListener {
	
	public final ExpandableBookFragment fragment;
	
	public BookSearchChildClickListener(ExpandableBookFragment f){
		fragment = f;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView arg0, View arg1,
			int groupPosition, int childPosition, long arg4) {

		// The group and child strings are only logged and are not used further.
		String group = String.valueOf(fragment.children.get(groupPosition));
		AppUtils.checkShowLog("group", "" + group);

		String child = String.valueOf(fragment.children.get(groupPosition).get(childPosition));
		AppUtils.checkShowLog("childs", "" + child);
		//開班查詢
		FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Bundle args = new Bundle();				
		// The results page is marked as not needing login.
		args.putString(AppUtils.needLoginKey, "false");
		args.putString("method", "SClassBookSearchHoldResult");
		args.putString("module", "BookSearchModel");
		// Passes the selected class's scId as the search parameter, e.g. scId 7 gives
		// "&parameter=scId:7".
		args.putString("tmpParams", "&parameter=scId:" + fragment.children.get(groupPosition).get(childPosition).get("scId"));
		args.putString("text", fragment.children.get(groupPosition).get(childPosition).get("title"));
		Fragment newFragment = new BaseAccountFragment();
		newFragment.setArguments(args);

		transaction.replace(R.id.realtabcontent, newFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);				
		transaction.addToBackStack(null);
		transaction.commit();
		// Returning false reports the click as not handled to the ExpandableListView.
		return false;
	}
	
}
