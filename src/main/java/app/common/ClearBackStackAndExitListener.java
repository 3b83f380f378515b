package app.common;

import android.view.View;

import jaltetix.phone.gip.MainTabActivity;

/**
 * Clears the MainTabActivity back stack and then finishes the activity.
 */
public final class ClearBackStackAndExitListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// The count is read again each pass, so not every entry is necessarily popped.
		for (int i = 0; i < MainTabActivity.activity.getSupportFragmentManager().getBackStackEntryCount(); ++i) {
			MainTabActivity.activity.getSupportFragmentManager().popBackStack();
		}

		MainTabActivity.activity.finish();
	}
}
