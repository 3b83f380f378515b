package app.common;

import android.view.View;

import jaltetix.phone.gip.MainTabActivity;

/**
 * Listens to the click/touch event on a button that performs backward navigation.
 * If there are fragments in the back stack, it goes back to the last fragment.
 */
public final class BackOrFinishListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Goes back one fragment when there is one; otherwise closes the activity.
		if (MainTabActivity.activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
			MainTabActivity.activity.getSupportFragmentManager().popBackStack();
		} else {
			MainTabActivity.activity.finish();
		}
	}
}
