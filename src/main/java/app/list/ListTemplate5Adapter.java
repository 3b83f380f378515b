/*
 * Adapts item maps to rows with a thumbnail, title, subtitle and "more" arrow, recycling views
 * through a holder stored as the row tag. Each row's background is rebuilt from the cell bundle's
 * colour and highlight colour. The image entry decides the thumbnail's visibility, and an empty or
 * "none" target type hides the arrow. onItemAction ignores selection events.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;

import java.util.List;
import java.util.Map;

public class ListTemplate5Adapter extends AbstractActionAdapter {
  public LayoutInflater inflater;
  public Context context;
  public List<Map<String, Object>> items;

  /**
   * Both stay null without a cell bundle and are then passed on as null.
   */
  public String backgroundName;
  public String highlightColor;

  public ListTemplate5Adapter(Context context, List<Map<String, Object>> items, Bundle cell) {

    this.context = context;
    inflater = LayoutInflater.from(context);
    this.items = items;

    if (cell != null) {
      backgroundName = cell.getString(AppUtils.cellColorKey);
      highlightColor = cell.getString(AppUtils.cellImageTabKey);
    }
  }

  public int getCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  @Override
  public void onItemAction(String highlightColor, int pos, Bundle data) {

  }

  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder;
    Drawable imageDrawable;

    // The first use of a row looks up all six views once; reused rows take them from the tag.
    if (convertView == null) {
      convertView = inflater.inflate(LayoutRes.lp_template5, null);
      holder = new ViewHolder((LinearLayout) convertView.findViewById(IdRes.listItem),
              (ImageView) convertView.findViewById(IdRes.image),
              (TextView) convertView.findViewById(IdRes.title),
              (TextView) convertView.findViewById(IdRes.subtitle),
              (TextView) convertView.findViewById(IdRes.description),
              (ImageView) convertView.findViewById(IdRes.more_icon));
      convertView.setTag(holder);

    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    /** setting the final background */
    StateListDrawable sld = AppUtils.createColorStateDrawable(context, highlightColor,
            backgroundName);
    holder.itemLayout.setBackgroundDrawable(sld);

    // A missing "title" throws before the subtitle is touched; a missing "subtitle" leaves the old
    // subtitle text of a reused row.
    try {
      holder.titleView.setText(items.get(position).get("title").toString());
      holder.subtitleView.setText(items.get(position).get("subtitle").toString());
    } catch (NullPointerException e) {
      AppUtils.checkShowLog("more_icon", "listItems少了某些資訊");
    }

    try {
      // Empty image leaves space through INVISIBLE, while missing one collapses it through GONE.
      // A loaded image makes the view visible again on reuse.
      if (items.get(position).get("image").toString().equals("")) {
        holder.imageView.setVisibility(android.view.View.INVISIBLE);
      } else {
        try {
          imageDrawable = AppUtils.loadDrawable(context, items.get(position).get("image")
                  .toString());
          holder.imageView.setImageDrawable(imageDrawable);
          holder.imageView.setVisibility(android.view.View.VISIBLE);
        } catch (NullPointerException e) {
          holder.imageView.setVisibility(android.view.View.GONE); // 找不到圖片
        }
      }
    } catch (NullPointerException e) {
      holder.imageView.setVisibility(View.GONE);
    }

    // /方塊
    try {
      // A missing targetType key throws on toString and is caught, leaving the arrow as it was.
      String targetType = items.get(position).get(AppUtils.targetTypeKey).toString();
      try {
        // An empty or "none" target type collapses the arrow; any other value leaves its
        // visibility unchanged.
        if (targetType.equals("") || targetType.equals("none")) {
          holder.moreIconView.setVisibility(android.view.View.GONE);
        }
      } catch (NullPointerException e) {
        AppUtils.checkShowLog("more_icon", "listItemsData無targetType資訊");
      }
    } catch (NullPointerException e) {
      AppUtils.checkShowLog("more_icon", "targettype is null");
    }
    return convertView;

  }

  /**
   * Caches a row's six views, the description view among them, so reused rows skip findViewById.
   */
  public class ViewHolder {
    public LinearLayout itemLayout;
    public ImageView imageView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView descriptionView;
    public ImageView moreIconView;

    public ViewHolder(LinearLayout layout,
                      ImageView image,
                      TextView title,
                      TextView subtitle,
                      TextView description,
                      ImageView more) {
      itemLayout = layout;
      imageView = image;
      titleView = title;
      subtitleView = subtitle;
      descriptionView = description;
      moreIconView = more;
    }
  }
}
