/*
 * Adapts item maps to rows with a title, a subtitle and a "more" arrow, recycling views through a
 * tagged holder. The cell bundle's background colour is applied once, when a row is inflated. The
 * arrow follows each item's target type, and onItemAction does nothing.
 */
package app.list;

import android.content.Context;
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

public class ListTemplate4Adapter extends AbstractActionAdapter {
  public LayoutInflater inflater;
  public Context context;
  public List<Map<String, Object>> items;

  /**
   * Null when no cell bundle is given; it is then passed on as null.
   */
  public String backgroundName;

  public ListTemplate4Adapter(Context context, List<Map<String, Object>> items, Bundle cell) {

    this.context = context;
    inflater = LayoutInflater.from(context);
    this.items = items;

    if (cell != null) {
      backgroundName = cell.getString(AppUtils.cellColorKey);
      cell.getString(AppUtils.cellImageTabKey);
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

    if (convertView == null) {
      convertView = inflater.inflate(LayoutRes.lp_template4, null);
      holder = new ViewHolder((LinearLayout) convertView.findViewById(IdRes.listItem),
              (TextView) convertView.findViewById(IdRes.title),
              (TextView) convertView.findViewById(IdRes.subtitle),
              (ImageView) convertView.findViewById(IdRes.more_icon));
      convertView.setTag(holder);
      /** setting the final background */
        StateListDrawable sld = AppUtils.createColorStateDrawable(context, null, backgroundName);
      holder.itemLayout.setBackgroundDrawable(sld);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Both keys are read in one block. A missing "title" throws before the subtitle is set. A
    // missing "subtitle" leaves the title set and the subtitle holding whatever text the reused
    // view had.
    try {
      holder.titleView.setText(items.get(position).get("title").toString());
      holder.subtitleView.setText(items.get(position).get("subtitle").toString());
    } catch (NullPointerException e) {
      AppUtils.checkShowLog("more_icon", "listItems少了某些資訊");
    }

    // /方塊
    try {
      // A missing targetType key throws on toString and is caught, leaving the arrow as it was.
      String targetType = items.get(position).get(AppUtils.targetTypeKey).toString();
      try {
        // Hides the arrow when there is no target and shows it again otherwise, so a reused row
        // keeps an arrow it should have.
        if (targetType.equals("") || targetType.equals("none")) {
          holder.moreIconView.setVisibility(View.GONE);
        } else {
          holder.moreIconView.setVisibility(View.VISIBLE);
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
   * Caches the four views of a row so reused rows skip the lookups.
   */
  public class ViewHolder {
    public LinearLayout itemLayout;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView moreIconView;

    public ViewHolder(LinearLayout list, TextView title, TextView subtitle, ImageView more) {
      itemLayout = list;
      titleView = title;
      subtitleView = subtitle;
      moreIconView = more;
    }
  }
}
