/*
 * Handles clicks on the sample view of a CopyQueryFragment by putting the sample URL and title
 * into the owner's arguments and then swapping the tab content for a TargetTypeFragment that
 * receives them.
 */
package app.busstop.nearby;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.IdRes;
import app.content.TargetTypeFragment;

/**
 * Opens a TargetTypeFragment for the sample URL, reusing and changing the owner's own arguments
 * bundle.
 */
public class SampleClickListener implements View.OnClickListener {
	public final CopyQueryFragment owner;

	public SampleClickListener(CopyQueryFragment queryFragment) {
		this.owner = queryFragment;
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();

		// Clicks on any other view are ignored.
		if (viewId == IdRes.sample) {
			owner.arguments.putString("targetUrl", owner.sampleUrl);
			owner.arguments.putString("text", owner.title);
			// The owner must be attached to an activity, or getActivity() returns null.
			FragmentActivity activity = owner.getActivity();
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			TargetTypeFragment fragment = new TargetTypeFragment();
			fragment.setArguments(owner.arguments);
			transaction.replace(IdRes.realtabcontent, fragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			// With the transaction on the back stack, Back returns to the query screen.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}
}
