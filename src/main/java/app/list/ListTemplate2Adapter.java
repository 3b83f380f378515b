/*
 * Adapts item maps to second-template rows with a title, a thumbnail and a "more" arrow, recycling
 * views through a tagged holder. The cell bundle gives a background colour and a highlight colour,
 * and every row's state drawable is built from these two. onItemAction does nothing.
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

public class ListTemplate2Adapter extends AbstractActionAdapter {
    public LayoutInflater inflater;
    public Context context;
    public List<Map<String, Object>> items;

    /**
     * Both stay null when no cell bundle is given and are then passed as null to
     * createColorStateDrawable.
     */
    public String backgroundName;
    public String highlightColor;

    public ListTemplate2Adapter(Context context, List<Map<String, Object>> items, Bundle cell) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;

        if (cell != null) {
            backgroundName = cell.getString(AppUtils.cellColorKey);
            // The highlight colour is read from the cell's image-tab key.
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
        ImageView thumbnail;
        TextView title;
        TextView subtitle;
        ImageView moreImage;
        ViewHolder holder;

        Drawable thumbnailImage;

        // Lookups happen only for a freshly inflated row; a reused row gets its holder back from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.lp_template2, null);
            holder = new ViewHolder(
                    (LinearLayout) convertView.findViewById(IdRes.listItem),
                    (ImageView) convertView.findViewById(IdRes.image),
                    (TextView) convertView.findViewById(IdRes.title),
                    (TextView) convertView.findViewById(IdRes.subtitle),
                    (ImageView) convertView.findViewById(IdRes.more_icon));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        listItem = holder.itemLayout;
        thumbnail = holder.imageView;
        title = holder.titleView;
        subtitle = holder.subtitleView;
        moreImage = holder.moreIconView;
        // setting the final background
        StateListDrawable sld = AppUtils.createColorStateDrawable(context, highlightColor,
                backgroundName);
        listItem.setBackgroundDrawable(sld);

        // The "title" key must be present, since toString is called on it directly.
        title.setText(items.get(position).get("title").toString());

        // 小圖
        try {
            // Empty image leaves a gap through INVISIBLE, while a missing one collapses it through
            // GONE. A loaded image makes the view visible again for a reused row.
            if (items.get(position).get("image").toString().equals("")) {
                thumbnail.setVisibility(View.INVISIBLE);
            } else {
                try {
                    thumbnailImage = AppUtils.loadDrawable(context, items.get(position).get("image")
                            .toString());
                    thumbnail.setImageDrawable(thumbnailImage);
                    thumbnail.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    thumbnail.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException e) {
            thumbnail.setVisibility(View.GONE);
        }

        // /方塊
        try {
            // A missing targetType key throws on toString and is caught by the outer handler,
            // leaving the arrow as the reused row had it.
            String targetType = items.get(position).get(AppUtils.targetTypeKey).toString();
            try {
                // Hides the arrow when there is no target and shows it again otherwise, so a
                // reused row keeps an arrow it should have.
                if (targetType.equals("") || targetType.equals("none")) {
                    moreImage.setVisibility(View.GONE);
                } else {
                    moreImage.setVisibility(View.VISIBLE);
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
     * Caches the five views of a template row so reused rows skip findViewById.
     */
    public class ViewHolder {
        public LinearLayout itemLayout;
        public ImageView imageView;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView moreIconView;

        public ViewHolder(LinearLayout layout,
                          ImageView image,
                          TextView title,
                          TextView subtitle,
                          ImageView more) {
          itemLayout = layout;
          imageView = image;
          titleView = title;
          subtitleView = subtitle;
          moreIconView = more;
        }
      }
}
