/*
 * Adapts the parallel groups and children lists to an expandable list, building every row view in
 * code. Each group row shows the "group" text and, when the "image" path loads, an icon. Each
 * child row adds title and subtitle text views and a rounded count bubble filled from
 * "numOfBooks". Ids are plain positions, which matches hasStableIds returning false.
 */
package app.valnovan.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.IntResourceIds;
import app.common.LayoutRes;

import java.util.List;
import java.util.Map;

public class GroupedBookAdapter extends BaseExpandableListAdapter {
	public List<Map<String, String>> groups;
	/**
	 * children.get(i) must exist for each i below groups.size(), because getChildrenCount indexes
	 * it by group position.
	 */
	public List<List<Map<String, String>>> children;
	public Context context;
	public GroupedBookAdapter(Context context,
			List<Map<String, String>> groups,
			List<List<Map<String, String>>> children) {
		this.groups = groups;
		this.children = children;
		this.context = context;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// 定義取得某一個項目的資料
		return children.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// 定義取得某一個項目的id
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String string = children.get(groupPosition).get(childPosition)
				.get("child");

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so the title and subtitle views added below never
		// land twice in a reused row.
		LinearLayout layout = (LinearLayout) inflater
				.inflate(LayoutRes.lp_valnovan_expandlist_child, null);
		LinearLayout linearLayout = (LinearLayout) layout
				.findViewById(IdRes.dataLayout);

		String titleStr = children.get(groupPosition).get(childPosition)
				.get("title");

		AppUtils.checkShowLog("title", children.get(groupPosition).get(childPosition)
				.toString());
		TextView tv_title = new TextView(context);
		tv_title.setText(titleStr);
		tv_title.setTextColor(Color.parseColor("#000000"));
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_normal));//set font size
		linearLayout.addView(tv_title);

		TextView tv_subtitle = new TextView(context);
		tv_subtitle.setText(children.get(groupPosition).get(childPosition)
				.get("subtitle"));
		tv_subtitle.setTextColor(Color.parseColor("#000000"));
		tv_subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_normal));//set font size

		linearLayout.addView(tv_subtitle);

		// numOfBooks must be an integer string; a null or non-numeric value makes parseInt throw.
		int bookNum = Integer.parseInt(children.get(groupPosition).get(
				childPosition).get("numOfBooks"));


		// The more icon is made visible only when the count is positive; otherwise it keeps the
		// visibility set in the layout.
		if (bookNum > 0) {
			ImageView more = (ImageView) layout.findViewById(IdRes.more_icon);
			more.setVisibility(View.VISIBLE);
		}

		// bubble for bookNum
		int radius = 10;
		final TextView tv_prompt = (TextView) layout.findViewById(IdRes.bubble);
		// Spaces pad the count, so "3" shows as " 3 " and the bubble widens around short numbers.
		tv_prompt.setText(" " + children.get(groupPosition).get(childPosition).get("numOfBooks") + " ");
		tv_prompt.setGravity(Gravity.CENTER);
		tv_prompt.setVisibility(View.VISIBLE);
		tv_prompt.setTextColor(Color.WHITE); // default
		tv_prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_count));//set font size

		// Gray with white text is the default, and a positive count switches to yellow with black
		// text. So "0" shows a gray bubble and "5" a yellow one.
		GradientDrawable myGrad = new GradientDrawable();
		myGrad.setCornerRadius(radius);
		myGrad.setColor(Color.GRAY);

		if (bookNum > 0) {
			myGrad.setColor(Color.YELLOW);
			tv_prompt.setTextColor(Color.BLACK);
		}
		tv_prompt.setBackgroundDrawable(myGrad);
		return layout;
	}

	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Ids are positions, so they change when rows move, and hasStableIds therefore returns false.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String string = groups.get(groupPosition).get("group");

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout layout = (LinearLayout) inflater
				.inflate(LayoutRes.lp_valnovan_expandlist_group, null);

		layout.setBackgroundDrawable(AppUtils.createColorStateDrawable(
				context, null, null));
		TextView tv = (TextView) layout.findViewById(IdRes.group_tv);
		tv.setText(string);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_title));

		String imageStr = groups.get(groupPosition).get("image");
		ImageView iv = (ImageView) layout
				.findViewById(IdRes.image);

		// When loadDrawable returns null, the ImageView is left as the layout defines it.
		Drawable imgBack = AppUtils.loadDrawable(context, imageStr);
		if (imgBack != null) {
			iv.setImageDrawable(imgBack);
			iv.setVisibility(View.VISIBLE);

		}
		return layout;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Every child is selectable, which lets the list pass child clicks to its listener.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
