/*
 * Shows branch names under section headers. setItems stores the list and gives a section title to
 * the first item of each run of equal stroke counts, or of equal districts when sectionMode is not
 * 0. getView shows that title above the item's bold name and hides the header on every other row.
 * Runs are found only between neighbours, so the list must already be sorted by the chosen key.
 */
package app.aldavio.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.IdRes;
import app.common.IntResourceIds;
import app.common.LayoutRes;

import java.util.List;

public class AldaVioSectionAdapter extends BaseAdapter {
	
	public int lastStrokeCount = 0;
	
	public String lastDistrict = "";
	
	public List<AldaVio> items;
	
	public LayoutInflater inflater;
	
	public Context context;
	
	// 0 groups sections by stroke count, anything else by district
	public int sectionMode = 0;
	
	public AldaVioSectionAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * sectionMode must be set before this call, since titles are computed only here; items must be
	 * non-null, and in mode 0 every strokeCount must parse as an integer.
	 */
	public void setItems(List<AldaVio> items) {
		this.items = items;
		lastStrokeCount = 0;
		lastDistrict = "";
		
		for (int i = 0; i < items.size(); i++) {
			AldaVio item = items.get(i);
			if (sectionMode == 0) {
				// Stroke counts 3, 3, 5 give titles " 3劃", none, " 5劃"; a first item with a count
				// of 0 gets no title because lastStrokeCount starts at 0.
				if (lastStrokeCount != Integer
						.valueOf(item.strokeCount).intValue()) {
					lastStrokeCount = Integer
							.valueOf(item.strokeCount);
					item.sectionTitle = new StringBuilder(" ")
							.append(lastStrokeCount).append("劃").toString();
				}
			} else {
				// Districts A, A, B give " A", none, " B"; lastDistrict starts empty, so a first
				// item with an empty district gets no title.
				if (!lastDistrict
						.equals(item.district)) {
					lastDistrict = item.district;
					item.sectionTitle = new StringBuilder(" ")
							.append(lastDistrict).toString();
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}
	
	@Override
	public Object getItem(int position) {
		// Returns no data; the row's branch id is carried in the view's tag instead.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View content = inflater.inflate(LayoutRes.lp_valnovan_lbs_list_all_branch_item, null);
		if (items == null) {
			return content;
		}
		AldaVio item = items.get(position);
		TextView sectionTitle = (TextView) content.findViewById(IdRes.sectionTite);
		// Shown by default and hidden again when the item starts no section.
		sectionTitle.setVisibility(View.VISIBLE);
		if (item.sectionTitle != null) {
			sectionTitle.setText(item.sectionTitle);
		} else {
			sectionTitle.setVisibility(View.GONE);
		}
		LinearLayout ll = (LinearLayout) content
				.findViewById(IdRes.descript);
		TextView text = new TextView(context);
		text.setText(item.name);
		text.setTextColor(Color.parseColor("#000000"));
		text.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				context.getResources().getInteger(
						IntResourceIds.lib_list_title));
		text.setTypeface(null, Typeface.BOLD);
		text.getPaint().setFakeBoldText(true);
		ll.addView(text);
		// The tag holds the branch id of the row's item.
		content.setTag(item.aldavioId);
		return content;
	}
}
