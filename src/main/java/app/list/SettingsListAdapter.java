/*
 * Lists settings rows followed by fixed extra rows. The first rows come from the shared
 * AppState.settingItems list and show a title plus a value built from its sections; the remaining
 * rows come from two parallel string arrays of node ids and texts and show only text. getCount,
 * getItem and getView all split positions at the size of settingItems.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.common.IdRes;
import app.common.LayoutRes;
import app.common.ResIds;
import app.model2.LocalizedItem;
import app.ui.helpers.AppState;

import java.util.HashMap;
import java.util.Map;

public class SettingsListAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public String[] nodeIds;
	public String[] nodeTexts;

	public SettingsListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.nodeIds = context.getResources().getStringArray(
				ResIds.setting_additional_node_id);
		// nodeTexts is indexed with the same offset as nodeIds, so it needs at least as many
		// entries.
		this.nodeTexts = context.getResources().getStringArray(
				ResIds.setting_additional_node_text);
	}

	@Override
	public int getCount() {
		// With 3 setting items and 2 extra nodes the list has 5 rows.
		return AppState.settingItems.size() + nodeIds.length;
	}

	@Override
	public Object getItem(int position) {
		if (position < AppState.settingItems.size()) {
			return AppState.settingItems.get(position);
		} else {
			// A fresh map is built on every call for node rows.
			Map<String, String> item = new HashMap<String, String>();
			// Offset past the settings rows: with 3 settings, position 4 reads node index 1.
			String nodeId = nodeIds[position - AppState.settingItems.size()];
			String text = nodeTexts[position - AppState.settingItems.size()];
			item.put("nodeId", nodeId);
			item.put("text", text);
			return item;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(LayoutRes.setting_list_item, null);
			// Creates a ViewHolder and stores references to the two child
			// views
			holder = new SettingHolder(
					(TextView) convertView.findViewById(IdRes.txt_item_name),
					(TextView) convertView.findViewById(IdRes.txt_item_value));
			convertView.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the TextViews
			holder = (SettingHolder) convertView.getTag();
		}

		if (position < AppState.settingItems.size()) {
			LocalizedItem item = (LocalizedItem) getItem(position);
			holder.nameView.setText(item.localizedTitle());
			String v = "";
			// Hidden items show the localized title of the section whose title matches summary,
			// ignoring case; with no match the value is empty.
			if (!item.visible) {
				for (int i = 0; i < item.sections.size(); i++) {
					LocalizedItem.Section section = item.sections.get(i);
					if (section.title.equalsIgnoreCase(item.summary)) {
						section.localizedTitle();
						v = section.localizedTitle();
						break;
					}
				}
			} else {
				// Visible items list the titles of all collapsed sections, joined with ", ":
				// collapsed A and C give "A, C".
				for (int i = 0; i < item.sections.size(); i++) {
					LocalizedItem.Section section = item.sections.get(i);
					if (section.collapsed) {
						v = v
								+ (v.length() == 0 ? "" : ", ")
								+ section.localizedTitle();
					}

				}
			}
			holder.valueView.setText(v);
			// Made visible again because a recycled node row may have hidden it.
			holder.valueView.setVisibility(View.VISIBLE);
		} else {
			if (position < AppState.settingItems.size() + nodeIds.length) {
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) getItem(position);
				holder.nameView.setText(item.get("text"));
				// The value view is made GONE here; setting items set it VISIBLE again when the view
				// is recycled.
				holder.valueView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class SettingHolder {
		public TextView nameView;
		public TextView valueView;

		public SettingHolder(TextView nameView, TextView valueView) {
			this.nameView = nameView;
			this.valueView = valueView;

		}
	}
}
