/*
 * Passes every click on its view to the activity's handleActionClick.
 */
package app.common;

import android.view.View;

import jaltetix.phone.gip.MainTabActivity;

/**
 * Forwards clicks to the MainTabActivity.
 */
public class MainTabActionListener implements View.OnClickListener {
	public final MainTabActivity activity;

	public MainTabActionListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.handleActionClick();
	}
}
