/*
 * Click handler that confirms any required login session and then opens a BaseAccountFragment in
 * the tab content area. The four strings given at construction become that fragment's arguments.
 */
package app.valnovan.list;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.R;

public class IllHoldClickListener implements View.OnClickListener {

    public final LibraryAccountFragment host;
	public final String method;
	public final String module;
	public final String text;
	public final String action;

	public IllHoldClickListener(LibraryAccountFragment host, String text, String action, String method, String module) {
        this.host = host;
		this.text = text;
		this.action = action;
		this.method = method;
		this.module = module;
	}

    @Override
    public void onClick(View view) {

        // When the host says the "GetIllHoldByMarcId" action needs a login and checkSession
        // returns false, the click ends without navigating.
        if(LibraryAccountFragment.needsLogin(host, "GetIllHoldByMarcId") && !LibraryAccountFragment.checkSession(host)) {
            return; // check session
        }

		FragmentTransaction fragmentTransaction = host.getActivity().getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("text", this.text);
		bundle.putString("action", this.action);
		bundle.putString("method", this.method);
		bundle.putString("module", this.module);
		// The "zero" flag is always sent as true from this listener.
		bundle.putBoolean("zero", true);
		Fragment valnoVanListFragment = new BaseAccountFragment();
		valnoVanListFragment.setArguments(bundle);

		fragmentTransaction.replace(R.id.realtabcontent, valnoVanListFragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		// Adding to the back stack lets the back button return to the host fragment.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

    }
}
