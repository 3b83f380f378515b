/*
 * Click handler on the library account screen that opens a BaseAccountFragment configured with the
 * stored text, action, method and module. When LibraryAccountFragment.needsLogin reports that
 * GetHoldByBid needs a login, checkSession must pass first; otherwise the click is ignored. The
 * new fragment replaces the content of realtabcontent and is added to the back stack, so back
 * returns to the previous screen.
 */
package app.valnovan.list;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.IdRes;

public class OpenFragmentListener implements View.OnClickListener {

	public final LibraryAccountFragment fragment;
	public final String text;
	public final String action;
	public final String method;
	public final String module;
	
	public OpenFragmentListener(LibraryAccountFragment fragment, String text, String action, String method, String module) {
		this.fragment = fragment;
		this.text = text;
		this.action = action;
		this.method = method;
		this.module = module;
	}

	@Override
	public void onClick(View v) {
		// check session first

		if(LibraryAccountFragment.needsLogin(fragment, "GetHoldByBid")) 
		{
			String tag = LibraryAccountFragment.TAG;
			String.valueOf(LibraryAccountFragment.needsLogin(fragment, "GetHoldByBid"));
			if(!LibraryAccountFragment.checkSession(this.fragment))
				return;
		}

		FragmentManager fragManager = fragment.getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragManager.beginTransaction();

		Bundle args = new Bundle();
		args.putString("text", text);
		args.putString("action", action);
		args.putString("method", method);
		args.putString("module", module);
		// Fragments opened from here always get the zero flag set to true.
		args.putBoolean("zero", true);

		String tag = LibraryAccountFragment.TAG;
		Fragment fragment = new BaseAccountFragment();
		fragment.setArguments(args);
		ft.replace(IdRes.realtabcontent, fragment);
		// TRANSIT_NONE swaps the screens without animation.
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.addToBackStack(null);
		ft.commit();
	}

}
