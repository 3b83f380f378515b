/*
 * Adapts item maps to text-only third-template rows, each showing the "title" entry. Each row's
 * background is a state drawable built from the cell bundle's colour and highlight colour. Views
 * are recycled through a holder kept as the row tag, and onItemAction ignores selection events.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;

import java.util.List;
import java.util.Map;

public class ListTemplate3Adapter extends AbstractActionAdapter {
  public LayoutInflater inflater;
  public Context context;
  public List<Map<String, Object>> items;

  public String backgroundName;
  public String highlightColor;

  public ListTemplate3Adapter(Context context, List<Map<String, Object>> items, Bundle cell) {

    this.context = context;
    inflater = LayoutInflater.from(context);
    this.items = items;

    // Without a cell bundle, both colours stay null and are passed on as null.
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

      LinearLayout listItem;
      TextView title;
      TextView subtitle;
      ViewHolder holder;

    // A fresh row looks up its layout and text views once; a reused row gets them back from the
    // tag.
    if (convertView == null) {
      convertView = inflater.inflate(LayoutRes.lp_template3, null);
        holder = new ViewHolder((LinearLayout) convertView.findViewById(IdRes.listItem),
                (TextView) convertView.findViewById(IdRes.title),
                (TextView) convertView.findViewById(IdRes.subtitle));
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

      listItem = holder.itemLayout;
      title = holder.titleView;
      subtitle = holder.subtitleView;
    /** setting the final background */
      StateListDrawable sld = AppUtils.createColorStateDrawable(context, highlightColor,
              backgroundName);
    listItem.setBackgroundDrawable(sld);

    // A missing "title" key leaves the title empty.
    Object titleValue = items.get(position).get("title");
    title.setText(titleValue != null ? titleValue.toString() : "");

    return convertView;
  }

  /**
   * Holds the three looked-up views of a template row.
   */
  public class ViewHolder {
    public LinearLayout itemLayout;
    public TextView titleView;
    public TextView subtitleView;

    public ViewHolder(LinearLayout list, TextView title, TextView subtitle) {
      itemLayout = list;
      titleView = title;
      subtitleView = subtitle;

    }
  }
}
