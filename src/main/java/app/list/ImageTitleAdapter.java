/*
 * Shows a list in which each row has a title only, and each row is a seventh of the screen height
 * tall. getCount and getView read visibleItems, a list of NewsItem that starts empty. getItem
 * reads items, the list of maps passed to the constructor.
 */
package app.list;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.aldavio.ui.NewsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageTitleAdapter extends BaseAdapter {

  public LayoutInflater inflater;
  public List<Map<String, Object>> items;
  public int itemHeight;
  public List<NewsItem> visibleItems;

  public ImageTitleAdapter(Context context, List<Map<String, Object>> itemsData, Bundle themeData) {
    
    this.items = itemsData;
    inflater = LayoutInflater.from(context);
    if (themeData != null) {
      themeData.getString(AppUtils.cellColorKey);
      themeData.getString(AppUtils.cellImageTabKey);

      Map<String, Object> bundleItem = (Map<String, Object>) themeData.getSerializable("bundleItem");

    }

    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    int screenHeight = displayMetrics.heightPixels;
    // For example, a screen 1920 px high gives rows of 274 px.
    this.itemHeight = screenHeight / 7;
    this.visibleItems = new ArrayList<NewsItem>();
  }

  public int getCount() {
    return this.visibleItems.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ImageTitleViewHolder holder;
    if (convertView == null) {

      convertView = inflater.inflate(LayoutRes.lp_template2, null);

      holder = new ImageTitleViewHolder();
      holder.image = (ImageView) convertView.findViewById(IdRes.image);
      holder.title = (TextView) convertView.findViewById(IdRes.title);
      holder.subtitle = (TextView)  convertView.findViewById(IdRes.subtitle);
    
      convertView.setTag(holder);
    }
    else {
      holder = (ImageTitleViewHolder) convertView.getTag();
    }
    // The position indexes visibleItems, not items.
    NewsItem item = this.visibleItems.get(position);
    
    // Only the title is shown. Image and subtitle are hidden on every bind.
    holder.title.setText(item.title);
    // hide image view
    holder.image.setVisibility(View.GONE);
    // hide subtitle
    holder.subtitle.setVisibility(View.GONE);
    // Set on every bind so that recycled rows also keep the fixed height.
    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight
    );
    convertView.setLayoutParams(params);
    return convertView;
  }

  public class ImageTitleViewHolder {
    public ImageView image;
    public TextView title;
    public TextView subtitle;
  }
}
