package app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the index page grid view. It holds a reference to the list of grid items.
 */
public class IndexPageAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<Map<String, Object>> items;

	/**
	 * Each item map is read for "image" as a Drawable and "text".
	 */
	public IndexPageAdapter(Context context, List<Map<String, Object>> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;

		// Recycled views reuse the holder kept in their tag, saving the view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(LayoutRes.index_page_item, null);
			holder = new ItemViewHolder((TextView) convertView.findViewById(IdRes.text),
					(ImageView) convertView.findViewById(IdRes.image));

			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		holder.icon.setImageDrawable((Drawable)items.get(position).get("image"));

		// With showGridText off the labels are hidden and only icons are shown; "text" is only read
		// when it is on.
		if(!AppUtils.showGridText)
		{
			holder.label.setVisibility(View.GONE);
		}
		else
		{
			// Throws if an item has no "text" entry.
			holder.label.setText(items.get(position).get("text").toString());
			holder.label.setTextColor(android.graphics.Color.BLACK);
		}

		return convertView;
	}

	public class ItemViewHolder {
		public TextView label;
		public ImageView icon;

		public ItemViewHolder(TextView label, ImageView icon) {
			this.label = label;
			this.icon = icon;
		}
	}
}
