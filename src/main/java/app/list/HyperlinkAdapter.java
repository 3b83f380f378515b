/*
 * Lists link names as underlined text rows, each with a logo chosen by its position. The list of
 * names alone decides the row count and the text.
 */
package app.list;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.DrawableRes;
import app.common.IdRes;
import app.common.LayoutRes;

import java.util.List;

public class HyperlinkAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<String> hyperlinkArray;
	
	public class ViewHolder{
		public ImageView logoView;
		public TextView nameView;
	}
	public HyperlinkAdapter(Context context , List<String> hyperlinkList) {
		hyperlinkArray = hyperlinkList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return hyperlinkArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the link name at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		TextView hyperlinkName;
		ImageView  hyperlinkLogo;
		// First use of a row inflates it and tags it with a holder; a reused row gets its holder
		// back from the tag.
		if(convertView == null){
			convertView = inflater.inflate(LayoutRes.adapter_books_hyperlink, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The views are looked up again on every call and then stored in the holder, so the holder
		// only travels along as the row tag.
		hyperlinkLogo = (ImageView) convertView.findViewById(IdRes.image_link);
		viewHolder.logoView = hyperlinkLogo;
		// Only positions 0 to 2 have logos; later rows set none and keep whatever image the view
		// already shows.
		if(position == 0){
			hyperlinkLogo.setImageResource(DrawableRes.icon);	
		}else if(position == 1){
			hyperlinkLogo.setImageResource(DrawableRes.link_logo2);
		}else if(position == 2){
			hyperlinkLogo.setImageResource(DrawableRes.link_logo3);
		}
		hyperlinkName = (TextView)convertView.findViewById(IdRes.hyperlinkName);
		viewHolder.nameView = hyperlinkName;
		hyperlinkName.setText(hyperlinkArray.get(position));
		// setFlags replaces all paint flags with the underline flag alone, so anti-aliasing has to
		// be switched back on right after.
		hyperlinkName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		hyperlinkName.getPaint().setAntiAlias(true);
		return convertView;
	}
	

}
