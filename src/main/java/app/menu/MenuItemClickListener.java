/*
 * Opens the screen for a tapped row of MenuListFragment's list. The row position looks up the
 * Bundle that MenuListFragment stored in argsByIndex. That same Bundle becomes the arguments of
 * the new fragment, which replaces the content of realtabcontent and is added to the back stack,
 * so Back returns to the list.
 */
package app.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.IdRes;
import app.content.HtmlFragment;
import app.content.LandingPageFragment;

public class MenuItemClickListener implements AdapterView.OnItemClickListener {
	public final MenuListFragment owner;

	public MenuItemClickListener(MenuListFragment owner){
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions match the order in which MenuListFragment added rows, so the lookup finds that
		// row's Bundle.
		Bundle args = (Bundle) owner.argsByIndex.get(position);
		
		String menuType = args.getString(AppUtils.menuTypeKey);
		String targetType = args.getString(AppUtils.targetTypeKey);
		
		// List-type menus open an ItemFragment; otherwise the target type picks a landing page or
		// an HTML fragment, and any other target type does nothing.
		if(menuType.equals(AppUtils.listType)){
			Fragment targetFragment = new ItemFragment();
			FragmentTransaction ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
			Bundle targetArgs = (Bundle) owner.argsByIndex.get(position);
			targetFragment.setArguments(targetArgs);
			ft.replace(IdRes.realtabcontent, targetFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			ft.addToBackStack(null);
			ft.commit();
		}else{
			if(targetType.equals(AppUtils.lpType)){
				Fragment targetFragment = new LandingPageFragment();
				FragmentTransaction ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
				Bundle targetArgs = (Bundle) owner.argsByIndex.get(position);
				targetFragment.setArguments(targetArgs);
				ft.replace(IdRes.realtabcontent, targetFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				ft.addToBackStack(null);
				ft.commit();
			}else if(targetType.equals(AppUtils.htmlType)){
				Fragment targetFragment = new HtmlFragment();
				FragmentTransaction ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
				Bundle targetArgs = (Bundle) owner.argsByIndex.get(position);
				targetFragment.setArguments(targetArgs);
				ft.replace(IdRes.realtabcontent, targetFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				ft.addToBackStack(null);
				ft.commit();
			}
		}
	}
}
