package app.common;

import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import jaltetix.phone.gip.MainTabActivity;

/**
 * Scrolls the tab bar to the selected tab and shows or hides the scroll arrows
 * at its first and last end.
 */
public class TabScrollRunnable implements Runnable {
	public final MainTabActivity activity;
	public final HorizontalScrollView scrollView;
	public final int tabWidth;
	public final ImageView leftArrow;
	public final ImageView rightArrow;

	public TabScrollRunnable(MainTabActivity activity, HorizontalScrollView scrollView, int tabWidth, ImageView leftArrow, ImageView rightArrow) {
		this.activity = activity;
		this.scrollView = scrollView;
		this.tabWidth = tabWidth;
		this.leftArrow = leftArrow;
		this.rightArrow = rightArrow;
	}

	@Override
	public void run() {
		// Assumes the intent carries extras; without them this throws.
		Bundle b = activity.getIntent().getExtras();
		MainTabActivity.tabIndex = b.getInt("position");
		// Shifts the stored position by one, e.g. position 2 becomes tab 3.
		MainTabActivity.tabIndex += 1;
		// Scrolls so the tab sits 200 px right of the left edge, e.g. width 120 and index 3 give
		// scrollX 160.
		scrollView.scrollTo((tabWidth * MainTabActivity.tabIndex) - 200, 0);

		// --Integrate arrow slide--

		// if tab is not empty
		if (MainTabActivity.tabBar.getVisibility() != View.GONE) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);

			// first tab no left arrow
			if (scrollView.getScrollX() < activity.visibleWidth) {
				leftArrow.setVisibility(View.GONE);
			}

			// last tab no right arrow
			if (scrollView.getScrollX() > activity.totalWidth - activity.visibleWidth) {
				rightArrow.setVisibility(View.GONE);
			}

			// if the width of tabs is small than the visual, no arrows
			if (activity.totalWidth - activity.visibleWidth < 0) {
				rightArrow.setVisibility(View.GONE);
			}

		} else {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
		}
	}
}
