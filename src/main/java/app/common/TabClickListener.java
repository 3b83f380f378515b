/*
 * Disables tab clicks, then walks MainTabActivity's static tabViews. The clicked tab becomes the
 * current tab, its fragment back stack is popped, and it gets the selected look that the AppUtils
 * flags allow. Every other tab is reset to its normal look.
 */
package app.common;

import android.view.View;
import android.widget.ImageView;

import jaltetix.phone.gip.MainTabActivity;

/**
 * Selects the clicked tab and updates the selected/unselected look of all tabs.
 */
public class TabClickListener implements View.OnClickListener {
	public final MainTabActivity activity;

	public TabClickListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MainTabActivity.setTabsClickable(false);
		for (int i = 0; i < MainTabActivity.tabViews.size(); ++i) {
			ImageView tabSelectBG = (ImageView) MainTabActivity.tabViews.get(i).findViewById(IdRes.selected_bg);
			ImageView tabImageView = (ImageView) MainTabActivity.tabViews.get(i).findViewById(IdRes.tab_icon);
			ImageView tabImageSelect = (ImageView) MainTabActivity.tabViews.get(i).findViewById(IdRes.tab_selected_icon);

			if (MainTabActivity.tabViews.get(i) == v) {
				// Clicking the second tab calls selectTab(0, false) before switching.
				if (i == 1)
				{
					MainTabActivity.selectTab(0, false);
				}
				MainTabActivity.tabHost.setCurrentTab(i);

				// popBackStack only queues a pop, so the count stays the same during the loop:
				// with 3 entries, 3 pops are queued.
				for (int j = 0; j < MainTabActivity.activity.getSupportFragmentManager().getBackStackEntryCount(); ++j) {
					MainTabActivity.activity.getSupportFragmentManager().popBackStack();
				}

				if (AppUtils.useCustomTabSelectedBg) {
					tabSelectBG.setVisibility(View.VISIBLE);
				}

				if (AppUtils.useCustomTabSelectedImage) {
					tabImageSelect.setVisibility(View.VISIBLE);
					tabImageView.setVisibility(View.GONE);
				}
			} else {
				// The selected background is hidden on every other tab whether or not
				// useCustomTabSelectedBg is set.
				tabSelectBG.setVisibility(View.GONE);

				if (AppUtils.useCustomTabSelectedImage) {
					tabImageSelect.setVisibility(View.GONE);
					tabImageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
