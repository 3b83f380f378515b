/*
 * Each click updates the reserve fragment's confirm menu item title with the current selection
 * count. The action bar then turns a solid color when at least one volume is selected, or shows
 * the header image again when none are.
 */
package app.valnovan.list;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.common.AppUtils;

public class ActionBarColorListener implements View.OnClickListener{

	public final ReserveFragment fragment;
	
	public ActionBarColorListener(ReserveFragment f){
		fragment = f;
	}
	
	@Override
	public void onClick(View v) {
		// change action bar background based on selection state
	//任務名稱

		fragment.confirmItem.setTitle(fragment.volumeAdapter.selectedCount+fragment.title);
		// The title set just above is the count followed directly by the title text, so a count of
		// 3 and a title of " items" give "3 items".
		if(fragment.volumeAdapter.selectedCount>0){
			FragmentActivity activity = fragment.getActivity();
			final int COLOR_ITEM_SELECTED_TOP1 = Color.parseColor("#002e3e");
			final int COLOR_ITEM_SELECTED_BOTTOM1 = Color.parseColor("#002e3e");
			// Both gradient stops use the same color, so the result is a flat fill with square
			// corners and a zero-width stroke.
			GradientDrawable action_bar_mode1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[]{COLOR_ITEM_SELECTED_TOP1, COLOR_ITEM_SELECTED_BOTTOM1});
			action_bar_mode1.setCornerRadius(0);
			action_bar_mode1.setStroke(0, COLOR_ITEM_SELECTED_BOTTOM1);
			AppUtils.setActionBarBackground(activity, action_bar_mode1);
		}else {
			fragment.showHeaderImage();
		}
	}
}
