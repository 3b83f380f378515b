/*
 * On each touch, compares the scroll offset with totalWidth and half of visibleWidth to choose
 * which arrows to show.
 */
package app.common;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import jaltetix.phone.gip.MainTabActivity;

/**
 * Shows or hides the tab bar's scroll arrows while the tab bar is scrolled.
 */
public class TabScrollTouchListener implements View.OnTouchListener {
	public final MainTabActivity activity;
	public final HorizontalScrollView scrollView;
	public final ImageView rightArrow;
	public final ImageView leftArrow;

	public TabScrollTouchListener(MainTabActivity activity, HorizontalScrollView scrollView, ImageView rightArrow, ImageView leftArrow) {
		this.activity = activity;
		this.scrollView = scrollView;
		this.rightArrow = rightArrow;
		this.leftArrow = leftArrow;
	}

	/**
	 * Example with visibleWidth 400 and totalWidth 1000, so the limits are 200 and 800. scrollX 0
	 * to 199 shows only the right arrow, scrollX above 800 shows only the left arrow, and anything
	 * between shows both.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// if screen at left/right, then only show one arrow
		if ((scrollView.getScrollX() == 0 && (activity.totalWidth - (activity.visibleWidth / 2)) >= 0) // scroller at left
				|| (scrollView.getScrollX() > 0 && scrollView.getScrollX() < activity.visibleWidth / 2)) {
			rightArrow.setVisibility(View.VISIBLE);
			leftArrow.setVisibility(View.GONE);
		} else if ((activity.totalWidth - (activity.visibleWidth / 2) >= 0 && scrollView.getScrollX() > activity.totalWidth - (activity.visibleWidth / 2))) {
			// scroller at right edge
			rightArrow.setVisibility(View.GONE);
			leftArrow.setVisibility(View.VISIBLE);
		} else if (activity.totalWidth - (activity.visibleWidth / 2) < 0) {
			// Reached when totalWidth is below half of visibleWidth, for example 150 against 200.
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
		// Returning false leaves the event unconsumed, so the scroll view still handles the drag.
		return false;
	}
}
