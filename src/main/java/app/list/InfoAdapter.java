/*
 * Adapts a list of TreeNode items to rows that each show one node's title. Row views are reused
 * through a holder stored as the row tag. Callers fill the public infos field, which the list
 * reads through getCount and getView.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.IdRes;
import app.common.LayoutRes;
import app.model2.TreeNode;

import java.util.List;

/**
 * Lists the titles of TreeNode entries (LinkListLoadTask stores the title in id); infos may stay null until assigned, which shows an empty
 * list.
 */
public class InfoAdapter extends BaseAdapter {
	public LayoutInflater inflater;

	/**
	 * Nothing in this class calls notifyDataSetChanged, so whoever assigns or changes this list
	 * must refresh the list view.
	 */
	public List<TreeNode> infos;

	public class ViewHolder {
		public LinearLayout itemLayout;
		public TextView titleView;

		public ViewHolder(LinearLayout itemLayout, TextView title) {
			this.itemLayout = itemLayout;
			this.titleView = title;
		}
	}

	public InfoAdapter(Context context) {

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (infos == null)
			return 0;
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		// Expects a position below getCount, which means infos is non-null whenever this is
		// reached.
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row finds its layout and title view once and keeps both in the tagged holder, so
		// reused rows skip the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(LayoutRes.adapter_info, null);
			viewHolder = new ViewHolder(
					(LinearLayout) convertView.findViewById(IdRes.linearItem),
					(TextView) convertView.findViewById(IdRes.title));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TextView titleView = viewHolder.titleView;
		// Reads the node's title field; a reused row's old text is always overwritten here.
		titleView.setText(infos.get(position).title);

		return convertView;
	}

}
